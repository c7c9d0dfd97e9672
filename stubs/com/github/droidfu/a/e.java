package com.github.droidfu.a;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Stand-in for droid-fu's obfuscated HTTP response (see a_2): status code, headers and body. The
 * body is read when the response arrives, so the connection goes back to the pool at once.
 */
public final class e {
    private final HttpResponse response;
    private final byte[] body;

    e(HttpResponse response) throws IOException {
        this.response = response;
        this.body = response.getEntity() != null ? EntityUtils.toByteArray(response.getEntity()) : null;
    }

    public int b() {
        return response.getStatusLine().getStatusCode();
    }

    /** First value of the named header, or null. */
    public String a(String name) {
        Header header = response.getFirstHeader(name);
        return header != null ? header.getValue() : null;
    }

    public byte[] a() {
        return body;
    }
}
