/*
 * Stand-in for Volley's com.android.volley.toolbox.Volley (the Volley fork the account library
 * uses): makes a started RequestQueue.
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {

    /**
     * @param context unused: this stand-in keeps no disk cache
     */
    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue();
        queue.start();
        return queue;
    }
}
