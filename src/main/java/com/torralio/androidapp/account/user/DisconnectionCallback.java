/*
 * Reports whether a disconnection succeeded or failed, with no further detail passed.
 */
package com.torralio.androidapp.account.user;

public interface DisconnectionCallback {
    void onDisconnectionSucceeded();
    void onDisconnectionFailed();
}
