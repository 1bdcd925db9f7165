package app.game.sdk.core.auth;

import android.content.Context;

import app.game.sdk.core.auth.LoginRequest.LoginRequestParams;
import app.image.cache.LoginSession;
import app.login.log.Logger;
import app.network.HttpClient;
import app.network.HttpResponse;
import app.ui.StatReporter;
import app.util.AppUtils;

import com.xiaomi.gamecenter.sdk.request.QHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Sends a sign-in made on a platform to the SDK's servers, off the main thread, and reports the
 * answer through the StatReporter it is given.
 */
public class WebLoginLauncher {
    private static final String TAG = "WebLoginLauncher";

    public WebLoginLauncher(Context context, StatReporter reporter, LoginRequestParams params, LoginSession session) {
        try {
            send(LoginUrlBuilder.url(LoginUrlBuilder.LOGIN_PATH), params.toJson(), params.accountType.ordinal(),
                    reporter, session, false);
        } catch (JSONException e) {
            reporter.onLoginError(e.getMessage());
        }
    }

    /**
     * Posts body to url and reports the answer's code: 0 is a sign-in, remembered in the session
     * and reported as JSON with uid, openId, openSession and accountType; 8001 to 8999 are
     * anti-addiction answers, reported with the answer's JSON for 8003 (a visitor, whose sign-in
     * is remembered for after the real-name check) and the game's package name otherwise; other
     * codes are failures with the answer's msg. No readable answer is an error. auto picks the
     * auto-login callbacks for failures and errors.
     */
    static void send(final String url, final JSONObject body, final int accountType, final StatReporter reporter,
                     final LoginSession session, final boolean auto) {
        AppUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response = new HttpClient().execute(QHttpRequest.create(url, QHttpRequest.RequestMethod.POST,
                        body.toString().getBytes(StandardCharsets.UTF_8), "application/json", true));
                JSONObject answer;
                try {
                    if (response == null || response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                        throw new JSONException("no answer: " + (response == null ? "not connected"
                                : "HTTP " + response.getStatusCode()));
                    }
                    answer = new JSONObject(new String(response.getBody(), StandardCharsets.UTF_8));
                    answer.put("accountType", accountType);
                } catch (JSONException e) {
                    Logger.log(TAG, "login error " + e.getMessage());
                    if (auto) {
                        reporter.onAutoLoginError(e.getMessage());
                    } else {
                        reporter.onLoginError(e.getMessage());
                    }
                    return;
                }
                int code = answer.optInt("code", -1);
                Logger.log(TAG, "login answer code " + code);
                if (code == 0 || code == 8003) {
                    session.remember(answer.optString("openSession"), accountType, answer.optLong("uid"));
                }
                if (code == 0) {
                    reporter.onLoginSuccess(answer.toString());
                } else if (code > 8000 && code < 9000) {
                    reporter.onAntiAddiction(code, code == 8003 ? answer.toString() : session.getPackageName());
                } else if (auto) {
                    reporter.onAutoLoginFailed(answer.optString("msg"), code);
                } else {
                    reporter.onLoginFailed(answer.optString("msg"), code);
                }
            }
        });
    }
}
