/*
 * Lets subclasses receive a code and a message on Android's main thread. postResult posts a
 * Runnable to the main Looper, and that Runnable later calls onResult with the captured values.
 * Both postResult and the Runnable check ChangeDispatcher first.
 */
package app.data;

import android.os.Handler;
import android.os.Looper;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;

public abstract class ResultCallback {
    // Passed to ChangeDispatcher, which may handle a call in place of the method body.
    public static ChangeHolder changeHolder;

    public abstract void onResult(int code, String message);

    public void postResult(final int code, final String message) {
        if (ChangeDispatcher.dispatch(new Object[]{new Integer(code), message}, this, changeHolder, false, 658,
                new Class[]{int.class, String.class}, void.class).supported) {
            return;
        }
        // onResult runs after postResult has returned, not inline, even when postResult is called
        // on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public static ChangeHolder changeHolder;

            @Override
            public void run() {
                if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 659, new Class[0],
                        void.class).supported) {
                    return;
                }
                ResultCallback.this.onResult(code, message);
            }
        });
    }
}
