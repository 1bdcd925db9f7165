package app.ui.view.image;

/**
 * Holds the callback of an image load.
 */
public interface ImageHost {

    /** Told whether the image of the given URL was shown (true) or the load failed (false). */
    interface OnImageLoadListener {
        void onLoadComplete(boolean success, String url);
    }
}
