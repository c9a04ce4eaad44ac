/*
 * Reports a connection attempt's outcome: success carrying cookies, or one of two failures.
 */
package com.torralio.androidapp.account.user;

import java.util.List;

import org.apache.http.cookie.Cookie;

public interface ConnectionCallback {

    public void onConnectionSucceeded(List<Cookie> cookies);

	public void onAuthenticationFailed();

	public void onNetworkFailed();

}
