package app.game.sdk.core.web;

/**
 * The outcome of a platform (MI or QQ) sign-in: the page is done, then success with the
 * platform's account, an error or a cancel.
 */
public interface WebLoginCallback {
    void onLoginDone();

    void onWebLoginSuccess(String openId, String openSession, String uid, String token);

    void onWebLoginError(String msg);

    void onWebLoginCancel(String msg);
}
