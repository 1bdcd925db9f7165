package com.xiaomi.gamecenter.sdk.request;

import app.network.HttpHeader;

import com.xiaomi.ad.common.network.HttpRequest;

/**
 * This SDK's own request to its servers: a URL, a method, a ready-made body and headers. It is
 * run by app.network.HttpClient, which writes the body as it is.
 */
public class QHttpRequest extends HttpRequest {
    private final byte[] body;

    public enum RequestMethod {
        GET, POST
    }

    private QHttpRequest(String url, RequestMethod method, byte[] body) {
        super(url, url, method == RequestMethod.GET ? Method.GET : Method.POST);
        this.body = body;
    }

    /**
     * A request for url that sends body as contentType; gzip asks the server for a gzip answer.
     */
    public static QHttpRequest create(String url, RequestMethod method, byte[] body, String contentType,
                                 boolean gzip) {
        QHttpRequest request = new QHttpRequest(url, method, body);
        request.addHeader("Content-Type", contentType);
        if (gzip) {
            request.addHeader("Accept-Encoding", "gzip");
        }
        return request;
    }

    /** Adds a request header. */
    public void addHeader(String name, String value) {
        k().add(new HttpHeader(name, value));
    }

    public byte[] getBody() {
        return body;
    }
}
