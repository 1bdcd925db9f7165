package app.device.image;

/**
 * Receives status codes and the finished ImageLoadTask of one image load.
 */
public interface ImageLoadListener {
    public void onStatus(int status);

    public void onResult(ImageLoadTask task);
}
