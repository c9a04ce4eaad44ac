/*
 * Single-method listener that is handed a User object once one arrives.
 */
package com.torralio.androidapp.account.user;

public interface OnUserReceivedListener {

    public void onUserReceived(User user);

}
