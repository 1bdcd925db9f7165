/*
 * Static helpers used across the SDK: hex digests of bytes and text, bitmap decoding from files, a
 * dynamic proxy that runs interface calls on the main thread and can log them, a permission prompt
 * that leads to the app's settings page, time and emptiness checks, executors and a foreground
 * check. Most methods first pack their arguments and offer them to ChangeDispatcher with the
 * dispatcher hook. When the returned result is marked supported, its value is returned and the
 * body is skipped. md5Text feeds md5, decodeImage feeds decodeFile, and createProxy feeds
 * createLoggingProxy, while getExecutor shares one lazily built pool through the volatile field.
 */
package app.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import app.login.AppContext;
import app.login.log.Logger;
import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;
import app.login.report.ReportSender;
import app.ui.DialogFactory;

import com.xiaomi.gamecenter.sdk.log.CallLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppUtils {
    // Hook through which a patch can take over the static methods of this class.
    public static ChangeHolder dispatcher;
    private static final String TAG = "Utils";
    /**
     * Set once, under the class lock, by getExecutor; volatile so a thread that reads it as
     * non-null also sees the fully built pool.
     */
    private static volatile ExecutorService executor;
    /** The account types a stored sign-in may sign in again with (see LoginView.tryAutoLogin). */
    public static final List<String> accountTypes = new CopyOnWriteArrayList<>(Arrays.asList("MI", "QQ", "WX"));

    /**
     * Private so the class is used only through its static members.
     */
    private AppUtils() {
    }

    /**
     * Returns the full printed stack trace, causes included, exactly as printStackTrace writes it;
     * a null throwable gives an empty string instead of an exception.
     */
    public static String stackTraceToString(Throwable throwable) {
        StringWriter writer;
        Object[] args = new Object[]{throwable};
        // If the hook reports the call supported, its result replaces the body below; every
        // dispatching method in this class follows this shape with its own number and signature.
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, null, AppUtils.dispatcher, true, 1945, new Class[]{Throwable.class}, String.class);
        if (dispatchResult.supported) return (String) dispatchResult.result;
        if (throwable == null) {
            return "";
        }
        writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Hashes data with MD5 and returns 32 lowercase hex digits; any exception is swallowed and
     * gives an empty string.
     */
    public static String md5(byte[] data) {
        Object[] args = new Object[]{data};
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, null, AppUtils.dispatcher, true, 1941, new Class[]{byte[].class}, String.class);
        if (dispatchResult.supported) return (String) dispatchResult.result;
        try {
            MessageDigest messageDigest;
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            // BigInteger with signum 1 reads the digest as unsigned, and the %032X width restores
            // leading zeros it drops: a digest starting with byte 0x0a would otherwise print only
            // 31 digits. The upper-case output is then lowered.
            return String.format("%1$032X", new BigInteger(1, messageDigest.digest())).toLowerCase();
        } catch(Exception exception) {

        }
        return "";
    }

    public static String sha1(byte[] data) {
        Object[] args = new Object[]{data};
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, null, AppUtils.dispatcher, true, 1942, new Class[]{byte[].class}, String.class);
        if (dispatchResult.supported) return (String) dispatchResult.result;
        try {
            MessageDigest messageDigest;
            messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(data);
            // Same scheme as md5, padded to 40 digits for the 20-byte SHA-1 digest.
            return String.format("%1$040X", new BigInteger(1, messageDigest.digest())).toLowerCase();
        } catch(Exception exception) {
            return "";
        }
    }

    public static String sha256(byte[] data) {
        Object[] args = new Object[]{data};
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, null, AppUtils.dispatcher, true, 1943, new Class[]{byte[].class}, String.class);
        if (dispatchResult.supported) return (String) dispatchResult.result;
        try {
            MessageDigest messageDigest;
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(data);
            // Padded to 64 digits for the 32-byte SHA-256 digest.
            return String.format("%1$064X", new BigInteger(1, messageDigest.digest())).toLowerCase();
        } catch(Exception exception) {
            return "";
        }
    }

    public static String md5Text(String text) {
        Object[] args = new Object[]{text};
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, null, AppUtils.dispatcher, true, 1944, new Class[]{String.class}, String.class);
        if (dispatchResult.supported) return (String) dispatchResult.result;
        // null is hashed as the empty string; getBytes uses the platform default charset, so the
        // digest of non-ASCII text depends on it.
        text = text == null ? "" : text;
        return AppUtils.md5(text.getBytes());
    }

    /**
     * Decodes the whole file with purgeable, input-shareable options and no reused bitmap; returns
     * null when decoding fails or memory runs out, logging either case, so callers must handle
     * null.
     */
    public static Bitmap decodeImage(File file) {
        Object[] args = new Object[]{file};
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, null, AppUtils.dispatcher, true, 1946, new Class[]{File.class}, Bitmap.class);
        if (dispatchResult.supported) return (Bitmap) dispatchResult.result;
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inBitmap = null;
        try {
            bitmap = AppUtils.decodeFile(file.getAbsolutePath(), options);
            if (bitmap == null) {
                Logger.error(TAG, "image  " + file
                        .getAbsolutePath() + " decode to bitmap failed");
            }
            return bitmap;
        } catch (OutOfMemoryError outOfMemoryError) {
            Logger.error(TAG, "tryDecodeImage causes OutOfMemoryError - " + outOfMemoryError.toString());
            // Requests a collection after the failed allocation before giving up with null.
            System.gc();
            return null;
        }
    }

    /**
     * Any exception while opening or decoding is logged and leaves the result null; the file
     * stream is closed in finally, with close errors ignored.
     */
    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        Object[] args = new Object[]{path, options};
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, null, AppUtils.dispatcher, true, 1947, new Class[]{String.class, BitmapFactory.Options.class}, Bitmap.class);
        if (dispatchResult.supported) return (Bitmap) dispatchResult.result;
        FileInputStream fileInputStream = null;
        Bitmap bitmap = null;
        try {
            fileInputStream = new FileInputStream(path);
            // A 16 KB buffer wraps the raw file stream; no padding rect is requested.
            bitmap = BitmapFactory.decodeStream(new BufferedInputStream(fileInputStream, 16384), null, options);
        } catch (Exception exception) {
            Logger.error(TAG, "decode file failed: " + path);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException iOException) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Same proxy with no tag, so neither creation nor calls are logged.
     */
    public static <T> T createProxy(final T realObj) {
        Object[] args = new Object[]{realObj};
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, null, AppUtils.dispatcher, true, 1951, new Class[]{Object.class}, Object.class);
        if (dispatchResult.supported) return (T) dispatchResult.result;
        return AppUtils.createLoggingProxy(realObj, null);
    }

    /**
     * Wraps target in a java.lang.reflect.Proxy over the interfaces its class declares directly,
     * so the result can be cast only to those; a null target gives null.
     */
    public static <T> T createLoggingProxy(final T target, final String loggingTag) {
        Object[] args = new Object[]{target, loggingTag};
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, null, AppUtils.dispatcher, true, 1952, new Class[]{Object.class, String.class}, Object.class);
        if (dispatchResult.supported) return (T) dispatchResult.result;

        if (target == null) {
            return null;
        }
        // With a tag, the current session id is passed to ReportSender and recorded with the
        // user's uid once, at creation time.
        if (!TextUtils.isEmpty(loggingTag)) {
            String sessionId = ReportManager.getSessionId();
            ReportSender.updateSession(sessionId);
            CallLog.getInstance().logProxyCreated(AppContext.userManager.getUid(), loggingTag, sessionId);
        }
        return (T) Proxy.newProxyInstance(target.getClass().getClassLoader(),
                target.getClass().getInterfaces(),
                new InvocationHandler() {
                    // Hook for this handler's own invoke; its dispatch passes this instance and
                    // false instead of null and true.
                    public static ChangeHolder dispatcher;

                    @Override
                    public Object invoke(Object proxy, final Method method, final Object[] methodArgs) throws Throwable {

                        Object[] args = new Object[]{proxy, method, methodArgs};
                        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, this, dispatcher, false, 1954, new Class[]{Object.class, Method.class, Object[].class}, Object.class);
                        if (dispatchResult.supported)
                            return dispatchResult.result;

                        // Each call through the proxy is logged under the tag before it runs.
                        if (!TextUtils.isEmpty(loggingTag)) {
                            CallLog.getInstance().logCall(AppContext.userManager.getUid(), loggingTag);
                        }
                        // On the main thread the target runs synchronously and its return value is
                        // passed back to the caller.
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            return method.invoke(target, methodArgs);
                        }
                        // Off the main thread the call is posted to the main thread and null is returned.
                        AppContext.mainHandler.post(new Runnable() {
                            public static ChangeHolder dispatcher;

                            @Override
                            public void run() {
                                Object[] args = new Object[0];
                                if (ChangeDispatcher.dispatch(args, this, dispatcher, false, 1955, new Class[0], Void.TYPE).supported) return;
                                try {
                                    method.invoke(target, methodArgs);
                                } catch (Exception exception) {
                                    // A failure inside the posted call is rethrown as a
                                    // RuntimeException on the main thread, not to the original
                                    // caller.
                                    throw new RuntimeException(exception);
                                }
                            }
                        });
                        return null;
                    }
                });
    }

    /**
     * Sends the user to this app's details page in system settings; showDialog chooses between a
     * non-cancelable dialog whose positive button does it and a long toast followed by opening it
     * at once. Both branches show the same message text.
     */
    public static void showPermissionDialog(final Context context, boolean showDialog) {
        // The boolean is boxed as a Byte of 1 or 0 for the dispatcher, while the declared
        // parameter type stays boolean.
        Object[] args = new Object[]{context, new Byte(showDialog ? (byte)1 : 0)};
        if (ChangeDispatcher.dispatch(args, null, AppUtils.dispatcher, true, 1950, new Class[]{Context.class, Boolean.TYPE}, Void.TYPE).supported) return;
        if (showDialog) {
            DialogFactory.create(context).setTitle("\u6743\u9650\u672a\u6388\u4e88").setMessage("\u4e3a\u4e86\u8d26\u53f7\u98ce\u9669\u63a7\u5236\u8bf7\u5728-\u5e94\u7528\u8bbe\u7f6e-\u6743\u9650-\u4e2d\uff0c\u5141\u8bb8APP\u4f7f\u7528\u83b7\u53d6\u624b\u673a\u4fe1\u606f\u3001\u8bbf\u95ee\u624b\u673a\u8d26\u6237\u4ee5\u53ca\u8bfb\u5199\u624b\u673a\u5b58\u50a8\u6743\u9650").setPositiveButton("\u7acb\u5373\u5f00\u542f", new DialogInterface.OnClickListener() {
                public static ChangeHolder dispatcher;

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Object[] args = new Object[]{dialog, new Integer(which)};
                    if (ChangeDispatcher.dispatch(args, this, dispatcher, false, 1953, new Class[]{DialogInterface.class, Integer.TYPE}, Void.TYPE).supported) return;
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package URI carrying this context's package name selects the app's own
                    // details page.
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    context.startActivity(intent);
                }
            }).setCancelable(false).show();
            return;
        } else {
            // Settings open right away, without waiting for the user.
            Toast.makeText(context, "\u4e3a\u4e86\u8d26\u53f7\u98ce\u9669\u63a7\u5236\u8bf7\u5728-\u5e94\u7528\u8bbe\u7f6e-\u6743\u9650-\u4e2d\uff0c\u5141\u8bb8APP\u4f7f\u7528\u83b7\u53d6\u624b\u673a\u4fe1\u606f\u3001\u8bbf\u95ee\u624b\u673a\u8d26\u6237\u4ee5\u53ca\u8bfb\u5199\u624b\u673a\u5b58\u50a8\u6743\u9650", Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
            return;
        }
    }

    /**
     * Returns false unconditionally and, unlike most methods here, has no hook dispatch.
     */
    public static boolean isFeatureOff() {
        return false;
    }

    /**
     * True when the current time is more than interval milliseconds from timestamp in either
     * direction: with now 10000, timestamp 4000 and interval 5000 the gap 6000 gives true, and a
     * gap of exactly 5000 gives false. A future timestamp counts the same way.
     */
    public static boolean isTimeExpired(long timestamp, long interval) {
        Class[] types = new Class[]{Long.TYPE, Long.TYPE};
        Object[] args = new Object[]{new Long(timestamp), new Long(interval)};
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, null, AppUtils.dispatcher, true, 1948, types, Boolean.TYPE);
        if (dispatchResult.supported) return (Boolean) dispatchResult.result;
        if (Math.abs(System.currentTimeMillis() - timestamp) > interval) {
            return true;
        }
        return false;
    }

    public static boolean isEmpty(Collection collection) {
        Object[] args = new Object[]{collection};
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, null, AppUtils.dispatcher, true, 1949, new Class[]{Collection.class}, Boolean.TYPE);
        if (dispatchResult.supported) return (Boolean) dispatchResult.result;
        // null and a size of 0 both count as empty.
        return collection == null || collection.size() == 0;
    }

    public static boolean isArrayEmpty(Object[] array) {
        // Same rule for arrays, with no hook dispatch.
        if (array == null) return true;
        if (array.length != 0) return false;
        return true;
    }

    /** A new executor for a caller that owns its own (such as ImageLoader). */
    public static ExecutorService createExecutor() {
        // Each call builds a new pool of three threads, which the caller must shut down.
        return Executors.newFixedThreadPool(3);
    }

    /** The SDK's shared background executor, created on first use. */
    public static ExecutorService getExecutor() {
        // Double-checked locking: the unlocked check skips the lock once the pool exists, and the
        // locked check keeps two first callers from building two pools.
        if (executor == null) {
            synchronized (AppUtils.class) {
                if (executor == null) {
                    // The cached pool starts threads on demand and reuses idle ones.
                    executor = Executors.newCachedThreadPool();
                }
            }
        }
        return executor;
    }

    /** Whether this process is the one the user sees now (foreground importance). */
    public static boolean isForeground(Application application) {
        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, which makes the result false.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only this process's own entry decides; if no entry matches the pid, the result
                // is false.
                if (process.pid == Process.myPid()) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
