/*
 * Represents one image load: URL key, id, target view, placeholder, cache flag, transform and an
 * optional completion callback. The setters return this for chaining. into binds a view and
 * notifies the loader through onStatus. startLoad measures the view and sends a new ImageLoadTask
 * to the loader's onResult. The loader's handler later calls onBitmapReady or showPlaceholder. The
 * loader and the callback are held weakly, and a call is skipped when its referent is gone.
 */
package app.device.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;
import app.login.log.Logger;
import app.ui.view.image.ImageHost;

import java.lang.ref.WeakReference;

/**
 * image load request
 */
public class ImageRequest {

    public static ChangeHolder hookCache;
    private   final int      requestId;
    /**
     * A weak reference, so the request does not keep the loader alive.
     */
    private   WeakReference<ImageLoadListener> loaderRef;
    private   ImageView      imageView;
    private   int            placeholderRes = -1;
    /**
     * The URL given to the constructor, also passed back to the callback.
     */
    private   String         key;
    /**
     * Defaults to true; disableCache makes startLoad pass false to the task.
     */
    private   boolean        cacheEnabled   = true;
    private   WeakReference<ImageHost.OnImageLoadListener> callback;
    private   BitmapTransform transform;

    public ImageRequest(int id, String url, ImageLoadListener loader) {
        this.key = url;
        this.loaderRef = new WeakReference<>(loader);
        this.requestId = id;
    }

    public ImageRequest disableCache() {
        this.cacheEnabled = false;
        return this;
    }

    public ImageRequest setPlaceholder(int resource) {
        this.placeholderRes = resource;
        return this;
    }

    public ImageRequest into(ImageView v) {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { v }, this, hookCache, false, 2036,
                new Class[] { ImageView.class }, ImageRequest.class);
        if (_dr.handled)
            return (ImageRequest) _dr.value;
        // A null view returns null rather than this, so a chained call on the result would throw.
        if (v == null)
            return null;
        imageView = v;
        // Passes this id so the loader can detach an older request bound to the same view.
        if (loaderRef != null && loaderRef.get() != null)
            loaderRef.get().onStatus(getRequestId());
        return this;
    }

    public ImageRequest setCallback(ImageHost.OnImageLoadListener callback) {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { callback }, this, hookCache, false, 2035,
                new Class[] { ImageHost.OnImageLoadListener.class }, ImageRequest.class);
        if (_dr.handled)
            return (ImageRequest) _dr.value;
        // Only weakly held, so the caller must keep the listener reachable or it may never be
        // called.
        this.callback = new WeakReference<>(callback);
        return this;
    }

    public ImageRequest setTransform(BitmapTransform transform) {
        this.transform = transform;
        return this;
    }

    public void onBitmapReady(Bitmap b) {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[] { b }, this, hookCache, false, 2038,
                new Class[] { Bitmap.class }, Void.TYPE);
        if (_dr.handled)
            return;
        Logger.debug("ImageLoader loadImg");

        // The callback runs before the view check, so it still fires after clearView detached the
        // view.
        if (this.callback != null && this.callback.get() != null) {
            this.callback.get().onLoadComplete(true, key);
        }

        if (imageView == null) {
            return;
        }
        imageView.setImageBitmap(b);
        // postInvalidate may be called off the UI thread.
        imageView.postInvalidate();
    }

    public void startLoad() {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[0], this, hookCache, false, 2037,
                new Class[0], Void.TYPE);
        if (_dr.handled)
            return;
        // into must have stored a view first, because imageView is dereferenced without a check.
        if (this.loaderRef != null && this.loaderRef.get() != null) {
            // Before layout, getWidth and getHeight return 0, so the measured size is used
            // instead. Both can still be 0.
            int w = this.imageView.getWidth(), h = this.imageView.getHeight();
            if (w <= 0) {
                w = this.imageView.getMeasuredWidth();
            }
            if (h <= 0) {
                h = this.imageView.getMeasuredHeight();
            }
            this.loaderRef.get().onResult(new ImageLoadTask(this.key, w, h, getRequestId(), transform, cacheEnabled));
        }
    }

    public int getRequestId() {
        return this.requestId;
    }

    /**
     * The loader calls this when a newer request takes the same view. Later results then reach
     * only the callback.
     */
    public void clearView() {
        this.imageView = null;
    }

    public void showPlaceholder() {
        DispatchResult _dr = ChangeDispatcher.dispatch(new Object[0], this, hookCache, false, 2039,
                new Class[0], Void.TYPE);
        if (_dr.handled)
            return;
        Logger.debug("ImageLoader loadDefaultImg");
        if (callback != null && callback.get() != null) {
            callback.get().onLoadComplete(false, key);
        }
        if (imageView != null && placeholderRes != -1) {
            // The placeholder is set as the background, so any image drawable already on the view
            // stays in place.
            imageView.setBackgroundResource(placeholderRes);
            imageView.invalidate();
        }
    }

    public ImageView getView(){
        return imageView;
    }

}
