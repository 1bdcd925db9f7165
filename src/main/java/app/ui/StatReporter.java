package app.ui;

/**
 * What the login flows (WebLoginLauncher, LoginFlowStarter) report: an anti-addiction answer, a
 * failed or broken sign-in or auto-login, and a sign-in.
 */
public interface StatReporter {
    void onAntiAddiction(int code, String message);

    void onLoginError(String message);

    void onAutoLoginError(String message);

    void onLoginFailed(String message, int code);

    void onLoginSuccess(String message);

    void onAutoLoginFailed(String message, int code);
}
