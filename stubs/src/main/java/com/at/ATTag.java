/*
 * Stand-in for the AT Internet analytics tag (com.at.ATTag): nothing is sent to an analytics
 * service; each hit is written to the log by ATParams.xt_sendTag.
 */
package com.at;

import android.content.Context;

public class ATTag {

    public enum OfflineMode {
        OfflineModeRequired
    }

    private ATTag() {
    }

    /**
     * @return the tag; the site is not used, since nothing is sent
     */
    public static ATTag init(Context context, String subdomain, String siteId) {
        return new ATTag();
    }

    /**
     * Has no effect: nothing is sent.
     */
    public void setOfflineMode(OfflineMode mode) {
    }

    /**
     * Has no effect: no hit is kept back.
     */
    public static void sendNow() {
    }
}
