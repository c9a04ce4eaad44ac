/*
 * Stand-in for Volley's com.android.volley.toolbox.StringRequest in the Volley fork the account
 * library uses: a GET whose body is delivered as a String, sent with the given cookie store.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.CookieStore;

public class StringRequest extends Request<String> {

    private final CookieStore mCookieStore;

    private final Response.Listener<String> mListener;

    public StringRequest(String url, CookieStore cookieStore, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mCookieStore = cookieStore;
        mListener = listener;
    }

    @Override
    protected CookieStore getCookieStore() {
        return mCookieStore;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // The cache entry passed here is always null in this stub, unlike Volley, whose
        // HttpHeaderParser builds one from the response's caching headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
