package com.github.droidfu.a;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Stand-in for droid-fu's obfuscated HTTP entry point (the library is not served by any registry):
 * one shared Apache HttpClient and factories for GET, POST, PUT and DELETE requests, under the
 * letters the app calls. Only plain http is registered: android-all, which comes first on the
 * class path, holds older copies of httpclient's SSL verifier classes that its TLS factory cannot
 * load. The app's account server (webserviceURI) is plain http.
 */
public final class a_2 {
    private static CloseableHttpClient client;

    private a_2() {
    }

    /** Sets up the shared client. */
    public static synchronized void a() {
        PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
        manager.setDefaultMaxPerRoute(10);
        // checks a pooled connection before reuse, as Android's client does, so one the server closed is not sent on
        manager.setValidateAfterInactivity(1);
        client = HttpClients.custom().setConnectionManager(manager).build();
    }

    /** Takes the application context; this client needs nothing from it. */
    public static void a(Context ctx) {
    }

    static synchronized CloseableHttpClient client() {
        if (client == null) {
            a();
        }
        return client;
    }

    public static b a(String url) {
        return new b(new HttpGet(url));
    }

    public static b b(String url) {
        return new b(new HttpPost(url));
    }

    public static b a(String url, HttpEntity entity) {
        return withEntity(new HttpPost(url), entity);
    }

    public static b b(String url, HttpEntity entity) {
        return withEntity(new HttpPut(url), entity);
    }

    public static b c(String url) {
        return new b(new HttpDelete(url));
    }

    private static b withEntity(HttpEntityEnclosingRequestBase request, HttpEntity entity) {
        request.setEntity(entity);
        return new b((HttpRequestBase) request);
    }
}
