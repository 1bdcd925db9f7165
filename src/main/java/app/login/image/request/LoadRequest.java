package app.login.image.request;

/**
 * An image load request, as the request listeners in image.request.listener receive it.
 */
public interface LoadRequest {
}
