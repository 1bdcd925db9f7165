/*
 * Shows one SDK screen per activity: onCreate looks up the screen class in the static layouts map
 * by the Intent's "classKey" extra, builds it by reflection with this activity and the launching
 * Intent, and makes it the content view. After that, resume, destroy, configuration changes, keys
 * and activity results are passed on to that screen. When the key has no entry, onCreate logs it
 * and finishes with layout left null, so every later callback checks for null before forwarding.
 */
package com.xiaomi.gamecenter.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import app.login.log.Logger;
import app.ui.ActionTypes;
import app.ui.BaseActivityLayout;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import login.ui.LoginView;

/**
 * Hosts the SDK's screens: shows the BaseActivityLayout registered under the Intent's classKey,
 * built with that Intent, as a dialog when isDialog is set, and passes it this activity's events.
 */
public class MiActivity extends Activity {
    /** The SDK's screens by classKey; each has a (Context, Intent) constructor. */
    public static final Map<String, Class<? extends BaseActivityLayout>> layouts = new ConcurrentHashMap<>();
    /**
     * Null until onCreate has built a screen, and stays null when the classKey was unknown.
     */
    private BaseActivityLayout layout;

    static {
        // Registered in the static initializer, so the entry exists before any Intent is handled;
        // the map is public, so other screens can be added the same way.
        layouts.put(ActionTypes.accountEntry, LoginView.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.getBooleanExtra("isDialog", false)) {
            // The theme has to be set before super.onCreate builds the window; set afterwards, the
            // dialog style would not take effect.
            setTheme(android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        String classKey = intent.getStringExtra("classKey");
        Class<? extends BaseActivityLayout> layoutClass = layouts.get(classKey);
        if (layoutClass == null) {
            Logger.error(Logger.tag, "MiActivity: no screen for " + classKey);
            finish();
            return;
        }
        try {
            // getConstructor finds only a public constructor taking exactly (Context, Intent); a
            // screen without one, or whose constructor throws, fails here and is rethrown
            // unchecked, so onCreate crashes instead of showing a blank activity.
            layout = layoutClass.getConstructor(Context.class, Intent.class).newInstance(this, intent);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (layout != null) {
            layout.onResumeView();
        }
    }

    @Override
    protected void onDestroy() {
        if (layout != null) {
            // The screen is torn down before the activity's own onDestroy runs.
            layout.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (layout != null) {
            layout.onConfigChanged(newConfig);
        }
    }

    /** The screen takes a key first; back then closes the screen only if it allows it. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (layout != null) {
            if (layout.onKeyDown(keyCode, event)) {
                return true;
            }
            // Swallowing back here keeps super.onKeyDown from finishing the activity while the
            // screen forbids leaving.
            if (keyCode == KeyEvent.KEYCODE_BACK && !layout.allowsBackNavigation()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (layout != null) {
            // The result is handed to the screen after the activity has handled it.
            layout.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
