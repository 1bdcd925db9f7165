package game.center.sdk.core.web.webview;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler on the main thread, for posting UI work.
 */
public class UiHandlerHolder {
    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
