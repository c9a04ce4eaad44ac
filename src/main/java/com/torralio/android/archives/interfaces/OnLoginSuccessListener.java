/*
 * Callback that receives the Android Account after a login succeeds.
 */
package com.torralio.android.archives.interfaces;

import android.accounts.Account;

public interface OnLoginSuccessListener {
	public void onLoginSuccess(Account account);
}
