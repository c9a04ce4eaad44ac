/*
 * Stand-in for Volley's com.android.volley.NetworkResponse (the Volley fork the account library
 * uses): a response's status, body and headers, also as Apache headers (each Set-Cookie kept).
 */
package com.android.volley;

import java.util.Map;

import org.apache.http.Header;

public class NetworkResponse {

    public final int statusCode;

    public final byte[] data;

    /** Headers by name, case-insensitive; the last one of a repeated name wins. */
    public final Map<String, String> headers;

    /** Every header, in the order received. */
    public final Header[] apacheHeaders;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, Header[] apacheHeaders) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.apacheHeaders = apacheHeaders;
    }
}
