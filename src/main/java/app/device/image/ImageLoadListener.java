package app.device.image;

/**
 * Receives status codes and the finished ImageLoadTask2 of one image load.
 */
public interface ImageLoadListener {
    public void onStatus(int status);

    public void onResult(ImageLoadTask2 task);
}
