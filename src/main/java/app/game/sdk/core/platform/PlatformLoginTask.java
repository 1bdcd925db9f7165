package app.game.sdk.core.platform;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.game.sdk.core.web.WebLoginCallback;
import app.util.AppUtils;

import com.xiaomi.gamecenter.sdk.utils.AccountType;

import platform.PlatformSignIn;

/**
 * Signs the player in on the MI or QQ platform (by account type) off the main thread and answers
 * on the main thread: the page is done, then success with the platform's account, an error or a
 * cancel.
 */
public class PlatformLoginTask {
    private final Activity activity;
    private final AccountType accountType;

    public PlatformLoginTask(Activity activity, AccountType accountType) {
        this.activity = activity;
        this.accountType = accountType;
    }

    public void execute(final WebLoginCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        AppUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String[] account = null;
                String error = null;
                try {
                    account = PlatformSignIn.signIn(activity, accountType == AccountType.AccountType_QQ ? "QQ" : "MI");
                } catch (Exception e) {
                    error = String.valueOf(e.getMessage());
                }
                final String[] signedIn = account;
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoginDone();
                        if (failure != null) {
                            callback.onWebLoginError(failure);
                        } else if (signedIn == null) {
                            callback.onWebLoginCancel("cancelled");
                        } else {
                            callback.onWebLoginSuccess(signedIn[0], signedIn[1], signedIn[2], signedIn[3]);
                        }
                    }
                });
            }
        });
    }
}
