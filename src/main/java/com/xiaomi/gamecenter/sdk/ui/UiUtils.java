package com.xiaomi.gamecenter.sdk.ui;

import android.net.Uri;

/**
 * UI helpers: which kind of link a URL is, by its scheme.
 */
public class UiUtils {

    public enum SchemeType {
        /** Links into the game center app. */
        GAMECENTER("migamecenter"),
        /** Links into the coin center, which pages here do not follow. */
        MIBICENTER("mibicenter"),
        HTTP("http", "https"),
        /** Results of the SDK's own pages back to the SDK. */
        MIGAMESDK("migamesdk"),
        /** Any other scheme. */
        OTHER;

        private final String[] schemes;

        SchemeType(String... schemes) {
            this.schemes = schemes;
        }
    }

    public static SchemeType getSchemeType(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        for (SchemeType type : SchemeType.values()) {
            for (String name : type.schemes) {
                if (name.equalsIgnoreCase(scheme)) {
                    return type;
                }
            }
        }
        return SchemeType.OTHER;
    }
}
