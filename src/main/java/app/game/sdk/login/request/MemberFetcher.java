package app.game.sdk.login.request;

import android.content.Context;

import app.game.sdk.login.model.MemberInfo;
import app.login.AppContext;

import org.json.JSONObject;

/**
 * Asks the SDK's servers for a player's membership (VIP level).
 */
public class MemberFetcher {
    public static final String PATH = "/sdkservice/api/member/info";

    /** Blocks for the answer; null when the servers give none. */
    public static MemberInfo fetch(Context context, long fuid, String serviceToken) {
        JSONObject answer = ServiceRequest.succeeded(ServiceRequest.post(PATH, "appId", AppContext.config.getAppId(),
                "fuid", fuid, "serviceToken", serviceToken));
        return answer == null ? null : new MemberInfo(answer.optInt("vipLevel"));
    }
}
