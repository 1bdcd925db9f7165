package com.xiaomi.gamecenter.sdk.web.webview;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.cache.LoginSession;
import game.webview.client.GameCenterWebViewClient;
import game.webview.client.JsBridge;
import game.webview.client.WebCallback;

/**
 * The SDK's web view: a WebView run by GameCenterWebViewClient for a page owner (WebCallback),
 * under a back bar, with an error page in its place when a load fails.
 */
public class SdkWebView extends LinearLayout {
    private final WebView webView;
    private final GameCenterWebViewClient client;
    private final TextView backBar;
    private final TextView errorPage;
    private String currentUrl;
    private boolean answerKeyBack = true;

    public SdkWebView(Context context, WebCallback callback, LoginSession loginSession) {
        super(context);
        setOrientation(VERTICAL);
        backBar = new TextView(context);
        backBar.setText("‹ 返回");
        backBar.setVisibility(GONE);
        backBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });
        addView(backBar);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        client = new GameCenterWebViewClient(context, callback, new JsBridge(), this, loginSession);
        webView.setWebViewClient(client);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        errorPage = new TextView(context);
        errorPage.setText("页面加载失败，点击重试");
        errorPage.setVisibility(GONE);
        errorPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(currentUrl);
            }
        });
        addView(errorPage);
    }

    public WebView getWebView() {
        return webView;
    }

    /** The page's type: a "payment" page hands its pay links to its owner. */
    public void setPageType(String type) {
        client.setPageType(type);
    }

    public void loadPage(String url) {
        errorPage.setVisibility(GONE);
        webView.setVisibility(VISIBLE);
        webView.loadUrl(url);
    }

    /** Shows the back bar while the page has history to go back to. */
    public void refreshNavigation() {
        backBar.setVisibility(webView.canGoBack() ? VISIBLE : GONE);
    }

    /** false while the page answers the back key itself (it gets the sys:back event). */
    public void setAnswerKeyBack(boolean answerKeyBack) {
        this.answerKeyBack = answerKeyBack;
    }

    public void setCurrentUrl(String url) {
        currentUrl = url;
    }

    public void showErrorPage() {
        webView.setVisibility(GONE);
        errorPage.setVisibility(VISIBLE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (!answerKeyBack || webView.canGoBack())) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (!answerKeyBack) {
                    client.sendSysEvent(webView, "back");
                } else {
                    webView.goBack();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
