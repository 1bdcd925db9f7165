/*
 * Detects the soft keyboard showing or hiding by measuring the window's visible display frame on
 * each global layout of the activity's decor view, and reports the height change to a
 * KeyboardListener. addKeyboardListener builds an instance, whose constructor registers the layout
 * callback, then attaches the listener. The fields rootViewVisibleHeight and orientation hold the
 * last accepted height and orientation, and each check compares against them. A MSG_CHECK_KEYBOARD
 * message runs the same check. Each method first hands its call to ChangeDispatcher.dispatch with
 * sRedirector and skips its own body when the result is handled.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.login.log.Logger;
import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

public class SoftKeyBoardListener implements Handler.Callback {
    public static ChangeHolder sRedirector;
    private static final String TAG = "SoftKeyBoardListener";
    public static final int MSG_CHECK_KEYBOARD = 1000;
    private KeyboardListener listener;
    private View decorView;
    public int orientation;
    /**
     * Zero means nothing has been measured yet; the first check only records the height.
     */
    public int rootViewVisibleHeight;

    public interface KeyboardListener {
        void onKeyboardHide(int height);

        void onKeyboardShow(int height);
    }

    public SoftKeyBoardListener(Activity activity) {
        this.decorView = activity.getWindow().getDecorView();
        this.orientation = this.decorView.getContext().getResources().getConfiguration().orientation;
        // The view tree observer holds this method reference, so the instance keeps getting
        // layouts after addKeyboardListener drops its own reference.
        this.decorView.getViewTreeObserver().addOnGlobalLayoutListener(this::onGlobalLayout);
    }

    // A change of more than 300 px in the visible height counts as the keyboard showing or hiding.
    private void onKeyboardLayoutChanged() {
        if (!ChangeDispatcher.dispatch(new Object[0], this, sRedirector, false, 1250, new Class[0], Void.TYPE).handled) {
            int newOrientation = this.decorView.getContext().getResources().getConfiguration().orientation;
            Rect r = new Rect();
            this.decorView.getWindowVisibleDisplayFrame(r);
            int displayHeight = r.height();
            Logger.info(TAG, "onKeyboardLayoutChanged: start " + displayHeight + "  :  " + this.rootViewVisibleHeight);
            // The first measurement sets the baseline without notifying anyone.
            if (this.rootViewVisibleHeight == 0) {
                this.rootViewVisibleHeight = displayHeight;
                Logger.info(TAG, "rootViewVisibleHeight == 0, returned");
            } else if (this.rootViewVisibleHeight == displayHeight) {
                Logger.info(TAG, "视图显示高度没有变化, returned");
            } else if (this.rootViewVisibleHeight - displayHeight > 300) {
                // A rotation also changes the height a lot, so it only resets the baseline and
                // orientation and sends no event.
                if (newOrientation != this.orientation) {
                    this.orientation = newOrientation;
                    this.rootViewVisibleHeight = displayHeight;
                    Logger.info(TAG, "屏幕方向发生变化, returned");
                    return;
                }
                if (this.listener != null) {
                    Logger.info(TAG, "keyBoardShow");
                    this.listener.onKeyboardShow(this.rootViewVisibleHeight - displayHeight);
                }
                this.orientation = newOrientation;
                this.rootViewVisibleHeight = displayHeight;
            } else if (displayHeight - this.rootViewVisibleHeight <= 300) {
            } else {
                // Growth of more than 300 px means the keyboard hid; for example, 1100 to 1900
                // reports onKeyboardHide(800).
                if (newOrientation != this.orientation) {
                    this.orientation = newOrientation;
                    this.rootViewVisibleHeight = displayHeight;
                    Logger.info(TAG, "屏幕方向发生变化, returned");
                    return;
                }
                if (this.listener != null) {
                    Logger.info(TAG, "keyBoardHide");
                    this.listener.onKeyboardHide(displayHeight - this.rootViewVisibleHeight);
                }
                this.orientation = newOrientation;
                this.rootViewVisibleHeight = displayHeight;
            }
        }
    }

    public static void addKeyboardListener(Activity activity, KeyboardListener listener) {
        if (!ChangeDispatcher.dispatch(new Object[]{activity, listener}, null, sRedirector, true, 1251, new Class[]{Activity.class, KeyboardListener.class}, Void.TYPE).handled) {
            // The listener is set after registration, so a layout before that line only moves the
            // baseline.
            new SoftKeyBoardListener(activity).setListener(listener);
        }
    }

    private void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    private void onGlobalLayout() {
        if (!ChangeDispatcher.dispatch(new Object[0], this, sRedirector, false, 1253, new Class[0], Void.TYPE).handled) {
            onKeyboardLayoutChanged();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{message}, this, sRedirector, false, 1252, new Class[]{Message.class}, Boolean.TYPE);
        if (dispatchResult.handled) {
            return ((Boolean) dispatchResult.result).booleanValue();
        }
        // Any other message returns false, and so does a keyboard check.
        if (message == null || message.what != MSG_CHECK_KEYBOARD) {
            return false;
        }
        onKeyboardLayoutChanged();
        return false;
    }
}
