/*
 * Connects an SDK web view to native code: it handles page start, finish and error callbacks,
 * serves and injects a JavaScript bridge, routes navigation URLs by scheme, and carries out native
 * actions that the page requests through the bridge. Bridge traffic arrives as special URLs in
 * shouldOverrideUrlLoading, which passes them to messageHandler. Replies go back as JSON strings
 * carrying __msg_type plus either __callback_id and __params or __event_id, sent through
 * JsBridgeInjector.dispatchMessage. onPageFinished injects a script tag whose source carries an
 * injection marker, and shouldInterceptRequest answers that same URL from the app assets, so both
 * must agree on the prefix and the asset path. A page stack kept by pushPage, onHistoryPop and
 * popPage lets handleBack reload earlier pages instead of using WebView history.
 */
package game.webview.client;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import app.login.DeviceInfo;
import app.image.cache.LoginSession;
import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;
import resource.util.ResourceUtil;
import app.game.sdk.login.ui.view.state.ExternalLinkOpener;
import app.login.config.EnvConfig;
import app.login.log.Logger;
import game.center.sdk.core.web.webview.UiHandlerHolder;
import game.center.sdk.core.web.webview.VerifyWebListener;

import com.xiaomi.gamecenter.sdk.ui.UiUtils;
import com.xiaomi.gamecenter.sdk.web.webview.SdkWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly every method first passes its arguments to ChangeDispatcher together with the shared
 * static changeHolder, and skips its own body when the result reports handled. Methods that return
 * a value then return that result cast to their own type. Static methods pass null instead of
 * this, with the flag set to true, and each method passes its own distinct int.
 */
public class GameCenterWebViewClient extends WebViewClient {
    /**
     * Log tag for every push and pop on pageStack, so stack changes can be traced in the logs.
     */
    public static final String STACK_TAG = "stack";
    private static final String TAG = "GameCenterWebViewClient";
    /**
     * FETCH_QUEUE_PREFIX begins with SET_RESULT_PREFIX, so any URL that matches the first also
     * matches the second; shouldOverrideUrlLoading must therefore test the longer prefix first.
     */
    public static final String SET_RESULT_PREFIX = "migamecenter://private/setresult/";
    public static final String FETCH_QUEUE_PREFIX = "migamecenter://private/setresult/SCENE_FETCHQUEUE&";
    private static final String SDK_VERSION = "SDK-103";
    public static final String FLOAT_WEB_PREFIX = "miservicesdk://mifloat_web/";
    private static final String INJECTION_MARK = "**WXAILXAIMOMIinjection**";
    /**
     * INJECTION_ASSET_PREFIX is INJECTION_MARK followed by the asset base URL. injectScript uses
     * it plus BRIDGE_SCRIPT_ASSET as a script src, and shouldInterceptRequest strips the prefix to
     * recover the asset path, so that src yields exactly js/jsBridge-mix.js.
     */
    private static final String INJECTION_ASSET_PREFIX = "**WXAILXAIMOMIinjection**file:///android_asset/";
    private static final String BRIDGE_SCRIPT_ASSET = "js/jsBridge-mix.js";
    private static final int STATE_SHOW = 1;

    /**
     * Every dialog starts at RESULT_NONE, and a positive button or a list item sets RESULT_OK;
     * only RESULT_OK is reported to the page as "ok". handleNativeCall also passes RESULT_OK to
     * Activity.setResult, where -1 is the platform's success code.
     */
    private static final int RESULT_OK = -1;
    private static final int RESULT_NONE = -2;

    /**
     * Extra name under which closeCurrentPage stores the page's jump string in the activity result
     * intent.
     */
    public static final String JUMP_EXTRA_KEY = "db_jmp_rl";
    public static final String TIME_KEY = "SDK_TIME";

    public static final String CALLBACK_TYPE = "callback";
    public static final String EVENT_TYPE = "event";

    /**
     * Static, so all instances share it. Each onPageFinished overwrites it with the "infoid" query
     * parameter of the finished URL, or with null when that parameter is absent.
     */
    public static String infoId;

    /**
     * Created by both constructors with this client as its target. shouldOverrideUrlLoading posts
     * MSG_FETCH_QUEUE and MSG_HANDLE_QUEUE messages to it, with the web view as the message
     * object.
     */
    public WebViewHandler messageHandler;
    private JsBridge jsBridge;
    private SdkWebView webView;
    private WebCallback webListener;

    /**
     * True from onPageStarted until onPageFinished; setLoading lets callers override it in
     * between.
     */
    private boolean loading;
    /**
     * One-shot marker: when a page with exactly this URL finishes, the view's history is cleared
     * and the marker is reset to null.
     */
    private String clearHistoryUrl;
    private Context context;

    /**
     * Holds the URLs pushed by pushPage; the same URL is never pushed twice in a row. popPage
     * ignores the stack until onHistoryPop has set stackEnabled.
     */
    private Stack<String> pageStack = new Stack<String>();
    /**
     * Set by onHistoryPop after it has already removed the top entry, so the next popPage returns
     * the new top without popping a second time; pushPage clears it.
     */
    private boolean skipPop = false;
    private boolean stackEnabled = false;
    /**
     * Cleared by onHistoryJumpOut and set again by pushPage; canGoBackPage exposes it.
     */
    private boolean canGoBack = true;
    private int resultCode = RESULT_NONE;
    /**
     * Row index of the last tapped item in a select dialog, reset to 0 each time such a dialog is
     * built.
     */
    private int selectedIndex = 0;
    /**
     * Key/value pairs of the current select dialog. options holds the values in the map's
     * iteration order, so options[i] is the label shown at row i. The dismiss listener maps a row
     * back to its key by value. An empty map tells that listener the dialog was not a select
     * dialog.
     */
    private HashMap<String, String> selectOptions = new HashMap<String, String>();
    private String[] options;
    /**
     * Input box of the current input dialog, or null for any other type; its text is read only
     * when the dialog is dismissed.
     */
    private EditText inputView;
    private LoginSession loginSession;
    private String pageType;
    public ProgressDialog progressDialog;
    private String defaultText;
    /**
     * Package-private callback id used by sendShareResult, which sends at most one reply for it
     * and then sets it to null.
     */
    String callbackId;

