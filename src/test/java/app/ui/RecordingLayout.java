/*
 * A BaseActivityLayout subclass for the UI tests that appends a short tag to the static events
 * list each time its host calls one of its hooks. Tests compare the whole list as one sequence,
 * and BaseActivityLayoutTest clears it before each test.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A test-only screen: records what its host tells it; takes the menu key; refuses back. */
public class RecordingLayout extends BaseActivityLayout {
    // static: the hooks run inside BaseActivityLayout's constructor, before instance fields exist
    public static final List<String> events = new ArrayList<>();

    public RecordingLayout(Context context, Intent intent) {
        super(context, intent);
    }

    @Override public void initTitle() { events.add("title"); }
    /**
     * Returns a plain TextView so the root layout gets a real content child after the title.
     */
    @Override public View createContentView() { events.add("content"); return new TextView(getContext()); }
    @Override public void onResumeView() { events.add("resume"); }
    @Override public void onDestroy() { events.add("destroy"); }
    @Override public void onConfigChanged(Configuration c) { events.add("config " + c.orientation); }
    @Override public void handleActivityResult(int req, int res, Intent data) { events.add("result " + req + " " + res); }
    @Override public boolean allowsBackNavigation() { return false; }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        events.add("key " + keyCode);
        // Every key is recorded before the answer, and only the menu key returns true.
        return keyCode == KeyEvent.KEYCODE_MENU;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The tag is added after the base class's own detach handling has run.
        super.onDetachedFromWindow();
        events.add("detached");
    }
}
