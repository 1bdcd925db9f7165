/*
 * Builders for color and drawable selectors that switch between a normal and a highlighted look
 * depending on the view's state. Each method lists state sets in order, and the framework uses the
 * first set the view's current state matches. The empty set matches every state, so it comes last
 * in each method as the fallback. Every method first offers its call to ChangeDispatcher through
 * patchInfo and returns the dispatched value when the call is handled.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

public class StateDrawables {
    // Patch hook: when a dispatch is handled, its result replaces the method's own work.
    public static ChangeHolder patchInfo;

    /**
     * activeColor applies when the view is pressed, focused or selected, and normalColor
     * otherwise. For example, a focused but unpressed view still gets activeColor.
     */
    public static ColorStateList createColorStateList(int activeColor, int normalColor) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{Integer.valueOf(activeColor), Integer.valueOf(normalColor)}, null, patchInfo, true, 1185, new Class[]{Integer.TYPE, Integer.TYPE}, ColorStateList.class);
        if (result.handled) {
            return (ColorStateList) result.value;
        }
        return new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_focused}, new int[]{android.R.attr.state_selected}, new int[0]}, new int[]{activeColor, activeColor, activeColor, normalColor});
    }

    /**
     * Pressed or focused views show pressedDrawable, and all others show normalDrawable. The same
     * drawable object is registered for several states.
     */
    public static StateListDrawable createPressedStateDrawable(Drawable normalDrawable, Drawable pressedDrawable) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{normalDrawable, pressedDrawable}, null, patchInfo, true, 1181, new Class[]{Drawable.class, Drawable.class}, StateListDrawable.class);
        if (result.handled) {
            return (StateListDrawable) result.value;
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_window_focused}, pressedDrawable);
        // Added last because an empty state set matches any state and would hide any entries after
        // it.
        stateListDrawable.addState(new int[0], normalDrawable);
        return stateListDrawable;
    }

    /**
     * Every highlighted entry also requires state_enabled, so a disabled view skips them all and
     * falls through to disabledDrawable. A pressed but disabled button shows disabledDrawable,
     * while an enabled idle one shows normalDrawable.
     */
    public static StateListDrawable createButtonStateDrawable(Drawable normalDrawable, Drawable pressedDrawable, Drawable disabledDrawable) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{normalDrawable, pressedDrawable, disabledDrawable}, null, patchInfo, true, 1182, new Class[]{Drawable.class, Drawable.class, Drawable.class}, StateListDrawable.class);
        if (result.handled) {
            return (StateListDrawable) result.value;
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_window_focused, android.R.attr.state_enabled}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        stateListDrawable.addState(new int[0], disabledDrawable);
        return stateListDrawable;
    }

    /**
     * Like createPressedStateDrawable, except that a checked view also shows pressedDrawable.
     */
    public static StateListDrawable createCheckedStateDrawable(Drawable normalDrawable, Drawable pressedDrawable) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{normalDrawable, pressedDrawable}, null, patchInfo, true, 1183, new Class[]{Drawable.class, Drawable.class}, StateListDrawable.class);
        if (result.handled) {
            return (StateListDrawable) result.value;
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_window_focused}, pressedDrawable);
        // The checked entry sits before the empty fallback, so a checked view that is neither
        // pressed nor focused still gets pressedDrawable.
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, pressedDrawable);
        stateListDrawable.addState(new int[0], normalDrawable);
        return stateListDrawable;
    }

    /**
     * Selected, pressed or focused views show pressedDrawable; all others show normalDrawable.
     */
    public static StateListDrawable createSelectedStateDrawable(Drawable normalDrawable, Drawable pressedDrawable) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{normalDrawable, pressedDrawable}, null, patchInfo, true, 1184, new Class[]{Drawable.class, Drawable.class}, StateListDrawable.class);
        if (result.handled) {
            return (StateListDrawable) result.value;
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
        stateListDrawable.addState(new int[0], normalDrawable);
        return stateListDrawable;
    }
}
