package com.github.droidfu.a;

import java.io.IOException;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Stand-in for droid-fu's obfuscated HTTP request (see a_2): a timeout setter, the wrapped
 * request, its URL, and send, which runs it on the shared client.
 */
public final class b {
    private final HttpRequestBase request;

    b(HttpRequestBase request) {
        this.request = request;
    }

    /** Connect and read timeout in milliseconds. */
    public b a(int timeout) {
        request.setConfig(RequestConfig.custom().setConnectTimeout(timeout).setConnectionRequestTimeout(timeout)
                .setSocketTimeout(timeout).build());
        return this;
    }

    public HttpUriRequest a() {
        return request;
    }

    public String b() {
        return request.getURI().toString();
    }

    /** Sends the request; a refused connection throws ConnectException. */
    public e c() throws IOException {
        CloseableHttpResponse response = a_2.client().execute(request);
        try {
            return new e(response);
        } finally {
            response.close();
        }
    }
}
