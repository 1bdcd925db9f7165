/*
 * Gives a plain AlertDialog.Builder for the context, leaving the title, the buttons and show() to
 * the caller.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Makes the SDK's alert dialogs.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    public static AlertDialog.Builder create(Context context) {
        return new AlertDialog.Builder(context);
    }
}
