package game.center.sdk.core.web.webview;

/**
 * A web page owner that is told when a page sends the player to a verification page.
 */
public interface VerifyWebListener {
    void onVerifyStart();
}
