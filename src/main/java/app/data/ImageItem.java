package app.data;

/**
 * An item that has an image to show; {@code ImageLoader.load} loads its URL.
 */
public interface ImageItem {
    String getUrl();
}
