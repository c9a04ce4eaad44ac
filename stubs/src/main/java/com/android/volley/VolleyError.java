/*
 * Stand-in for Volley's com.android.volley.VolleyError (the Volley fork the account library uses):
 * an HTTP error status (with its response) or a failure to get a response.
 */
package com.android.volley;

public class VolleyError extends Exception {

    public final NetworkResponse networkResponse;

    public VolleyError(NetworkResponse response) {
        super("HTTP " + response.statusCode);
        networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
