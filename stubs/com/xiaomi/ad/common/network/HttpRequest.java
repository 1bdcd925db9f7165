// Stand-in for the ad SDK's request type as app.network.HttpClient reads it: plain, it holds the
// method i(), the form fields of a POST body j(), the headers k(), the name the request is
// reported under l() and the URL m().
package com.xiaomi.ad.common.network;

import app.network.HttpHeader;

import java.util.ArrayList;
import java.util.List;

public class HttpRequest {
    private final String name;
    private final String url;
    private final Method method;
    private final List<HttpHeader> params = new ArrayList<>();
    private final List<HttpHeader> headers = new ArrayList<>();

    public enum Method {
        GET, POST
    }

    public HttpRequest(String name, String url, Method method) {
        this.name = name;
        this.url = url;
        this.method = method;
    }

    public Method i() {
        return method;
    }

    public List<HttpHeader> j() {
        return params;
    }

    public List<HttpHeader> k() {
        return headers;
    }

    public String l() {
        return name;
    }

    public String m() {
        return url;
    }
}
