package app.util;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

/**
 * A utility class to prevent rapid successive calls, useful for UI elements
 * like buttons to avoid multiple clicks within a short time frame.
 */
public class ClickDebouncer {

    private static long lastCallTime = 0L;

    /**
     * Checks if the current call is made within a specified debounce time.
     *
     * @return true if the call is made rapidly (within 1 second), false otherwise.
     */
    public static boolean isRapidCall() {
        Object[] objArr = new Object[0];
        ChangeHolder covariant = dispatchHook;
        DispatchResult new_invoke = ChangeDispatcher.dispatch(objArr, null, covariant, true, 1705,
          new Class[0], Boolean.TYPE);
        if (new_invoke.handled) {
            return (Boolean) new_invoke.result;
        }

        long currentTime = System.currentTimeMillis();
        // Returns true for calls under 1000 ms after the last accepted call. Such calls do not
        // move lastCallTime, so the window is measured from the accepted call. Example: accepted
        // at 1000, so 1500 is rapid and 2100 is accepted. A zero or negative difference counts as
        // accepted.
        if (currentTime - lastCallTime > 0 && currentTime - lastCallTime < 1000) {
            return true;
        } else {
            lastCallTime = currentTime;
            return false;
        }
    }

    public static ChangeHolder dispatchHook;
}
