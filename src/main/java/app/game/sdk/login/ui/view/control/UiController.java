/*
 * Keeps at most one badge showing the player's level and VIP level on the decor view of the game's
 * login activity. Each public method posts its work to the main looper, so floatView is only
 * touched on the main thread and callers may use any thread. showFloatWindow builds the badge and
 * fills it, hideFloatWindow takes it down, and refresh redraws it from the snapshot that
 * AccountStore holds at the time the post runs.
 */
package app.game.sdk.login.ui.view.control;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.game.sdk.login.model.AccountSnapshot;
import app.game.sdk.login.ui.view.state.AccountStore;
import app.login.AppContext;

/**
 * The SDK's float window over the game's login activity: a badge with the player's level and VIP
 * level. Calls from any thread; the window changes on the main thread.
 */
public class UiController {
    private static final UiController instance = new UiController();
    private final Handler main = new Handler(Looper.getMainLooper());
    private TextView floatView;

    public static UiController getInstance() {
        return instance;
    }

    public void showFloatWindow() {
        main.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = AppContext.loginActivity;
                // Nothing to do without a login activity, or when the badge already sits on that
                // same activity, so repeated calls never stack badges.
                if (activity == null || (floatView != null && floatView.getContext() == activity)) {
                    return;
                }
                // A badge left on an earlier activity is detached before the new one is made.
                remove();
                floatView = new TextView(activity);
                floatView.setBackgroundColor(0xCC1E88E5);
                floatView.setTextColor(Color.WHITE);
                // Sizes here are in pixels, not density-independent units.
                floatView.setMinWidth(96);
                floatView.setMinHeight(96);
                ((ViewGroup) activity.getWindow().getDecorView()).addView(floatView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.END | Gravity.CENTER_VERTICAL));
                // Fills the new badge at once, so it does not stay blank until the next refresh.
                show(AccountStore.getInstance().getAccountSnapshot());
            }
        });
    }

    public void hideFloatWindow() {
        main.post(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        });
    }

    private void remove() {
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        // Cleared even when the view was never attached, which lets show() treat null as "no badge
        // up".
        floatView = null;
    }

    /** Shows the stored snapshot on the float window, when it is up. */
    public void refresh() {
        main.post(new Runnable() {
            @Override
            public void run() {
                show(AccountStore.getInstance().getAccountSnapshot());
            }
        });
    }

    private void show(AccountSnapshot snapshot) {
        if (floatView == null) {
            return;
        }
        // Worked text: level 12 with VIP 0 gives "Lv12"; level 12 with VIP 3 gives "Lv12 VIP3"; no
        // level with VIP 3 gives " VIP3" with a leading space; a null snapshot gives an empty
        // badge.
        String text = "";
        if (snapshot != null && snapshot.getUserLevelInfo() != null) {
            text = "Lv" + snapshot.getUserLevelInfo().getLevel();
        }
        if (snapshot != null && snapshot.getMemberInfo() != null && snapshot.getMemberInfo().getVipLevel() > 0) {
            text += " VIP" + snapshot.getMemberInfo().getVipLevel();
        }
        floatView.setText(text);
    }
}
