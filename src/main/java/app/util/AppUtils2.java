package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared background executor.
 */
public final class AppUtils2 {
    private static volatile ExecutorService executor;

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
}
