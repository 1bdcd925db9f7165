/*
 * Reports, through SDKConnection, when an activity of the app resumes or pauses. register hooks an
 * ActivityLifecycleCallbacks into the Application once. onActivityResumed and onActivityPaused
 * pass the activity's package and class name to notifyForeground with true or false, and
 * notifyForeground calls reportForegroundChange, which runs the report on the AppUtils executor.
 * The application field set by register is the only state these steps share, and it is read back
 * through getApplication. Most methods first offer their call to ChangeDispatcher.dispatch, and
 * when the result is handled, its value replaces the method's own work.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.SDKConnection;

import app.login.AppContext;
import app.login.DeviceInfo;
import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

/**
 * 前台状态监听器
 */
public class ForegroundListenerManager {
    /**
     * Null until the first register call; it also acts as the guard that keeps the callbacks from
     * being registered twice.
     */
    private Application application;
    public static ChangeHolder changeHolder;
    private static final String TAG = "MiForegroundListenerManager";
    /**
     * Only resume and pause do any work; the other callbacks are empty.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        public static ChangeHolder changeHolder;
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }
        @Override
        public void onActivityStarted(Activity activity) {
        }
        @Override
        public void onActivityResumed(Activity activity) {
            DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{activity}, this, changeHolder, false, 1834, new Class[]{Activity.class}, Void.TYPE);
            if (dispatchResult.handled) {
                return;
            }
            // Called with the outer instance, so the report later reads the application that
            // register stored.
            ForegroundListenerManager.notifyForeground(ForegroundListenerManager.this, activity.getPackageName(), activity.getClass().getName(), true);
        }
        @Override
        public void onActivityPaused(Activity activity) {
            DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{activity}, this, changeHolder, false, 1835, new Class[]{Activity.class}, Void.TYPE);
            if (dispatchResult.handled) {
                return;
            }
            // Same report as in onActivityResumed, with visible set to false.
            ForegroundListenerManager.notifyForeground(ForegroundListenerManager.this, activity.getPackageName(), activity.getClass().getName(), false);
        }
        @Override
        public void onActivityStopped(Activity activity) {
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
    private ForegroundListenerManager() {
    }
    /**
     * INSTANCE is built when SingletonHolder is first initialized, on the first get call, and JVM
     * class initialization makes that happen once even across threads.
     */
    public static class SingletonHolder {
        public static ChangeHolder changeHolder;
        private static final ForegroundListenerManager INSTANCE = new ForegroundListenerManager();
        private SingletonHolder() {
        }
        public static ForegroundListenerManager get() {
            return INSTANCE;
        }
    }
    public static final ForegroundListenerManager getInstance() {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[0], null, changeHolder, true, 1830, new Class[0], ForegroundListenerManager.class);
        // A handled dispatch may return a different instance; otherwise the one kept by
        // SingletonHolder is returned.
        return dispatchResult.handled ? (ForegroundListenerManager) dispatchResult.value : SingletonHolder.get();
    }
    /**
     * Static bridge used by the lifecycle callbacks; the boolean is passed to dispatch boxed as a
     * Byte 1 or 0.
     */
    public static void notifyForeground(ForegroundListenerManager manager, String packageName, String componentName, boolean visible) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{manager, packageName, componentName, new Byte(visible ? (byte) 1 : (byte) 0)}, null, changeHolder, true, 1833, new Class[]{ForegroundListenerManager.class, String.class, String.class, Boolean.TYPE}, Void.TYPE);
        if (dispatchResult.handled) {
            return;
        }
        manager.reportForegroundChange(packageName, componentName, visible);
    }
    public void register(Context context) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{context}, this, changeHolder, false, 1831, new Class[]{Context.class}, Void.TYPE);
        if (dispatchResult.handled) {
            return;
        }
        // Once the application is stored, later calls are ignored, even with a different context.
        // The cast requires getApplicationContext to return the Application.
        if (application == null) {
            application = (Application) context.getApplicationContext();
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }
    /**
     * The work runs on the shared executor of AppUtils, so the lifecycle callback returns at once. Nothing is
     * reported while the device id is empty or the app is not in the foreground.
     */
    private void reportForegroundChange(final String pkgName, final String componentName, final boolean visible) {
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[]{pkgName, componentName, new Byte(visible ? (byte) 1 : (byte) 0)}, this, changeHolder, false, 1832, new Class[]{String.class, String.class, Boolean.TYPE}, Void.TYPE);
        if (dispatchResult.handled) {
            return;
        }
        AppUtils.getExecutor().submit(new Runnable() {
            public static ChangeHolder changeHolder;
            @SuppressLint({"LongLogTag"})
            public void run() {
                DispatchResult dispatchResult = ChangeDispatcher.dispatch(new Object[0], this, changeHolder, false, 1836, new Class[0], Void.TYPE);
                if (dispatchResult.handled) {
                    return;
                }
                if (TextUtils.isEmpty(DeviceInfo.deviceId)) {
                    return;
                }
                try {
                    // The foreground state is checked when the task runs, not when the lifecycle
                    // callback fired.
                    if (AppUtils.isForeground(ForegroundListenerManager.getApplication(ForegroundListenerManager.this))) {
                        // Logged in means the account has a session and that session has a
                        // non-null token; if either is missing, the value is false.
                        boolean loggedIn = (AppContext.getAccount().getSession() == null || AppContext.getAccount().getSession().getToken() == null) ? false : true;
                        Log.i(ForegroundListenerManager.TAG, "foregroundChange " + pkgName + ",=" + componentName + "," + visible + "," + loggedIn);
                        // getConnection is called with true on every report. Any Throwable from
                        // this call or from the checks above is caught and dropped, so a failed
                        // report is lost without a trace.
                        SDKConnection.getConnection(true).foregroundChange(pkgName, componentName, visible, loggedIn);
                    }
                } catch (Throwable th) {
                }
            }
        });
    }
    /**
     * Static accessor the Runnable uses to read the application set by register; returns null if
     * register was never called.
     */
    public static Application getApplication(ForegroundListenerManager manager) {
        return manager.application;
    }
}
