/*
 * Receives lifecycle events of a LoadRequest: start (with whether the memory cache served it),
 * completion with a success flag, cancel, failure, destroy, pause and resume.
 */
package image.request.listener;

import app.login.image.request.LoadRequest;

/**
 * 监听请求事件
 */
public interface RequestStateListener {

    void onRequestStarted(LoadRequest request, boolean fromMemoryCache);

    void onRequestCompleted(LoadRequest request, boolean success);

    void onRequestCancelled(LoadRequest request);

    void onRequestFailed(LoadRequest request);

    void onRequestDestroyed(LoadRequest request);

    void onRequestPaused(LoadRequest request);

    void onRequestResumed(LoadRequest request);
}
