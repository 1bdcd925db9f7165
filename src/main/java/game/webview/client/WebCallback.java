package game.webview.client;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * The owner of a web page, told by GameCenterWebViewClient what the page does.
 */
public interface WebCallback {
    /** A link was handed to the link opener. */
    void onLinkOpened();

    /** A game center link was opened in the app that handles it. */
    void onOpenExternal();

    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    /** A payment page asked to pay through the url. */
    void onPaymentRequest(WebView view, String url);

    /** The page ended with this result. */
    void onResult(String result);

    /** Whether back on the page goes through the page stack the page keeps with history_push/history_pop. */
    boolean useHistoryStack();
}
