package com.xiaomi.gamecenter.sdk.utils;

import android.os.Build;

import app.util.DeviceInfo;

/**
 * The phone's system: MIUI when its version property is set, ColorOS on its maker's phones.
 */
public class OSUtils {
    public enum ROM {
        MIUI, ColorOS, Other
    }

    public static ROM getRom() {
        if (DeviceInfo.isMiuiDevice(null)) {
            return ROM.MIUI;
        }
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER) ? ROM.ColorOS : ROM.Other;
    }
}
