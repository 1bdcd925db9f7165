package app.game.sdk.login.request;

import android.content.Context;

import app.game.sdk.login.model.UserLevelInfo;
import app.login.AppContext;

import org.json.JSONObject;

/**
 * Asks the SDK's servers for a player's level on the game center.
 */
public class UserLevelFetcher {
    public static final String PATH = "/sdkservice/api/user/level";

    /** Blocks for the answer; null when the servers give none. */
    public static UserLevelInfo fetch(Context context, long fuid, String serviceToken) {
        JSONObject answer = ServiceRequest.succeeded(ServiceRequest.post(PATH, "appId", AppContext.config.getAppId(),
                "fuid", fuid, "serviceToken", serviceToken));
        return answer == null ? null : new UserLevelInfo(answer.optInt("level"));
    }
}
