package image.load.callback;

import android.graphics.drawable.Drawable;

/**
 * 图片加载回调
 */
public interface ImageLoadCallback {

    /**
     * @param resource
     *        The loaded image source;
     * @param drawable
     *        The drawable generated from it;
     */
    void onResourceReady(Object resource, Drawable drawable);

    /**
     * Reports failure with no cause or resource, so callers get no error detail.
     */
    void onLoadFail();
}
