package app.game.sdk.core.realname;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.game.sdk.core.auth.LoginUrlBuilder;
import app.game.sdk.login.request.ServiceRequest;
import app.login.RealNameCallback;
import app.login.log.Logger;
import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the SDK's servers, off the main thread, whether a signed-in account has its real name
 * verified, and answers on the main thread: errorCode 0 is verified (onSuccess), a positive code
 * is not verified by the player (onCancel), and anything else or no answer is a failure.
 */
public class RealNameVerifier {
    private static final String TAG = "RealNameVerifier";
    private final JSONObject body;

    public RealNameVerifier(Activity activity, String packageName, String type, String uid, String openSession,
                            String openId) {
        this(packageName, type, 0, uid, openId, openSession, null);
    }

    private RealNameVerifier(String packageName, String type, int scene, String uid, String openId,
                             String openSession, Object extra) {
        try {
            body = new JSONObject().put("packageName", packageName).put("type", type).put("scene", scene)
                    .put("uid", uid).put("openId", openId).put("openSession", openSession).put("extra", extra);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The check of a visitor's ids (type and scene name the check); the game's package is the context's. */
    public static void verifyVisitor(Context context, Object extra, String type, int scene, String uid, String openId,
                                     String openSession, RealNameCallback callback) {
        new RealNameVerifier(context.getPackageName(), type, scene, uid, openId, openSession, extra).check(callback);
    }

    public void check(final RealNameCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        AppUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String answer = ServiceRequest.postJson(LoginUrlBuilder.url(LoginUrlBuilder.REAL_NAME_PATH), body);
                int code = -1;
                if (answer != null) {
                    try {
                        code = new JSONObject(answer).optInt("errorCode", -1);
                    } catch (JSONException e) {
                        Logger.log(TAG, "unreadable answer " + e.getMessage());
                    }
                }
                final int errorCode = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCode == 0) {
                            callback.onSuccess();
                        } else if (errorCode > 0) {
                            callback.onCancel();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        });
    }
}
