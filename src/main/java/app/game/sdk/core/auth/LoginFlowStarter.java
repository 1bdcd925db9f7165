package app.game.sdk.core.auth;

import android.content.Context;

import app.image.cache.LoginSession;
import app.ui.StatReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in again with the session's stored sign-in (auto-login), off the main thread, and reports
 * the answer through the StatReporter it is given as WebLoginLauncher does.
 */
public class LoginFlowStarter {

    public LoginFlowStarter(Context context, StatReporter reporter, LoginSession session) {
        int accountType = session.getAccountType() == null ? -1 : session.getAccountType().ordinal();
        try {
            JSONObject body = new JSONObject().put("uid", session.getUid()).put("accountType", accountType)
                    .put("packageName", session.getPackageName());
            WebLoginLauncher.send(LoginUrlBuilder.build(session.getSessionKey()), body, accountType, reporter,
                    session, true);
        } catch (JSONException e) {
            reporter.onAutoLoginError(e.getMessage());
        }
    }
}
