/*
 * Holds constants for thumbnail loading: three sizes, an image host and a format.
 */
package app.util;

import android.os.Build;

public class ThumbnailConfig {
    public final static String THUMBNAIL = "thumbnail";

    private final static int SMALL_SIZE = 454;
    private final static int MEDIUM_SIZE = 680;
    private final static int LARGE_SIZE = 1020 ;

    public static final String IMAGE_BASE_URL="http://images.market.example";

    /**
     * API levels below 18 use jpeg; later ones get webp.
     */
    public static final String IMAGE_FORMAT = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? "jpeg" : "webp";
}
