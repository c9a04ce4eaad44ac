/*
 * Stand-in for the AT Internet analytics hit (com.at.ATParams): a page or click hit with its
 * parameters, written as one log line when sent.
 */
package com.at;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class ATParams {

    private static final String TAG = "ATParams";

    public enum clicType {
        action
    }

    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    private String mPage;

    private String mClick;

    public void put(String key, String value) {
        mParams.put(key, value);
    }

    public void setPage(String page) {
        mPage = page;
    }

    /**
     * Makes this hit a click.
     */
    public void xt_click(String level2, String name, clicType type) {
        mClick = type + " [" + level2 + "] " + name;
    }

    /**
     * Logs the hit.
     */
    public void xt_sendTag() {
        Log.i(TAG, (mClick != null ? "click " + mClick : "page " + mPage) + " " + mParams);
    }
}
