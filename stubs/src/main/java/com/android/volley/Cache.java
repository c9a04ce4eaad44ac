/*
 * Stand-in for Volley's com.android.volley.Cache (the Volley fork the account library uses): only
 * the Entry type that HttpHeaderParser.parseCacheHeaders gives. This stand-in keeps no cache.
 */
package com.android.volley;

public interface Cache {

    /**
     * A cache entry; never filled, since nothing is cached.
     */
    class Entry {
    }
}
