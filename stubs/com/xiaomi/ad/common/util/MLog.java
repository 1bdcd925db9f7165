// Stand-in for the ad SDK's log: plain, it writes through android.util.Log.
package com.xiaomi.ad.common.util;

import android.util.Log;

public class MLog {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
