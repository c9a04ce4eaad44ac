/*
 * Stand-in for Volley's com.android.volley.toolbox.HttpHeaderParser (the Volley fork the account
 * library uses): the charset of a response, and its (unused) cache entry.
 */
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.util.Map;

public class HttpHeaderParser {

    /**
     * @return the charset named by the Content-Type header, else ISO-8859-1 (HTTP's default)
     */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        return "ISO-8859-1";
    }

    /**
     * @return null: this stand-in keeps no cache
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        return null;
    }
}
