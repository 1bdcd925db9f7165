/*
 * Drives the GameCenterWebViewClient that SdkWebView installs on its WebView, playing the page's
 * side of the JS bridge. A dispatch_message URL makes the client evaluate FETCH_QUEUE. The page
 * then answers with a fetch-queue URL holding URL-encoded JSON calls, and the client replies by
 * evaluating HANDLE_MESSAGE(...) JavaScript, which message() parses. Owner records every callback
 * in order, so tests compare its list as a string. The tests cover script injection, URL schemes,
 * bridge handlers, dialogs, history and the back key, all through Robolectric shadows and the main
 * looper.
 */
package game.webview.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;

import app.game.sdk.login.ui.view.state.ExternalLinkOpener;
import app.image.cache.AppConfig;
import app.image.cache.LoginSession;
import app.login.DeviceInfo;
import com.xheel.ds.R;
import com.xiaomi.gamecenter.sdk.web.webview.SdkWebView;
import game.center.sdk.core.web.webview.VerifyWebListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The game center web client, driven as a page drives it. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterWebViewClientTest {
    /**
     * Every message from native code to the page starts with this text; message() strips it to
     * reach the JSON.
     */
    static final String HANDLE = JsBridge.HANDLE_MESSAGE + "(";

    Activity activity;
    Owner owner = new Owner();
    SdkWebView sdk;
    WebView view;
    GameCenterWebViewClient client;

    /** A page owner that records what it is told. */
    static class Owner implements WebCallback, VerifyWebListener {
        List<String> told = new ArrayList<String>();
        /**
         * Returned by useHistoryStack. Only the history test sets it to true, which turns on the
         * history_* bridge calls.
         */
        boolean historyStack;

        public void onLinkOpened() { told.add("linkOpened"); }
        public void onOpenExternal() { told.add("external"); }
        public void onPageFinished(WebView view, String url) { told.add("finished " + url); }
        public void onPageStarted(WebView view, String url, Bitmap favicon) { told.add("started " + url); }
        public void onPaymentRequest(WebView view, String url) { told.add("pay " + url); }
        public void onResult(String result) { told.add("result " + result); }
        public boolean useHistoryStack() { return historyStack; }
        public void onVerifyStart() { told.add("verify"); }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // SdkWebView creates the WebView and installs its client, which is then read back from the
        // shadow. The client is not built by the test.
        sdk = new SdkWebView(activity, owner, new LoginSession(new AppConfig("2882303", "key", "com.game", "3.0")));
        view = sdk.getWebView();
        client = (GameCenterWebViewClient) shadowOf(view).getWebViewClient();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page calls func through its bridge; gives the native message the page gets last. */
    JSONObject call(String func, String params) throws Exception {
        return call(view, func, params);
    }

    /**
     * Works on any WebView, which lets the no-context test reuse the same protocol on a WebView it
     * built itself.
     */
    static JSONObject call(WebView view, String func, String params) throws Exception {
        GameCenterWebViewClient client = (GameCenterWebViewClient) shadowOf(view).getWebViewClient();
        // Step one: the page signals a waiting queue, and once the looper runs the client must ask
        // for it by evaluating FETCH_QUEUE.
        assertTrue(client.shouldOverrideUrlLoading(view, "migamecenter://dispatch_message/"));
        idle();
        assertEquals(JsBridge.FETCH_QUEUE, shadowOf(view).getLastEvaluatedJavascript());
        // A one-call queue with the fixed callback id cb_7, so each answer can be checked for
        // echoing it.
        String queue = "[{\"func\":\"" + func + "\",\"__callback_id\":\"cb_7\",\"__params\":" + params + "}]";
        // URLEncoder writes spaces as "+" and a literal "+" as "%2B". Swapping "+" for "%20" makes
        // spaces percent-encoded, so text such as "a&b %+ 中" decodes back exactly.
        String url = GameCenterWebViewClient.FETCH_QUEUE_PREFIX + URLEncoder.encode(queue, "UTF-8").replace("+", "%20");
        assertTrue(client.shouldOverrideUrlLoading(view, url));
        idle();
        return message(view);
    }

    static JSONObject message(WebView view) throws Exception {
        String js = shadowOf(view).getLastEvaluatedJavascript();
        // Removes the prefix and the last two characters that close the call. Gives null when the
        // last evaluated script is not a message, as for device_info with type "full".
        return js.startsWith(HANDLE) ? new JSONObject(js.substring(HANDLE.length(), js.length() - 2)) : null;
    }

    @Test
    public void pageGetsBridgeAndCallsNative() throws Exception {
        // device_info with type "base" answers with this static IMEI value.
        DeviceInfo.imei = "861234";
        client.onPageFinished(view, "https://sdkservice.example/game?infoid=42");
        String inject = shadowOf(view).getLastLoadedUrl();
        // The injected javascript: URL names a script src between src=" and "; and requesting that
        // src through shouldInterceptRequest serves the bridge script.
        String src = inject.substring(inject.indexOf("src=\"") + 5, inject.indexOf("\";"));
        WebResourceResponse script = client.shouldInterceptRequest(view, "https://sdkservice.example/" + src);
        // The \A delimiter makes the Scanner read the whole stream as one token.
        assertTrue(new Scanner(script.getData()).useDelimiter("\\A").next().contains("_fetchQueue: function"));

        JSONObject answer = call("device_info", "{\"type\":\"base\"}");

        assertEquals("callback", answer.getString("__msg_type"));
        assertEquals("cb_7", answer.getString("__callback_id"));
        assertEquals("861234", answer.getJSONObject("__params").getString("imei"));
    }

    @Test
    public void pageLoadInjectsOnlyIntoSdkPages() throws Exception {
        client.onPageStarted(view, "https://sdkservice.example/a?infoid=9", null);
        // clearHistory is called when the finished URL equals the URL set here. Both page events
        // are forwarded to the owner, and the infoid query value is stored in the static infoId.
        client.setClearHistoryUrl("https://sdkservice.example/a?infoid=9");
        client.onPageFinished(view, "https://sdkservice.example/a?infoid=9");
        String inject = shadowOf(view).getLastLoadedUrl();
        assertTrue(inject.startsWith("javascript:") && inject.contains("**WXAILXAIMOMIinjection**file:///android_asset/js/jsBridge-mix.js"));
        assertTrue(inject.contains("window.JsBridge._init({\"version\":\"SDK-103\"})"));
        assertEquals("9", GameCenterWebViewClient.infoId);
        assertTrue(shadowOf(view).wasClearHistoryCalled());
        assertEquals("[started https://sdkservice.example/a?infoid=9, finished https://sdkservice.example/a?infoid=9]", owner.told.toString());

        // A URL whose encoded host contains the SDK manager name is injected as well.
        client.onPageFinished(view, "https://m.staging.sdk-manager.example%2Fb");
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("**WXAILXAIMOMIinjection**"));
        // Loading about:blank marks the last loaded URL, so the checks below can see that no
        // injection followed.
        view.loadUrl("about:blank");
        // A page on another host only mentions the SDK host in its path, so it is not injected but
        // still updates infoId. A file asset URL is not injected either.
        client.onPageFinished(view, "https://other.example/sdkservice.example?infoid=3");
        assertEquals("3", GameCenterWebViewClient.infoId);
        client.onPageFinished(view, "file:///android_asset/sdkservice.example");
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
        // The system property turns injection off. It is cleared straight away so it cannot affect
        // other tests.
        System.setProperty("ds.injection.disabled", "true");
        client.onPageFinished(view, "https://sdkservice.example/c");
        System.clearProperty("ds.injection.disabled");
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());

        String mark = "https://sdkservice.example/**WXAILXAIMOMIinjection**file:///android_asset/";
        // Interception serves only the bridge file under the injection marker: another asset under
        // the marker, or the bridge path without the marker, gives null and falls through to a
        // normal load.
        assertNull(client.shouldInterceptRequest(view, mark + "js/other.js"));
        assertNull(client.shouldInterceptRequest(view, "https://sdkservice.example/js/jsBridge-mix.js"));

        // A load error hides the WebView. Clicking child 2 of SdkWebView shows it again and
        // reloads the started URL with its infoid, not the failing URL.
        client.onReceivedError(view, -2, "host lookup", "https://sdkservice.example/a");
        assertEquals(View.GONE, view.getVisibility());
        sdk.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("https://sdkservice.example/a?infoid=9", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void sdkSchemesStayInPage() throws Exception {
        // SDK schemes are consumed in the page: a set-result URL and mibicenter give no owner
        // call, an SDK https URL is loaded in the same view, and a verify result reaches onResult.
        assertTrue(client.shouldOverrideUrlLoading(view, GameCenterWebViewClient.SET_RESULT_PREFIX + "SCENE_OTHER&x"));
        assertTrue(client.shouldOverrideUrlLoading(view, "https://sdkservice.example/next"));
        assertEquals("https://sdkservice.example/next", shadowOf(view).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(view, "mibicenter://recharge"));
        assertTrue(client.shouldOverrideUrlLoading(view, "migamesdk://verify?result=passed"));
        idle();
        // None of these start an activity or send the page a message.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(view).getLastEvaluatedJavascript());
        assertEquals("[result passed]", owner.told.toString());

        // The encoded fullScreenWebUrl value is decoded and opened as an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(view, "migamesdk://x?fullScreenWebUrl=https%3A%2F%2Fsdkservice.example%2Ffull"));
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, full.getAction());
        assertEquals("https://sdkservice.example/full", full.getDataString());
    }

    @Test
    public void prizeOpensVerifyPageWhoseResultClosesIt() throws Exception {
        // prizeUrl tells the owner verification has started and opens a dialog holding a second
        // WebView, which loads the decoded URL.
        assertTrue(client.shouldOverrideUrlLoading(view, "migamesdk://x?result=r&prizeUrl=https%3A%2F%2Fsdkservice.example%2Fverify%3Fa%3D1"));
        assertEquals("[verify]", owner.told.toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView verify = findWebView(dialog.getWindow().getDecorView());
        assertEquals("https://sdkservice.example/verify?a=1", shadowOf(verify).getLastLoadedUrl());

        GameCenterWebViewClient verifyClient = (GameCenterWebViewClient) shadowOf(verify).getWebViewClient();

        // The verify page's own client closes the dialog on a verify result and does not pass the
        // result to the page owner.
        assertTrue(verifyClient.shouldOverrideUrlLoading(verify, "migamesdk://verify?result=passed"));
        assertFalse(dialog.isShowing());
        assertEquals("[verify]", owner.told.toString());
    }

    /**
     * Depth-first search that returns the first WebView found under root, or null when there is
     * none.
     */
    static WebView findWebView(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void otherLinksGoToAppsOrSystem() throws Exception {
        // a pay link reaches the owner only on a page set to "payment"; elsewhere it is a plain link
        assertTrue(client.shouldOverrideUrlLoading(view, "migamecenter://pay?action=mibi"));
        // Outside a payment page the pay link is started as an activity, and the owner is not
        // told.
        assertEquals("migamecenter://pay?action=mibi", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("[]", owner.told.toString());
        sdk.setPageType("payment");
        assertTrue(client.shouldOverrideUrlLoading(view, "migamecenter://pay?action=mibi"));
        assertEquals("[pay migamecenter://pay?action=mibi]", owner.told.toString());

        // When no installed app handles the scheme, the link still starts, without
        // FLAG_ACTIVITY_NEW_TASK, and the owner is not told.
        assertTrue(client.shouldOverrideUrlLoading(view, "migamecenter://details?id=7"));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("migamecenter://details?id=7", link.getDataString());
        assertEquals(0, link.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // Registers an activity for VIEW on the migamecenter scheme. After that, such links start
        // with FLAG_ACTIVITY_NEW_TASK and the owner is told "external".
        ComponentName app = new ComponentName("com.gamecenter", "com.gamecenter.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("migamecenter");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
        assertTrue(client.shouldOverrideUrlLoading(view, "migamecenter://details?id=8"));
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals("migamecenter://details?id=8", external.getDataString());
        assertTrue((external.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A tel: link is started, and the owner is told "linkOpened"; the list shows the order of
        // all owner callbacks in this test.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("[pay migamecenter://pay?action=mibi, external, linkOpened]", owner.told.toString());
    }

    @Test
    public void bridgeCallsReachTheirHandlers() throws Exception {
        // The clipboard text survives the URL encoding of the queue unchanged: ampersand, percent,
        // plus and non-ASCII characters all come through.
        JSONObject copied = call("copy_to_clipboard", "{\"txt\":\"a&b %+ 中\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a&b %+ 中", clipboard.getText().toString());
        assertEquals("cb_7", copied.getString("__callback_id"));
        // device_info with type "full" sends the page no message.
        assertNull(call("device_info", "{\"type\":\"full\"}"));

        call("open_url", "{\"url\":\"https://sdkservice.example/o\"}");
        assertEquals("https://sdkservice.example/o", shadowOf(activity).getNextStartedActivity().getDataString());

        // play_video starts the video-play action with the title as mediaTitle and answers msg
        // "success".
        JSONObject played = call("play_video", "{\"url\":\"https://cdn.example/v.mp4\",\"title\":\"Trailer\"}");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("duokan.intent.action.VIDEO_PLAY", video.getAction());
        assertEquals("Trailer", video.getStringExtra("mediaTitle"));
        assertEquals("success", played.getJSONObject("__params").getString("msg"));

        // share starts a chooser that wraps an intent carrying the text, and the callback echoes
        // both parameters.
        JSONObject shared = call("share", "{\"txt\":\"Come play\",\"imgUrl\":\"https://cdn.example/i.png\"}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Come play", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("cb_7", shared.getString("__callback_id"));
        assertEquals("Come play", shared.getJSONObject("__params").getString("txt"));
        assertEquals("https://cdn.example/i.png", shared.getJSONObject("__params").getString("imgUrl"));

        // login_risk_verify passes the param's result to onResult. closeCurrentPage finishes the
        // activity with RESULT_OK and the jump URL in the db_jmp_rl extra.
        call("client_method_execute", "{\"method\":\"login_risk_verify\",\"param\":{\"result\":\"pass\"}}");
        assertEquals("[result pass]", owner.told.toString());
        call("client_method_execute", "{\"method\":\"closeCurrentPage\",\"param\":{\"jump\":\"migamecenter://home\"}}");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("migamecenter://home", shadowOf(activity).getResultIntent().getStringExtra("db_jmp_rl"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dialogsAnswerWhenDismissed() throws Exception {
        // An empty title falls back to the app name "ds", and pressing OK answers operat "ok".
        call("show_dialog", "{\"type\":\"show:txt\",\"title\":\"\",\"content\":\"Hi\",\"isShowOkBtn\":true,\"okBtnTxt\":\"OK\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ds", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("{\"operat\":\"ok\"}", message(view).getJSONObject("__params").toString());

        // With isLazyClose the dialog closes itself after lazyTime (500 ms) and answers the typed
        // text with operat "cancel".
        call("show_dialog", "{\"type\":\"submit:input\",\"title\":\"Name\",\"isShowOkBtn\":true,\"isLazyClose\":true,\"lazyTime\":500}");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        // the dimension is already in pixels: 18sp at xhdpi is 36 px, not scaled again
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.text_font_size_big), input.getTextSize(), 0.01);
        input.setText("Mi");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(dialog.isShowing());
        assertEquals("{\"content\":\"Mi\",\"operat\":\"cancel\"}", message(view).getJSONObject("__params").toString());

        // The select dialog answers "ok" with one key-value pair. The test does not rely on the
        // order of the options, so item 1 may be either "r" or "g".
        call("show_dialog", "{\"type\":\"submit:select\",\"title\":\"Pick\",\"content\":{\"r\":\"Red\",\"g\":\"Green\"}}");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        JSONObject picked = message(view).getJSONObject("__params");
        assertEquals("ok", picked.getString("operat"));
        assertEquals(1, picked.getJSONObject("content").length());
        String key = picked.getJSONObject("content").keys().next();
        assertEquals(key.equals("r") ? "Red" : "Green", picked.getJSONObject("content").getString(key));

        // an input dialog after a select one answers with its own text
        call("show_dialog", "{\"type\":\"submit:input\",\"title\":\"Name\",\"isShowOkBtn\":true}");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Mo");
        // Dismissing an input dialog answers its text with operat "cancel".
        dialog.dismiss();
        idle();
        assertEquals("{\"content\":\"Mo\",\"operat\":\"cancel\"}", message(view).getJSONObject("__params").toString());
    }

    @Test
    public void clientWithoutContextUsesItsWebView() throws Exception {
        WebView plain = new WebView(activity);
        // With a null fourth argument, dialogs and links still open: the WebView's own context,
        // the activity, is used instead.
        plain.setWebViewClient(new GameCenterWebViewClient(owner, new JsBridge(), sdk, null));
        call(plain, "show_dialog", "{\"type\":\"show:txt\",\"title\":\"\",\"content\":\"Hi\"}");
        assertEquals("ds", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        assertTrue(((GameCenterWebViewClient) shadowOf(plain).getWebViewClient())
                .shouldOverrideUrlLoading(plain, "migamecenter://details?id=9"));
        assertEquals("migamecenter://details?id=9", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void historyStackAndBackKey() throws Exception {
        owner.historyStack = true;
        // With the history stack on, the push/push/push/pop sequence makes history_back load "#/a"
        // with loadUrl instead of calling goBack.
        call("history_push", "{\"url\":\"https://sdkservice.example/#/a\"}");
        call("history_push", "{\"url\":\"https://sdkservice.example/#/b\"}");
        call("history_push", "{\"url\":\"https://sdkservice.example/#/b\"}");
        call("history_pop", "{}");
        call("history_back", "{}");
        assertEquals("https://sdkservice.example/#/a", shadowOf(view).getLastLoadedUrl());
        call("history_push", "{\"url\":\"https://sdkservice.example/#/a\"}");
        // Once the WebView can go back, history_back calls goBack.
        shadowOf(view).setCanGoBack(true);
        call("history_back", "{}");
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        shadowOf(view).setCanGoBack(false);
        // history_jumpout_webview ends page-level back, so the next history_back finishes the
        // activity.
        call("history_jumpout_webview", "{}");
        assertFalse(client.canGoBackPage());
        call("history_back", "{}");
        assertTrue(activity.isFinishing());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // After notify_back_key, a back key is consumed and sent to the page as a "sys:back"
        // event. After close_back_key it is consumed only when the WebView can go back, which
        // calls goBack.
        call("notify_back_key", "{}");
        assertTrue(sdk.dispatchKeyEvent(back));
        assertEquals("sys:back", message(view).getString("__event_id"));
        call("close_back_key", "{}");
        assertFalse(sdk.dispatchKeyEvent(back));
        shadowOf(view).setCanGoBack(true);
        assertTrue(sdk.dispatchKeyEvent(back));
        assertEquals(2, shadowOf(view).getGoBackInvocations());
    }
}
