/*
 * Receives one LoadRequest's outcome as a single success flag.
 */
package image.request.listener;

import app.login.image.request.LoadRequest;

public interface SingleResultListener {
    public void onResult(LoadRequest request, boolean success);
}
