package app.game.sdk.core.auth;

import com.xiaomi.gamecenter.sdk.utils.AccountType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in request sent to the SDK's servers after a platform sign-in.
 */
public class LoginRequest {

    /** What the platform sign-in gave, with the login mode and account type it was made with. */
    public static class LoginRequestParams {
        public final int loginMode;
        public final String uid;
        public final Object extra;
        public final String token;
        public final String openId;
        public final String openSession;
        public final boolean autoLogin;
        public final AccountType accountType;

        public LoginRequestParams(int loginMode, String uid, Object extra, String token, String openId,
                                  String openSession, boolean autoLogin, AccountType accountType) {
            this.loginMode = loginMode;
            this.uid = uid;
            this.extra = extra;
            this.token = token;
            this.openId = openId;
            this.openSession = openSession;
            this.autoLogin = autoLogin;
            this.accountType = accountType;
        }

        /** The request body; a null field is left out. */
        JSONObject toJson() throws JSONException {
            return new JSONObject().put("loginMode", loginMode).put("uid", uid).put("extra", extra)
                    .put("token", token).put("openId", openId).put("openSession", openSession)
                    .put("autoLogin", autoLogin).put("accountType", accountType.ordinal());
        }
    }
}
