/*
 * Runs on the main looper, and msg.obj must be the page's WebView for both message kinds. Message
 * 256 only runs the bridge's fetch script; the queued calls come back later in a 257 message whose
 * data carries the URL-encoded JSON array under "url". Each entry is then routed through
 * handleCall, which passes the view, the call's callback id, its name and its params to the client
 * method for that name. Anything that throws while decoding, parsing or running a handler is
 * caught once around the whole loop, so the calls after the failing one are dropped.
 */
package game.webview.client;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import app.login.log.Logger;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Carries the page's bridge calls to the client on the main thread. Message 256 (the page has
 * queued calls) asks the page for its queue; message 257 carries the fetched queue (a URL-encoded
 * JSON array of {func, __callback_id, __params}), whose calls go to the client's handlers by name.
 */
public class WebViewHandler extends Handler {
    public static final int MSG_FETCH_QUEUE = 256;
    public static final int MSG_HANDLE_QUEUE = 257;
    private static final String TAG = "WebViewHandler";

    private final GameCenterWebViewClient client;

    public WebViewHandler(GameCenterWebViewClient client) {
        super(Looper.getMainLooper());
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        // Cast without a check: any other object in msg.obj fails with ClassCastException.
        WebView view = (WebView) msg.obj;
        if (msg.what == MSG_FETCH_QUEUE) {
            view.evaluateJavascript(JsBridge.FETCH_QUEUE, null);
        } else if (msg.what == MSG_HANDLE_QUEUE) {
            try {
                // For example the encoded "%5B%5D" decodes to "[]", and the loop runs zero times.
                // When the data has no "url", decode gets null and throws, which the catch below
                // logs.
                JSONArray queue = new JSONArray(URLDecoder.decode(msg.getData().getString("url"), "UTF-8"));
                for (int i = 0; i < queue.length(); i++) {
                    JSONObject call = queue.getJSONObject(i);
                    // A missing __params becomes an empty object, so handlers can use opt* reads
                    // without null checks.
                    JSONObject params = call.optJSONObject("__params");
                    // A missing __callback_id becomes null, and a missing func becomes the empty
                    // string, which reaches the default case.
                    handleCall(view, call.optString("__callback_id", null), call.optString("func"),
                            params == null ? new JSONObject() : params);
                }
            } catch (Exception e) {
                // A failure in one call, including one thrown by a client handler, ends the whole
                // batch; earlier calls have already run.
                Log.w(TAG, "bad bridge queue", e);
            }
        }
    }

    private void handleCall(WebView view, String callbackId, String func, JSONObject params) {
        switch (func) {
            case "copy_to_clipboard":
                client.copyToClipboard(view, callbackId, func, params);
                break;
            case "device_info":
                client.sendDeviceInfo(view, callbackId, func, params);
                break;
            case "show_dialog":
                client.showDialog(view, callbackId, func, params);
                break;
            case "history_push":
                // Stores the params' url, or the page's current URL when the params have none; no
                // callback is sent.
                client.pushPage(params.optString("url", view.getUrl()));
                break;
            case "history_pop":
                client.onHistoryPop(view, callbackId, func, params);
                break;
            case "history_back":
                client.handleBack(view, callbackId, func, params);
                break;
            case "history_jumpout_webview":
                client.onHistoryJumpOut(view, callbackId, func, params);
                break;
            case "client_method_execute":
                client.handleNativeCall(view, callbackId, func, params);
                break;
            case "client_log":
                client.logClient(view, callbackId, func, params);
                break;
            case "open_url":
                client.openUrl(view, callbackId, func, params);
                break;
            case "open_game":
                // openGame is static and does not use this handler's client.
                GameCenterWebViewClient.openGame(view, callbackId, func, params);
                break;
            case "play_video":
                client.playVideoCallback(view, callbackId, func, params);
                break;
            case "share":
                String txt = params.optString("txt", null);
                // txt may be null when the page sent none, and the Intent is sent that way.
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, txt);
                view.getContext().startActivity(Intent.createChooser(share, null));
                // The id is stored on the client rather than passed along, and it is set before
                // sendShareResult runs. The result is sent right after the chooser starts, not
                // after the player picks a target.
                client.callbackId = callbackId;
                client.sendShareResult(view, txt, params.optString("imgUrl"));
                break;
            case "notify_back_key":
                client.onNotifyBackKey(view, callbackId, func, params);
                break;
            case "close_back_key":
                client.onCloseBackKey(view, callbackId, func, params);
                break;
            default:
                // An unknown name is only logged, and the page gets no reply for that call.
                Logger.log(TAG, "no handler for " + func);
        }
    }
}
