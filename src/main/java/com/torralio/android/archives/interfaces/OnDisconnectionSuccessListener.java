/*
 * Single callback with no arguments, run once a disconnection has succeeded.
 */
package com.torralio.android.archives.interfaces;

public interface OnDisconnectionSuccessListener {
	public void onDisconnectionSuccess();
}
