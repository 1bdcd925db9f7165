/*
 * Reads and writes key-value settings in two SharedPreferences files: general values in
 * "pref_sdk", opened from the caller's Context, and update info in "pref_update_info", opened from
 * AppContext.getAppContext(). Every public method first passes its arguments, their types and its
 * return type to ChangeDispatcher.dispatch. When the returned DispatchResult is handled, its
 * result is used and the method's own body is skipped. Reads of "pref_sdk" run on the caller's
 * thread, while putLong and putString hand their writes to AppUtils.getExecutor(), so a read right
 * after a put can miss the new value.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.login.AppContext;
import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

public class PrefsCache {
    // Set by the hot-patch loader; when present, calls may be redirected to a patch.
    public static ChangeHolder changeHolder;
    public static final String UPDATE_INFO_CACHE_NAME = "update_info_cache";
    public static final String UPDATE_INFO_PREFS_NAME = "pref_update_info";
    private static final String PREF_SDK_NAME = "pref_sdk";

    /**
     * Adds no null handling of its own: unless getSdkPrefs's dispatch is handled, a null context
     * reaches context.getSharedPreferences there and throws NullPointerException.
     */
    public static SharedPreferences getPrefs(Context context) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{context}, null, changeHolder, true, 1919,
                new Class[]{Context.class}, SharedPreferences.class);
        if (result.handled) {
            return (SharedPreferences) result.result;
        }
        return getSdkPrefs(context);
    }

    public static String getString(Context context, String str) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{context, str}, null, changeHolder, true, 1912,
                new Class[]{Context.class, String.class}, String.class);
        if (result.handled) {
            return (String) result.result;
        }
        // A null context or empty key yields "" without touching storage, and a missing key yields
        // the same "", so callers cannot tell an unset key from one stored as empty.
        return (context == null || TextUtils.isEmpty(str)) ? "" : getSdkPrefs(context).getString(str, "");
    }

    public static String getUpdateInfo(String str) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{str}, null, changeHolder, true, 1916,
                new Class[]{String.class}, String.class);
        if (result.handled) {
            return (String) result.result;
        }
        // Unlike getString, a missing key returns null here.
        return AppContext.getAppContext()
                .getSharedPreferences(UPDATE_INFO_PREFS_NAME, Context.MODE_PRIVATE).getString(str, null);
    }

    public static void clearUpdateInfo() {
        if (ChangeDispatcher.dispatch(new Object[0], null, changeHolder, true, 1917, new Class[0],
                void.class).handled) {
            return;
        }
        // apply() empties every key of the update-info file in memory at once and writes to disk
        // in the background; keys in "pref_sdk" are untouched.
        AppContext.getAppContext()
                .getSharedPreferences(UPDATE_INFO_PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * The write is asynchronous. A getLong right after this call may still see the old value. A
     * null context or empty key is silently ignored.
     */
    public static void putLong(final Context context, final String str, final long j) {
        if (ChangeDispatcher.dispatch(new Object[]{context, str, new Long(j)}, null, changeHolder, true, 1913,
                new Class[]{Context.class, String.class, long.class}, void.class).handled) {
            return;
        }
        // Checking before submitting means an invalid call never queues a task at all.
        if(context!=null&&!TextUtils.isEmpty(str)){
            AppUtils.getExecutor().submit(new Runnable() {
                public static ChangeHolder changeHolder;

                @Override
                public void run() {
                    // The Runnable runs its own dispatch check with itself as the receiver and
                    // false as the flag, so the background write can be taken over apart from the
                    // outer call.
                    if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 1921, new Class[0],
                            void.class).handled) {
                        return;
                    }
                    // Goes through getPrefs rather than getSdkPrefs, so a handled dispatch in
                    // getPrefs also changes which preferences the value lands in.
                    SharedPreferences.Editor edit = PrefsCache.getPrefs(context).edit();
                    edit.putLong(str, j);
                    // commit() writes synchronously, which blocks only the executor thread, and
                    // its boolean result is dropped.
                    edit.commit();
                }
            });
        }

    }

    public static void putString(final Context context, final String str, final String str2) {
        if (ChangeDispatcher.dispatch(new Object[]{context, str, str2}, null, changeHolder, true, 1911,
                new Class[]{Context.class, String.class, String.class}, void.class).handled) {
            return;
        }
        // As in putLong, a null context or empty key drops the write silently; a null str2 is
        // passed on unchanged, which SharedPreferences treats as removing the key.
        if(context!=null&&!TextUtils.isEmpty(str)){
            AppUtils.getExecutor().submit(new Runnable() {
                public static ChangeHolder changeHolder;

                @Override
                public void run() {
                    if (ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 1920, new Class[0],
                            void.class).handled) {
                        return;
                    }
                    // Same write path as putLong: getPrefs, then a synchronous commit() on the
                    // executor thread.
                    SharedPreferences.Editor edit = PrefsCache.getPrefs(context).edit();
                    edit.putString(str, str2);
                    edit.commit();
                }
            });
        }
     
    }

    /**
     * No null or empty checks here, and AppContext.getAppContext() must already hold a context;
     * apply() makes the value visible to getUpdateInfo in this process at once while the disk
     * write finishes in the background.
     */
    public static void saveUpdateInfo(String str, String str2) {
        if (ChangeDispatcher.dispatch(new Object[]{str, str2}, null, changeHolder, true, 1918,
                new Class[]{String.class, String.class}, void.class).handled) {
            return;
        }
        SharedPreferences.Editor edit = AppContext.getAppContext()
                .getSharedPreferences(UPDATE_INFO_PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putString(str, str2);
        edit.apply();
    }

    public static long getLong(Context context, String str) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{context, str}, null, changeHolder, true, 1914,
                new Class[]{Context.class, String.class}, long.class);
        if (result.handled) {
            return (Long) result.result;
        }
        // As with getString, 0 stands for a null context, an empty key and a missing key alike; a
        // key that holds a non-long value makes getLong throw ClassCastException.
        return (context == null || TextUtils.isEmpty(str)) ? 0 : getSdkPrefs(context).getLong(str, 0);
    }

    private static SharedPreferences getSdkPrefs(Context context) {
        DispatchResult result = ChangeDispatcher.dispatch(new Object[]{context}, null, changeHolder, true, 1915,
                new Class[]{Context.class}, SharedPreferences.class);
        if (result.handled) {
            return (SharedPreferences) result.result;
        }
        // MODE_MULTI_PROCESS asks Android to reload the file when another process may have changed
        // it; the instance returned here is what getPrefs, getString and getLong use when their
        // dispatch is not handled.
        return context.getSharedPreferences(PREF_SDK_NAME, Context.MODE_MULTI_PROCESS);
    }
}
