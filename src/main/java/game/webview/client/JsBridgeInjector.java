package game.webview.client;

import android.net.Uri;
import android.webkit.WebView;

/**
 * Talks to the page's bridge and decides which pages get it.
 */
public class JsBridgeInjector {
    /** The SDK's own hosts (production and staging); their pages and their subdomains' get the bridge. */
    private static final String[] BRIDGE_HOSTS = {"sdkservice.example", "staging.sdk-manager.example"};

    /** Hands a native message (a JSON object) to the page's bridge. */
    public static void dispatchMessage(WebView webView, String json) {
        webView.evaluateJavascript(JsBridge.HANDLE_MESSAGE + "(" + json + ");", null);
    }

    /** Whether the url is a web page, which a script can be injected into. */
    public static boolean isAllowedUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /** Whether the page is one of the SDK's own, which talk to the native side through the bridge. */
    public static boolean needsBridge(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        for (String bridgeHost : BRIDGE_HOSTS) {
            if (host.equals(bridgeHost) || host.endsWith("." + bridgeHost)) {
                return true;
            }
        }
        return false;
    }
}
