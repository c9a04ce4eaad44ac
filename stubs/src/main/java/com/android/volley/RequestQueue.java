/*
 * Stand-in for Volley's com.android.volley.RequestQueue (the Volley fork the account library
 * uses): sends each request (a GET, or a POST with its form body) over HTTP(S) with Apache
 * HttpClient (system settings: default trust store, host name resolution) on worker threads, with
 * the request's cookie store in the context, and calls its listeners on the main thread. A status of 400 or more, or an I/O failure, goes to
 * the error listener; a cancelled request delivers nothing.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class RequestQueue {

    private static final int THREADS = 4;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ExecutorService mExecutor;

    private CloseableHttpClient mClient;

    /**
     * Starts the worker threads, stopping any running ones first.
     */
    public void start() {
        stop();
        mClient = HttpClients.createSystem();
        mExecutor = Executors.newFixedThreadPool(THREADS);
    }

    /**
     * Stops the worker threads; requests under way are dropped.
     */
    public void stop() {
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
            try {
                mClient.close();
            } catch (IOException e) {
                // Nothing left to release.
            }
        }
    }

    public <T> Request<T> add(final Request<T> request) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        return request;
    }

    private <T> void perform(final Request<T> request) {
        if (request.mCanceled) {
            return;
        }
        HttpClientContext context = HttpClientContext.create();
        CookieStore cookieStore = request.getCookieStore();
        // A fresh store otherwise, so that no cookie passes from one request to another.
        context.setCookieStore(cookieStore != null ? cookieStore : new BasicCookieStore());
        HttpUriRequest httpRequest = new HttpGet(request.getUrl());
        if (request.mMethod == Request.Method.POST) {
            HttpPost post = new HttpPost(request.getUrl());
            byte[] body = request.getBody();
            if (body != null) {
                post.setEntity(new ByteArrayEntity(body, ContentType.APPLICATION_FORM_URLENCODED));
            }
            httpRequest = post;
        }
        try (CloseableHttpResponse httpResponse = mClient.execute(httpRequest, context)) {
            Header[] apacheHeaders = httpResponse.getAllHeaders();
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Header header : apacheHeaders) {
                headers.put(header.getName(), header.getValue());
            }
            HttpEntity entity = httpResponse.getEntity();
            byte[] data = entity != null ? EntityUtils.toByteArray(entity) : new byte[0];
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            NetworkResponse networkResponse = new NetworkResponse(statusCode, data, headers, apacheHeaders);
            if (statusCode >= 400) {
                postError(request, new VolleyError(networkResponse));
                return;
            }
            final Response<T> response = request.parseNetworkResponse(networkResponse);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!request.mCanceled) {
                        request.deliverResponse(response.result);
                    }
                }
            });
        } catch (IOException e) {
            postError(request, new VolleyError(e));
        }
    }

    private void postError(final Request<?> request, final VolleyError error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.mCanceled) {
                    request.deliverError(error);
                }
            }
        });
    }
}
