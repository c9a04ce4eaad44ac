/*
 * Stand-in for Volley's com.android.volley.Request (the Volley fork the account library uses): a
 * GET or POST request that RequestQueue sends, parses and delivers.
 */
package com.android.volley;

import org.apache.http.client.CookieStore;

public abstract class Request<T> {

    /** Request methods; GET and POST are sent by this stand-in. */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    final int mMethod;

    final String mUrl;

    private final Response.ErrorListener mErrorListener;

    volatile boolean mCanceled;

    /**
     * @param method {@link Method#GET} or {@link Method#POST}
     */
    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    /**
     * Has no effect: this stand-in keeps no cache.
     */
    public final Request<?> setShouldCache(boolean shouldCache) {
        return this;
    }

    /**
     * After this, neither a response nor an error is delivered.
     */
    public void cancel() {
        mCanceled = true;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * @return the body of a POST, form-encoded (application/x-www-form-urlencoded), or null for none
     */
    public byte[] getBody() {
        return null;
    }

    /**
     * @return the cookies to send and to store the received ones in, or null for none
     */
    protected CookieStore getCookieStore() {
        return null;
    }

    /** Called on a worker thread. */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** Called on the main thread. */
    protected abstract void deliverResponse(T response);

    void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
