/*
 * Factory methods for ProgressDialog, arranged as a chain in which each shorter overload fills in
 * one default and calls the next. createSimpleProgressDialog passes indeterminate false;
 * createIndeterminateProgressDialog passes cancelable false; createCancelableProgressDialog passes
 * a null cancel listener to createAndShowProgressDialog, which builds, configures and shows the
 * dialog. Each step first offers its call to ChangeDispatcher through patchInfo, so a handled
 * dispatch at any step returns its value and skips the rest of the chain. createProgressDialog
 * stands apart and returns a dialog that is neither configured nor shown.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

public class ProgressDialogs {
    // Patch hook: when a dispatch is handled, its result replaces the method's own work.
    public static ChangeHolder patchInfo;

    /**
     * From API 21 on, the dialog uses the Material light dialog theme; older versions get the
     * default theme.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[]{context}, null, patchInfo, true, 1176, new Class[]{Context.class}, ProgressDialog.class);
        if (dispatch.handled) {
            return (ProgressDialog) dispatch.value;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new ProgressDialog(context, android.R.style.Theme_Material_Light_Dialog) : new ProgressDialog(context);
    }

    public static ProgressDialog createSimpleProgressDialog(Context context, CharSequence title, CharSequence message) {
        DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[]{context, title, message}, null, patchInfo, true, 1177, new Class[]{Context.class, CharSequence.class, CharSequence.class}, ProgressDialog.class);
        if (dispatch.handled) {
            return (ProgressDialog) dispatch.value;
        }
        // Simple dialogs end up determinate and not cancelable, because the chain fills in false
        // for both.
        return createIndeterminateProgressDialog(context, title, message, false);
    }

    public static ProgressDialog createIndeterminateProgressDialog(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{context, title, message, Byte.valueOf(indeterminate ? (byte) 1 : 0)}, null, patchInfo, true, 1178, new Class[]{Context.class, CharSequence.class, CharSequence.class, Boolean.TYPE}, ProgressDialog.class);
        if (result.handled) {
            return (ProgressDialog) result.value;
        }
        return createCancelableProgressDialog(context, title, message, indeterminate, false);
    }

    public static ProgressDialog createCancelableProgressDialog(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
        Object[] args = new Object[5];
        args[0] = context;
        args[1] = title;
        args[2] = message;
        args[3] = Byte.valueOf(indeterminate ? (byte) 1 : (byte) 0);
        args[4] = Byte.valueOf(cancelable ? (byte) 1 : (byte) 0);
        DispatchResult result = ChangeDispatcher.dispatch(args, null, patchInfo, true, 1179, new Class[]{Context.class, CharSequence.class, CharSequence.class, Boolean.TYPE, Boolean.TYPE}, ProgressDialog.class);
        if (result.handled) {
            return (ProgressDialog) result.value;
        }
        return createAndShowProgressDialog(context, title, message, indeterminate, cancelable, null);
    }

    public static ProgressDialog createAndShowProgressDialog(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        Object[] args = new Object[6];
        args[0] = context;
        args[1] = title;
        args[2] = message;
        args[3] = Byte.valueOf(indeterminate ? (byte) 1 : (byte) 0);
        args[4] = Byte.valueOf(cancelable ? (byte) 1 : (byte) 0);
        args[5] = onCancelListener;
        DispatchResult result = ChangeDispatcher.dispatch(args, null, patchInfo, true, 1180, new Class[]{Context.class, CharSequence.class, CharSequence.class, Boolean.TYPE, Boolean.TYPE, DialogInterface.OnCancelListener.class}, ProgressDialog.class);
        if (result.handled) {
            return (ProgressDialog) result.value;
        }
        // The same theme choice as createProgressDialog, by API level.
        ProgressDialog progressDialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new ProgressDialog(context, android.R.style.Theme_Material_Light_Dialog) : new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(indeterminate);
        progressDialog.setCancelable(cancelable);
        // A null listener, as the shorter overloads pass, just means no cancel callback.
        progressDialog.setOnCancelListener(onCancelListener);
        // The dialog is shown before it is returned, so callers only need to dismiss it. With
        // cancelable false, the back key does not cancel it.
        progressDialog.show();
        return progressDialog;
    }
}
