/*
 * Stand-in for Volley's com.android.volley.Response (the Volley fork the account library uses): a
 * parsed result and the listener interfaces.
 */
package com.android.volley;

public class Response<T> {

    /** Called on the main thread with a parsed response. */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /** Called on the main thread when a request fails. */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public final T result;

    private Response(T result) {
        this.result = result;
    }

    /**
     * @param cacheEntry ignored: this stand-in keeps no cache
     */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result);
    }
}