    /**
     * Shared by all instances and read on every ChangeDispatcher call in this class.
     */
    public static ChangeHolder changeHolder;

    /**
     * Leaves context null, so the prize-verification branch of shouldOverrideUrlLoading never runs
     * for clients built with this constructor.
     */
    public GameCenterWebViewClient(WebCallback webListener, JsBridge jsBridge, SdkWebView webView, LoginSession loginSession) {
        this.webListener = webListener;
        this.jsBridge = jsBridge;
        this.webView = webView;
        this.loginSession = loginSession;
        messageHandler = new WebViewHandler(this);
    }

    /**
     * The context stored here is read only by the prize-verification branch of
     * shouldOverrideUrlLoading; the other methods use the web view's own context.
     */
    public GameCenterWebViewClient(Context context, WebCallback webListener, JsBridge jsBridge, SdkWebView webView, LoginSession loginSession) {
        this.context = context;
        this.webListener = webListener;
        this.jsBridge = jsBridge;
        this.webView = webView;
        this.loginSession = loginSession;
        messageHandler = new WebViewHandler(this);
    }

    /**
     * Launches an installed app by the packageName found in params. An empty name is logged and
     * nothing else happens. When the package manager has no launch intent for the package, for
     * example because the app is not installed, nothing happens either. No reply is sent to the
     * page in any case.
     */
    public static void openGame(WebView view, String callbackId, String method, JSONObject params) {
        if (ChangeDispatcher.dispatch(new Object[]{view, callbackId, method, params}, null, changeHolder, true, 2161, new Class[]{WebView.class, String.class, String.class, JSONObject.class}, Void.TYPE).handled) {
            return;
        }
        String packageName = params.optString("packageName");
        if (TextUtils.isEmpty(packageName)) {
            Log.i("wetKit", "open_game params error");
            return;
        }
        if (!TextUtils.isEmpty(packageName)) {
            Context appContext = view.getContext();
            Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                try {
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the web view's
                    // context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                } catch (Exception e) {
                    Log.w("", "", e);
                }
            }
        }
        return;
    }

    /**
     * Starts a video player through an implicit intent that carries the URL as data and an
     * optional mediaTitle extra; an empty URL returns quietly. Exceptions from startActivity, such
     * as no activity matching the action, are printed and then rethrown to the caller.
     */
    public static void playVideo(Context context, String url, String title) {
        if (ChangeDispatcher.dispatch(new Object[]{context, url, title}, null, changeHolder, true, 2177, new Class[]{Context.class, String.class, String.class}, Void.TYPE).handled) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Logger.log("GameCenterUtil", "playVideo=" + url);
        Intent intent = new Intent("duokan.intent.action.VIDEO_PLAY");
        intent.setData(Uri.parse(url));
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("mediaTitle", title);
        }
        try {
            // A non-Activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK; an
            // Activity context keeps the player in its own task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // playVideoCallback tells the page "fail"
            throw e;
        }
    }

    /**
     * Builds a JavaScript snippet that creates a script element with the given src and appends it
     * to the document body. With mode 0 it also sets an onload handler that calls
     * window.JsBridge._init({"version":"SDK-103"}) once the script has loaded; any other mode only
     * loads the script. The snippet runs in the current page because it is loaded as a javascript:
     * URL.
     */
    public static void injectScript(WebView view, String url, int mode) {
        if (ChangeDispatcher.dispatch(new Object[]{view, url, Integer.valueOf(mode)}, null, changeHolder, true, 2156, new Class[]{WebView.class, String.class, Integer.TYPE}, Void.TYPE).handled) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("var newscript = document.createElement(\"script\");");
        builder.append("newscript.src=\"");
        builder.append(url);
        builder.append("\";");
        if (mode == 0) {
            builder.append("newscript.onload=function(){window.JsBridge._init(");
            JSONObject params = new JSONObject();
            try {
                params.put("version", SDK_VERSION);
                builder.append(params.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            builder.append(");};");
        }
        builder.append("document.body.appendChild(newscript);");
        try {
            view.loadUrl("javascript:" + builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onReservedHook(WebView view, String callback_id, String method, JSONObject params) {
    }

    /**
     * Dismisses the dialog only when it is showing, but drops the reference in both cases, so
     * later code sees null and has to create a new dialog.
     */
    private void dismissProgressDialog() {
        if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 2168, new Class[0], Void.TYPE).handled) {
            return;
        }
        ProgressDialog dialog = progressDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Sends an event whose id is prefixed with "sys:", so eventId "resume" becomes "sys:resume".
     * The webview argument is only checked for null; the message goes to the inner view of the
     * SdkWebView held by this client.
     */
    public void sendSysEvent(WebView webview, String eventId) {
        if (ChangeDispatcher.dispatch(new Object[]{webview, eventId}, this, changeHolder, false, 2174, new Class[]{WebView.class, String.class}, Void.TYPE).handled) {
            return;
        }
        if (webview == null) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("__msg_type", EVENT_TYPE);
            params.put("__event_id", "sys:" + eventId);
        } catch (Exception e) {
        }
        JsBridgeInjector.dispatchMessage(webView.getWebView(), params.toString());
    }

    public void onBridgeEmpty(WebView view, String callbackId, String method, JSONObject params) {
    }

    /**
     * Sets setAnswerKeyBack(false) on the held SdkWebView, and onCloseBackKey sets it back to
     * true. Both return early when the given view or params are null, although neither method uses
     * them further.
     */
    public void onNotifyBackKey(WebView webView, String callbackId, String method, JSONObject params) {
        if (ChangeDispatcher.dispatch(new Object[]{webView, callbackId, method, params}, this, changeHolder, false, 2175, new Class[]{WebView.class, String.class, String.class, JSONObject.class}, Void.TYPE).handled) {
            return;
        }
        if (webView == null || params == null) {
            return;
        }
        Logger.debug("webview client:notify_back_key");
        if (this.webView != null && (this.webView instanceof SdkWebView)) {
            this.webView.setAnswerKeyBack(false);
        }
    }

    /**
     * Opens params.url with an ACTION_VIEW intent from the web view's context. An empty URL is
     * only logged, and failures from startActivity are logged and swallowed. No callback is sent
     * to the page.
     */
    public void openUrl(WebView view, String call_back, String method, JSONObject params) {
        if (ChangeDispatcher.dispatch(new Object[]{view, call_back, method, params}, this, changeHolder, false, 2171, new Class[]{WebView.class, String.class, String.class, JSONObject.class}, Void.TYPE).handled) {
            return;
        }
        if (view == null || params == null) {
            return;
        }
        Context appContext = view.getContext();
        String url = params.optString("url");
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                appContext.startActivity(intent);
            } catch (Exception e) {
                Log.w("", "", e);
            }
        } else {
            Logger.debug("url is null");
        }
    }

    public void onEmptyHook(WebView view, String callback_id, String method, JSONObject params) {
    }

    public void onPageHook() {
    }

    public void onBridgeHook(WebView view, String callback_id, String method, JSONObject params) {
    }

    /**
     * Always resets canGoBack and skipPop, and pushes the URL unless it equals the current top.
     * For example, pushing A onto [A] leaves [A], while pushing B gives [A, B].
     */
    public void pushPage(String url) {
        if (ChangeDispatcher.dispatch(new Object[]{url}, this, changeHolder, false, 2155, new Class[]{String.class}, Void.TYPE).handled) {
            return;
        }
        canGoBack = true;
        skipPop = false;
        if (pageStack.isEmpty()) {
            pageStack.push(url);
            Logger.log(STACK_TAG, "push : " + url);
        } else if (!TextUtils.equals(url, pageStack.peek())) {
            pageStack.push(url);
            Logger.log(STACK_TAG, "push : " + url);
        }
    }

    /**
     * Replies once to the stored callbackId with imgUrl and txt as __params, and does nothing
     * while no id is stored. A null txt falls back to defaultText when that is non-empty and to ""
     * otherwise; a non-null txt, even an empty one, is sent as given. Clearing callbackId
     * afterwards makes a second call send nothing.
     */
    public void sendShareResult(WebView webview, String txt, String imgUrl) {
        if (ChangeDispatcher.dispatch(new Object[]{webview, txt, imgUrl}, this, changeHolder, false, 2172, new Class[]{WebView.class, String.class, String.class}, Void.TYPE).handled) {
            return;
        }
        if (webview == null || callbackId == null) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("__msg_type", CALLBACK_TYPE);
            params.put("__callback_id", callbackId);
            JSONObject arg = new JSONObject();
            params.put("__params", arg);
            arg.put("imgUrl", imgUrl);
            if (txt == null) {
                if (TextUtils.isEmpty(this.defaultText)) {
                    arg.put("txt", "");
                } else {
                    arg.put("txt", defaultText);
                }
            } else {
                arg.put("txt", txt);
            }
        } catch (Exception e) {
            Log.w("", "", e);
        }
        JsBridgeInjector.dispatchMessage(webview, params.toString());
        callbackId = null;
    }

    public void setPageType(String type) {
        this.pageType = type;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Sends a fixed share-menu event through the held SdkWebView in the same event format as
     * sendSysEvent, but without a null check on the view.
     */
    public void sendShareWeiboEvent() {
        if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 2163, new Class[0], Void.TYPE).handled) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("__msg_type", EVENT_TYPE);
            params.put("__event_id", "menu:share:weibo");
        } catch (Exception e) {
        }
        JsBridgeInjector.dispatchMessage(webView.getWebView(), params.toString());
    }

    /**
     * Shows a native AlertDialog of type show:txt, submit:input or submit:select. When the dialog
     * is dismissed, it replies to callbackId with "operat" set to ok or cancel, plus "content" for
     * the input and select types. An unknown type builds no dialog and sends no reply.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showDialog(final WebView webview, String callbackId, String method, JSONObject params) {
        if (ChangeDispatcher.dispatch(new Object[]{webview, callbackId, method, params}, this, changeHolder, false, 2170, new Class[]{WebView.class, String.class, String.class, JSONObject.class}, Void.TYPE).handled) {
            return;
        }
        if (webview == null || params == null) {
            return;
        }
        try {
            // The dismiss listener reads these fields when the dialog closes rather than capturing
            // them when it is shown, so each call must reset them; in particular selectOptions
            // must be empty for a text or input dialog.
            resultCode = RESULT_NONE;
            inputView = null;
            selectOptions.clear();
            // getString throws when "type" or "title" is missing. The catch at the end then only
            // logs the error, so neither a dialog nor a reply is produced.
            String type = params.getString("type");
            final String pageTitle = params.getString("title");
            boolean canClose = params.optBoolean("isShowCancelBtn", false);
            String closeBtnTxt = params.optString("cancelBtnTxt");
            boolean isShowOkBtn = params.optBoolean("isShowOkBtn", false);
            String okBtnTxt = params.optString("okBtnTxt");
            String content = params.optString("content", "");
            // 自动关闭
            final boolean isLazyClose = params.optBoolean("isLazyClose", false);
            // The timer is armed only when isLazyClose is true and lazyTime is above 0, and
            // lazyTime is in milliseconds; for example, lazyTime 3000 closes the dialog after
            // three seconds.
            final long lazyTime = params.optLong("lazyTime", 0);

            AlertDialog.Builder builder = null;

            if ("show:txt".equalsIgnoreCase(type)) {//显示文本
                builder = new AlertDialog.Builder(webview.getContext());
                if (isShowOkBtn) {
                    builder.setPositiveButton(okBtnTxt, new DialogInterface.OnClickListener() {
                        public static ChangeHolder changeHolder;

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ChangeDispatcher.dispatch(new Object[]{dialog, Integer.valueOf(which)}, this, changeHolder, false, 2178, new Class[]{DialogInterface.class, Integer.TYPE}, Void.TYPE).handled) {
                                return;
                            }
                            Logger.debug("ok");
                            resultCode = RESULT_OK;
                        }
                    });
                }
                // The negative button has no listener, so closing through it leaves resultCode at
                // RESULT_NONE and the reply reports "cancel". The same applies to back presses and
                // touches outside the dialog.
                if (canClose) {
                    builder.setNegativeButton(closeBtnTxt, null);
                }
            } else if ("submit:input".equalsIgnoreCase(type)) {//显示输入框
                builder = new AlertDialog.Builder(webview.getContext());
                if (isShowOkBtn) {
                    builder.setPositiveButton(okBtnTxt, new DialogInterface.OnClickListener() {
                        public static ChangeHolder changeHolder;

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ChangeDispatcher.dispatch(new Object[]{dialog, Integer.valueOf(which)}, this, changeHolder, false, 2179, new Class[]{DialogInterface.class, Integer.TYPE}, Void.TYPE).handled) {
                                return;
                            }
                            Logger.debug("ok");
                            resultCode = RESULT_OK;
                        }
                    });
                }
                if (canClose) {
                    builder.setNegativeButton(closeBtnTxt, null);
                }
                Context context = webview.getContext();
                // Each input dialog gets a fresh EditText. Its text becomes "content" at
                // dismissal, even when the user cancels.
                inputView = new EditText(webview.getContext());
                inputView.setMaxLines(10);
                inputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(ResourceUtil.getDimenId(context, "text_font_size_big")));
                builder.setView(inputView);
            } else if ("submit:select".equalsIgnoreCase(type)) {//选择框
                // Resetting the index means that confirming with OK without tapping a row reports
                // the first row.
                selectedIndex = 0;
                builder = new AlertDialog.Builder(webview.getContext());
                if (isShowOkBtn) {
                    builder.setPositiveButton(okBtnTxt, new DialogInterface.OnClickListener() {
                        public static ChangeHolder changeHolder;

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ChangeDispatcher.dispatch(new Object[]{dialog, Integer.valueOf(which)}, this, changeHolder, false, 2180, new Class[]{DialogInterface.class, Integer.TYPE}, Void.TYPE).handled) {
                                return;
                            }
                            resultCode = RESULT_OK;
                        }
                    });
                }
                if (canClose) {
                    builder.setNegativeButton(closeBtnTxt, null);
                }
                selectOptions.clear();
                options = null;
                // Options come from the "content" JSON object; a missing or non-object value
                // leaves the map empty, and the dialog then shows only its buttons.
                JSONObject contentJson = params.optJSONObject("content");
                if (contentJson != null) {
                    Iterator<String> iterator = contentJson.keys();
                    String key = null;
                    while (iterator.hasNext()) {
                        key = iterator.next();
                        selectOptions.put(key, contentJson.getString(key));
                    }
                }
                // HashMap iteration order decides the row order, so rows need not follow the order
                // of the keys in the JSON object.
                if (!selectOptions.isEmpty()) {
                    Collection<String> optionValues = selectOptions.values();
                    options = new String[optionValues.size()];
                    Iterator<String> valueIterator = optionValues.iterator();
                    int i = 0;
                    while (valueIterator.hasNext()) {
                        options[i] = valueIterator.next();
                        i++;
                    }
                    // A list item's click marks the result as ok and records the row; AlertDialog
                    // closes list dialogs after an item is tapped, which triggers the dismiss
                    // listener.
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        public static ChangeHolder changeHolder;

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ChangeDispatcher.dispatch(new Object[]{dialog, Integer.valueOf(which)}, this, changeHolder, false, 2181, new Class[]{DialogInterface.class, Integer.TYPE}, Void.TYPE).handled) {
                                return;
                            }
                            resultCode = RESULT_OK;
                            selectedIndex = which;
                        }
                    });
                }
            }

            if (builder != null) {
                // An empty title falls back to the app_name string resource.
                if (!TextUtils.isEmpty(pageTitle)) {
                    builder.setTitle(pageTitle);
                } else {
                    builder.setTitle(webview.getContext().getString(ResourceUtil.getStringId(webview.getContext(), "app_name")));
                }
                if ("show:txt".equalsIgnoreCase(type) && !TextUtils.isEmpty(content)) {
                    builder.setMessage(content);
                }
                builder.setCancelable(true);
                // The listener runs however the dialog closes: by button, list item, back press,
                // outside touch or the lazy-close timer. The reply therefore reflects resultCode
                // and the shared fields at that moment.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public static ChangeHolder changeHolder;

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (ChangeDispatcher.dispatch(new Object[]{dialog}, this, changeHolder, false, 2182, new Class[]{DialogInterface.class}, Void.TYPE).handled) {
                            return;
                        }
                        Logger.debug("dismiss");
                        JSONObject params = new JSONObject();
                        try {
                            params.put("__msg_type", CALLBACK_TYPE);
                            params.put("__callback_id", callbackId);

                            JSONObject arg = new JSONObject();//传递的参数
                            params.put("__params", arg);
                            // Maps the chosen row back to its key by value. With content
                            // {"a":"Red","b":"Blue"} and rows ["Blue","Red"], row 1 gives "Red",
                            // so the reply carries content {"a":"Red"}. When two keys share a
                            // value, the first key found in iteration wins.
                            if (!selectOptions.isEmpty()) {
                                String key = "";
                                String selectedOption = options[selectedIndex];
                                for (String optionKey : selectOptions.keySet()) {
                                    if (selectedOption.equals(selectOptions.get(optionKey))) {
                                        key = optionKey;
                                        break;
                                    }
                                }
                                JSONObject contentArg = new JSONObject();
                                contentArg.put(key, selectedOption);
                                arg.put("content", contentArg);
                            } else {
                                if (inputView != null) {
                                    arg.put("content", inputView.getEditableText().toString());
                                }
                            }
                            arg.put("operat", RESULT_OK == resultCode ? "ok" : "cancel");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JsBridgeInjector.dispatchMessage(webview, params.toString());
                    }
                });
                // show() both builds and displays the dialog, and the returned reference is the
                // one the delayed runnable dismisses.
                final Dialog dialog = builder.show();
                if (isLazyClose && lazyTime > 0) {
                    // The runnable is posted to the handler from UiHandlerHolder, so the dismissal
                    // happens on that handler's thread after lazyTime.
                    UiHandlerHolder.getHandler().postDelayed(new Runnable() {
                        public static ChangeHolder changeHolder;

                        @Override
                        public void run() {
                            if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 2183, new Class[0], Void.TYPE).handled) {
                                return;
                            }
                            dialog.dismiss();
                        }
                    }, lazyTime);
                }
            }

        } catch (Exception e) {
            Log.w("", "", e);
        }
    }

    /**
     * Sends the fixed "menu:show" event through the held SdkWebView, in the same format as
     * sendSysEvent.
     */
    public void sendMenuShowEvent() {
        if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 2164, new Class[0], Void.TYPE).handled) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("__msg_type", EVENT_TYPE);
            params.put("__event_id", "menu:show");
        } catch (Exception e) {
        }
        JsBridgeInjector.dispatchMessage(webView.getWebView(), params.toString());
    }

    /**
     * Acts only when params contains "url", and then always replies to callbackId: msg is
     * "success" when playVideo returns, or "fail" when it throws, for example when no player is
     * installed. Without a "url" key, no reply is sent.
     */
    public void playVideoCallback(WebView view, String callbackId, String method, JSONObject params) {
        if (ChangeDispatcher.dispatch(new Object[]{view, callbackId, method, params}, this, changeHolder, false, 2162, new Class[]{WebView.class, String.class, String.class, JSONObject.class}, Void.TYPE).handled) {
            return;
        }
        if (view == null || params == null) {
            return;
        }
        if (params.has("url")) {
            JSONObject arg = new JSONObject();
            try {
                String url = params.getString("url");
                String title = params.optString("title");
                playVideo(view.getContext(), url, title);
                arg.put("msg", "success");
            } catch (Exception e) {
                Log.w("", "", e);
                try {
                    arg.put("msg", "fail");
                } catch (JSONException e1) {
                    Log.w("", "", e1);
                }
            }
            JSONObject msg = new JSONObject();
            try {
                msg.put("__msg_type", CALLBACK_TYPE);
                msg.put("__callback_id", callbackId);
                msg.put("__params", arg);
            } catch (JSONException e) {
                Log.w("", "", e);
            }
            JsBridgeInjector.dispatchMessage(view, msg.toString());
        }
    }

    /**
     * With the history stack enabled on the listener, it first reloads the page returned by
     * popPage. When popPage returns nothing, it goes back in WebView history, and as a last resort
     * it finishes the hosting Activity. Without the stack, it finishes the Activity at once. A
     * context that is not an Activity is left open.
     */
    public void handleBack(WebView view, String callbackId, String method, JSONObject params) {
        if (ChangeDispatcher.dispatch(new Object[]{view, callbackId, method, params}, this, changeHolder, false, 2158, new Class[]{WebView.class, String.class, String.class, JSONObject.class}, Void.TYPE).handled) {
            return;
        }
        if (view == null) {
            return;
        }
        if (webListener.useHistoryStack()) {
            String pageUrl = popPage();
            if (!TextUtils.isEmpty(pageUrl)) {
                webView.loadPage(pageUrl);
            } else {
                if (view.canGoBack()) {
                    view.goBack();
                } else {
                    Context context = view.getContext();
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            }
            return;
        }
        Context context = view.getContext();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        return;
    }

    /**
     * Arms the one-shot history clear done in onPageFinished; the URL must match the finished URL
     * exactly.
     */
    public void setClearHistoryUrl(String url) {
        this.clearHistoryUrl = url;
    }

    /**
     * Forwards to onPageHook, a public method with an empty body here that subclasses can
     * override.
     */
    public void onLoadHook(WebView view, String callback_id, String method, JSONObject params) {
        if (ChangeDispatcher.dispatch(new Object[]{view, callback_id, method, params}, this, changeHolder, false, 2165, new Class[]{WebView.class, String.class, String.class, JSONObject.class}, Void.TYPE).handled) {
            return;
        }
        onPageHook();
    }

    /**
     * Traces the "info" string from params, or the whole params JSON when "info" is absent.
     */
    public void logClient(WebView view, String callback_id, String method, JSONObject params) {
        if (ChangeDispatcher.dispatch(new Object[]{view, callback_id, method, params}, this, changeHolder, false, 2166, new Class[]{WebView.class, String.class, String.class, JSONObject.class}, Void.TYPE).handled) {
            return;
        }
        if (view == null || params == null) {
            return;
        }
        if (params == null) {
            return;
        }
        Logger.trace("client_log", params.optString("info", params.toString()));
    }

    /**
     * The native method name is read from params.method, which replaces the method argument, and
     * its arguments come from params.param. Only closeCurrentPage and login_risk_verify are acted
     * on; any other name is logged and ignored.
     */
    public void handleNativeCall(WebView view, String callback_id, String method, JSONObject params) {
        if (ChangeDispatcher.dispatch(new Object[]{view, callback_id, method, params}, this, changeHolder, false, 2167, new Class[]{WebView.class, String.class, String.class, JSONObject.class}, Void.TYPE).handled) {
            return;
        }
        if (view == null || params == null) {
            return;
        }
        Logger.log("client_method_execute", "parmas=" + params.toString());

        params.optString("param");
        JSONObject methodParam = params.optJSONObject("param");
        method = params.optString("method");
        // Finishes the hosting Activity. When param.jump is non-empty, it first sets a RESULT_OK
        // result whose intent carries the jump string under JUMP_EXTRA_KEY, so the calling
        // activity can read it.
        if (TextUtils.equals(method, "closeCurrentPage")) {
            Intent backIntent = null;
            if (methodParam != null) {
                String jumpStr = methodParam.optString("jump");
                if (!TextUtils.isEmpty(jumpStr)) {
                    backIntent = new Intent();
                    backIntent.putExtra(JUMP_EXTRA_KEY, jumpStr);
                }
            }
            Context ctx = view.getContext();
            if (ctx instanceof Activity) {
                Activity act = (Activity) ctx;
                if (backIntent != null) {
                    act.setResult(RESULT_OK, backIntent);
                }
                act.finish();
            }
            return;
        } else if (TextUtils.equals(method, "login_risk_verify")) {
            if (methodParam != null) {
                if (webListener != null)
                    webListener.onResult(methodParam.optString("result"));
            }
        }
    }

    public void onCloseBackKey(WebView webView, String callback_id, String method, JSONObject params) {
        if (ChangeDispatcher.dispatch(new Object[]{webView, callback_id, method, params}, this, changeHolder, false, 2176, new Class[]{WebView.class, String.class, String.class, JSONObject.class}, Void.TYPE).handled) {
            return;
        }
        if (webView == null || params == null) {
            return;
        }
        Logger.debug("webview client:close_back_key");
        if (this.webView != null && (this.webView instanceof SdkWebView)) {
            this.webView.setAnswerKeyBack(true);
        }
    }

    /**
     * Copies params.txt to the clipboard through the application context, skipping an empty text.
     * A callback with no __params is then sent either way, so the page learns only that the call
     * finished.
     */
    public void copyToClipboard(WebView webview, String callbackId, String method, JSONObject params) {
        if (ChangeDispatcher.dispatch(new Object[]{webview, callbackId, method, params}, this, changeHolder, false, 2169, new Class[]{WebView.class, String.class, String.class, JSONObject.class}, Void.TYPE).handled) {
            return;
        }
        if (webview != null) {
            String info = params.optString("txt");
            if (!TextUtils.isEmpty(info)) {
                ClipboardManager cm = (ClipboardManager) webview.getContext().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(info);
            }
            JSONObject msg = new JSONObject();
            try {
                msg.put("__msg_type", CALLBACK_TYPE);
                msg.put("__callback_id", callbackId);
            } catch (JSONException e) {
                Log.w("", "", e);
            }
            JsBridgeInjector.dispatchMessage(webview, msg.toString());
        }
    }

    /**
     * Notifies the listener before updating internal state; it then clears history if armed,
     * refreshes navigation, records infoId and finally decides whether to inject the bridge
     * script.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        if (ChangeDispatcher.dispatch(new Object[]{view, url}, this, changeHolder, false, 2148, new Class[]{WebView.class, String.class}, Void.TYPE).handled) {
            return;
        }
        webListener.onPageFinished(view, url);
        loading = false;
        // Clearing here, after the marked page has finished loading, leaves that page as the first
        // history entry, and resetting the marker keeps later loads of the same URL from clearing
        // history again.
        if (TextUtils.equals(url, clearHistoryUrl)) {
            view.clearHistory();
            clearHistoryUrl = null;
        }
        webView.refreshNavigation();
        super.onPageFinished(view, url);

        Logger.log(TAG, "loading url=" + url);

        try {
            Uri uri = Uri.parse(url);
            infoId = uri.getQueryParameter("infoid");
            Logger.log(TAG, "infoId = " + infoId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The URL is percent-decoded with UTF-8 before the allow and need checks, so "%3A" is
        // compared as ":". A malformed escape makes URLDecoder throw, and the catch below then
        // skips injection for that page.
        if (!EnvConfig.isInjectionDisabled() && !TextUtils.isEmpty(url)) {
            try {
                String decodedUrl = URLDecoder.decode(url, "UTF-8");
                if (JsBridgeInjector.isAllowedUrl(decodedUrl)) {
                    if (JsBridgeInjector.needsBridge(decodedUrl)) {
                        Logger.log(TAG, "注入JS:file:///android_asset/js/jsBridge-mix.js");
                        // Mode 0 makes the injected script call JsBridge._init once it loads; the
                        // src uses the injection prefix, so shouldInterceptRequest serves it from
                        // the assets.
                        injectScript(view, INJECTION_ASSET_PREFIX + BRIDGE_SCRIPT_ASSET, 0);
                    } else {
                        Logger.log(TAG, "无须注入 Jsbridget");
                    }
                }
            } catch (Exception e) {
                Log.w("", "", e);
            }
        }
    }

    /**
     * Marks the page as loading and records the current URL on the SdkWebView before refreshing
     * navigation, so that the navigation refresh sees the new URL.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (ChangeDispatcher.dispatch(new Object[]{view, url, favicon}, this, changeHolder, false, 2149, new Class[]{WebView.class, String.class, Bitmap.class}, Void.TYPE).handled) {
            return;
        }
        webListener.onPageStarted(view, url, favicon);
        loading = true;
        webView.setCurrentUrl(url);
        webView.refreshNavigation();

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        if (ChangeDispatcher.dispatch(new Object[]{view, Integer.valueOf(errorCode), description, failingUrl}, this, changeHolder, false, 2150, new Class[]{WebView.class, Integer.TYPE, String.class, String.class}, Void.TYPE).handled) {
            return;
        }
        // Every error code leads to the same error page, and the listener is not told about the
        // failure.
        webView.showErrorPage();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        //https的异常先不处理
    }

    /**
     * Reports false after onHistoryJumpOut until the next pushPage.
     */
    public boolean canGoBackPage() {
        return canGoBack;
    }

    public String getPageType() {
        return pageType;
    }

    /**
     * Answers only type "base", with the static DeviceInfo.imei value in __params; any other type
     * gets no reply at all.
     */
    public void sendDeviceInfo(WebView webview, String callbackId, String method, JSONObject params) {
        if (ChangeDispatcher.dispatch(new Object[]{webview, callbackId, method, params}, this, changeHolder, false, 2173, new Class[]{WebView.class, String.class, String.class, JSONObject.class}, Void.TYPE).handled) {
            return;
        }
        if (webview == null || params == null) {
            return;
        }
        String type = params.optString("type");
        if ("base".equals(type)) {
            JSONObject msg = new JSONObject();
            try {
                msg.put("__msg_type", CALLBACK_TYPE);
                msg.put("__callback_id", callbackId);

                JSONObject arg = new JSONObject();
                msg.put("__params", arg);
                arg.put("imei", DeviceInfo.imei);
            } catch (Exception e) {
                Log.w("", "", e);
            }
            JsBridgeInjector.dispatchMessage(webview, msg.toString());
        }
    }

    /**
     * Only clears canGoBack; it does not touch pageStack, and the next pushPage sets canGoBack
     * back to true.
     */
    public void onHistoryJumpOut(WebView webView, String call_back, String method, JSONObject params) {
        if (ChangeDispatcher.dispatch(new Object[]{webView, call_back, method, params}, this, changeHolder, false, 2160, new Class[]{WebView.class, String.class, String.class, JSONObject.class}, Void.TYPE).handled) {
            return;
        }
        Logger.debug("history_jumpout_webview mCurrPageCanGoback = false");
        canGoBack = false;
    }

    public void onUnusedHook(WebView view, String callback_id, String method, JSONObject params) {
    }

    /**
     * Requests that contain the injection marker and the asset prefix are answered from the app
     * assets, but only when the remaining path equals BRIDGE_SCRIPT_ASSET. Any other path, and
     * every other URL, gets the default response of the superclass.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{view, url}, this, changeHolder, false, 2151, new Class[]{WebView.class, String.class}, WebResourceResponse.class);
        if (dispatchResult.handled) {
            return (WebResourceResponse) dispatchResult.result;
        }
        // Injected bridge script URLs are served from the app's assets
        WebResourceResponse response = super.shouldInterceptRequest(view, url);
        if (url != null && url.contains(INJECTION_MARK)) {
            if (url.contains(INJECTION_ASSET_PREFIX)) {
                // Everything after the first occurrence of the prefix becomes the asset path; for
                // example, a src of INJECTION_ASSET_PREFIX + "js/jsBridge-mix.js" yields
                // "js/jsBridge-mix.js".
                String assetPath = url.substring(url.indexOf(INJECTION_ASSET_PREFIX) + INJECTION_ASSET_PREFIX.length(), url.length());
                Logger.trace("BaseWebViewClient", "assetPath=" + assetPath);
                if (!BRIDGE_SCRIPT_ASSET.equals(assetPath)) {
                    return response;
                }
                try {
                    // The asset stream is handed to WebView as UTF-8 JavaScript for WebView to
                    // read. When opening the asset fails, the default response is returned
                    // instead.
                    response = new WebResourceResponse("application/javascript", "UTF8", view.getContext().getAssets().open(assetPath));
                } catch (Exception e) {
                    Log.w("", "", e);
                }
            }
        }
        return response;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{view, url}, this, changeHolder, false, 2152, new Class[]{WebView.class, String.class}, Boolean.TYPE);
        if (dispatchResult.handled) {
            return ((Boolean) dispatchResult.result).booleanValue();
        }
        // The scheme type is computed before any check, but it is used only after the bridge URLs
        // below have been ruled out.
        UiUtils.SchemeType schemeType = UiUtils.getSchemeType(url);
        // The dispatch-message URL asks native code to fetch the page's queued bridge messages;
        // the fetch is posted to messageHandler, and returning true stops the navigation.
        if (isDispatchMessage(url)) {
            Message msg = messageHandler.obtainMessage(WebViewHandler.MSG_FETCH_QUEUE, view);
            messageHandler.sendMessage(msg);
            return true;
        }

        if (url.startsWith(FETCH_QUEUE_PREFIX)) {
            // The queue payload is everything after the prefix; for example,
            // ".../SCENE_FETCHQUEUE&abc" puts "abc" under the "url" key of the message data.
            int urlStart = url.indexOf(FETCH_QUEUE_PREFIX) + FETCH_QUEUE_PREFIX.length();
            Message msg = messageHandler.obtainMessage(WebViewHandler.MSG_HANDLE_QUEUE, view);
            msg.getData().putString("url", url.substring(urlStart));
            messageHandler.sendMessage(msg);
            return true;
        } else if (url.startsWith(SET_RESULT_PREFIX)) {
            return true;
        }

        if (schemeType == UiUtils.SchemeType.GAMECENTER) {
            String action = Uri.parse(url).getQueryParameter("action");
            // A game-center URL with action=mibi goes to the listener's payment handler, but only
            // on a page whose type was set to "payment"; on other pages it falls through to the
            // external-intent path.
            if (!TextUtils.isEmpty(action) && action.equals("mibi") && !TextUtils.isEmpty(pageType) && pageType.equals("payment")) {
                this.webListener.onPaymentRequest(view, url);
                return true;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When an activity can handle the URL, the listener is told before it starts;
            // otherwise the URL is passed to ExternalLinkOpener instead.
            if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                this.webListener.onOpenExternal();
                view.getContext().startActivity(intent);
            } else {
                ExternalLinkOpener.open(view.getContext(), url, "游戏中心");
            }
            return true;
        } else if (schemeType == UiUtils.SchemeType.MIBICENTER) {
            // URLs of this scheme type are swallowed without any action.
            return true;
        } else if (schemeType == UiUtils.SchemeType.HTTP) {
            // HTTP URLs are loaded in this same view, and true is returned because loadUrl has
            // already started the load.
            view.loadUrl(url);
            return true;
        } else if (schemeType == UiUtils.SchemeType.MIGAMESDK) {
            Uri uriData = Uri.parse(url);
            String fullScreenUrl = uriData.getQueryParameter("fullScreenWebUrl");
            // A fullScreenWebUrl parameter wins over every other parameter. It is decoded when
            // possible, otherwise opened as received, and no result is sent to the listener.
            if (!TextUtils.isEmpty(fullScreenUrl)) {
                if (!TextUtils.isEmpty(fullScreenUrl)) {
                    try {
                        fullScreenUrl = URLDecoder.decode(fullScreenUrl, "UTF-8");
                    } catch (Throwable e) {
                        Logger.debug("Full screen web url decode failed!!!");
                    }
                    ExternalLinkOpener.open(view.getContext(), fullScreenUrl, "此");
                }
                return true;
            }
            String result = uriData.getQueryParameter("result");
            String prizeUrl = uriData.getQueryParameter("prizeUrl");
            try {
                if (!TextUtils.isEmpty(prizeUrl)) {
                    prizeUrl = URLDecoder.decode(prizeUrl, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The prize flow needs a non-empty prizeUrl, a VerifyWebListener and a context from
            // the second constructor. When all hold, the listener is told that verification
            // starts, and the URL is opened under FLOAT_WEB_PREFIX. Otherwise the "result"
            // parameter, possibly null, goes to onResult.
            if (!TextUtils.isEmpty(prizeUrl) && webListener instanceof VerifyWebListener && context != null) {
                ((VerifyWebListener) webListener).onVerifyStart();
                prizeUrl = FLOAT_WEB_PREFIX + prizeUrl;
                ExternalLinkOpener.open(context, prizeUrl, "verify");
                return true;
            }
            webListener.onResult(result);

            return true;
        }
        // Any other URL is handed to ExternalLinkOpener and reported through onLinkOpened; false,
        // which lets WebView load the URL itself, is returned only when that call throws.
        try {
            ExternalLinkOpener.open(view.getContext(), url, "");
            webListener.onLinkOpened();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the URL starts with one of the listed custom scheme prefixes; a null URL
     * would throw.
     */
    private boolean isSdkScheme(String url) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{url}, this, changeHolder, false, 2153, new Class[]{String.class}, Boolean.TYPE);
        if (dispatchResult.handled) {
            return ((Boolean) dispatchResult.result).booleanValue();
        }
        return url.startsWith("migame://") || url.startsWith("misubject://")
                || url.startsWith("miaccount://") || url.startsWith("mistartgame://") || url.startsWith("micharge://") || url.startsWith("mihistory://")
                || url.startsWith("migameinstall://") || url.startsWith("miservicesdk://") || url.startsWith("mihttp://");
    }

    public static boolean isDispatchMessage(String url) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{url}, null, changeHolder, true, 2157, new Class[]{String.class}, Boolean.TYPE);
        if (dispatchResult.handled) {
            return ((Boolean) dispatchResult.result).booleanValue();
        }
        return "migamecenter://dispatch_message/".equalsIgnoreCase(url);
    }

    /**
     * Returns the page to reload, or null when the stack is disabled or becomes empty. For
     * example, with [A, B, C] and skipPop false, C is removed and B returned. After onHistoryPop
     * has turned [A, B, C] into [A, B], skipPop makes it return B without popping again.
     */
    public String popPage() {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 2154, new Class[0], String.class);
        if (dispatchResult.handled) {
            return (String) dispatchResult.result;
        } else if (!stackEnabled) {
            return null;
        } else if (pageStack.isEmpty()) {
            return null;
        } else {
            if (!skipPop) {
                String pop = pageStack.pop();
                Logger.log(STACK_TAG, "pop : " + pop);
            }
            if (pageStack.isEmpty()) {
                return null;
            } else {
                return pageStack.peek();
            }
        }
    }

    /**
     * Removes the current top entry, sets skipPop so that the following popPage does not remove a
     * second entry, and turns the stack on for all later popPage calls.
     */
    public void onHistoryPop(WebView webView, String call_back, String method, JSONObject params) {
        if (ChangeDispatcher.dispatch(new Object[]{webView, call_back, method, params}, this, changeHolder, false, 2159, new Class[]{WebView.class, String.class, String.class, JSONObject.class}, Void.TYPE).handled) {
            return;
        }
        if (!pageStack.empty()) {
            Logger.log(STACK_TAG, "pop : " + pageStack.peek());
            pageStack.pop();
        }
        skipPop = true;
        if (!stackEnabled) {
            stackEnabled = true;
        }
    }

    /**
     * Reflects the loading flag set by onPageStarted and cleared by onPageFinished or by
     * setLoading.
     */
    public boolean isLoading() {
        return loading;
    }
}
