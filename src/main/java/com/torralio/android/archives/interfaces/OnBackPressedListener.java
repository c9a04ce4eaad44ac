/*
 * Single callback for back presses, which returns a boolean to its caller.
 */
package com.torralio.android.archives.interfaces;

public interface OnBackPressedListener {
	public boolean onBackPressed();
}
