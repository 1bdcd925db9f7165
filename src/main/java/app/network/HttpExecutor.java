package app.network;

import com.xiaomi.ad.common.network.HttpRequest;

/**
 * Runs a request and gives its response.
 */
public interface HttpExecutor {
    HttpResponse execute(HttpRequest request);
}
