/*
 * Routes a link by its prefix. Links that start with GameCenterWebViewClient.FLOAT_WEB_PREFIX lose
 * the prefix, and the rest loads in a FloatPage dialog. Any other link goes to the system as an
 * ACTION_VIEW intent. FloatPage is the WebCallback of its own SdkWebView, and among its callbacks
 * only onResult acts, by logging and closing the dialog. The two public static fields are neither
 * read nor written in this class.
 */
package app.game.sdk.login.ui.view.state;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import app.login.log.Logger;
import com.xiaomi.gamecenter.sdk.web.webview.SdkWebView;
import game.webview.client.GameCenterWebViewClient;
import game.webview.client.WebCallback;

/**
 * Opens a link: the SDK's own float-web links (miservicesdk://mifloat_web/&lt;url&gt;) in an
 * SdkWebView dialog, any other link with the system (ACTION_VIEW).
 */
public class ExternalLinkOpener {
    private static final String TAG = "ExternalLinkOpener";
    /** The float window flag the login asks the game center with, and the state it answered (0 to 2). */
    public static int floatWindowFlag;
    public static volatile int floatWindowState;

    public static void open(Context context, String url, String title) {
        // url must not be null, since startsWith is called on it straight away.
        if (url.startsWith(GameCenterWebViewClient.FLOAT_WEB_PREFIX)) {
            new FloatPage(context, title).load(url.substring(GameCenterWebViewClient.FLOAT_WEB_PREFIX.length()));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // When no app handles the link, or starting it fails in any other way, the failure is
        // logged and dropped, so callers never see an exception.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.log(TAG, "no app opens " + url);
        }
    }

    /** A float-web page in a dialog; the page's result closes it. */
    private static class FloatPage implements WebCallback {
        private final Dialog dialog;
        private final SdkWebView page;

        FloatPage(Context context, String title) {
            page = new SdkWebView(context, this, null);
            dialog = new Dialog(context);
            dialog.setTitle(title);
            dialog.setContentView(page);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                    // Back goes to the page first. When the page handles the event, the dialog
                    // stays open; otherwise false lets the dialog's own back handling run. Other
                    // keys always return false.
                    return keyCode == KeyEvent.KEYCODE_BACK && page.dispatchKeyEvent(event);
                }
            });
        }

        void load(String url) {
            dialog.show();
            page.loadPage(url);
        }

        /**
         * Page events other than the result are ignored.
         */
        @Override
        public void onLinkOpened() {
        }

        @Override
        public void onOpenExternal() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPaymentRequest(WebView view, String url) {
        }

        @Override
        public void onResult(String result) {
            // Any result, success or not, closes the dialog.
            Logger.log(TAG, "float page result " + result);
            dialog.dismiss();
        }

        @Override
        public boolean useHistoryStack() {
            return true;
        }
    }
}
