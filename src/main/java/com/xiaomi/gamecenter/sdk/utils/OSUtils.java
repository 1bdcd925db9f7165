package com.xiaomi.gamecenter.sdk.utils;

import android.os.Build;

/**
 * The phone's system, told by its maker.
 */
public class OSUtils {
    public enum ROM {
        MIUI, ColorOS, Other
    }

    public static ROM a() {
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return ROM.MIUI;
        }
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER) ? ROM.ColorOS : ROM.Other;
    }
}
