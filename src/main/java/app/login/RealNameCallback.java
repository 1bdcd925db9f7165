package app.login;

/**
 * The answer of a real-name check: verified, not verified by the player, or the check failed.
 */
public interface RealNameCallback {
    void onSuccess();

    void onCancel();

    void onFailure();
}
