package com.torralio.androidapp.account;

import com.android.volley.RequestQueue;

/**
 * Everything needed by this module from Application class.
 */
public interface ApplicationAuthenticable {

    /**
     * @return The request queue to use with volley.
     */
    RequestQueue getRequestQueue();

    /**
     * @return The registration url.
     */
    String getRegistrationUrl();

    /**
     * @return The reset password url.
     */
    String getResetPassword();

    /**
     * @return The authentication url.
     */
    String getAuthenticationUrl();
}
