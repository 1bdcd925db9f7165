package app.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared background executor.
 */
public final class AppUtils2 {
    private static volatile ExecutorService executor;
    /** The account types a stored sign-in may sign in again with (see LoginView.tryAutoLogin). */
    public static final List<String> accountTypes = new CopyOnWriteArrayList<>(Arrays.asList("MI", "QQ", "WX"));

    private AppUtils2() {
    }

    /** A new executor for a caller that owns its own (such as ImageLoader). */
    public static ExecutorService createExecutor() {
        return Executors.newFixedThreadPool(3);
    }

    /** The shared executor, created on first use. */
    public static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (AppUtils2.class) {
                if (executor == null) {
                    executor = Executors.newCachedThreadPool();
                }
            }
        }
        return executor;
    }

    /** Whether this process is the one the user sees now (foreground importance). */
    public static boolean isForeground(Application application) {
        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
