/*
 * Single callback with no arguments, run once configuration properties are initialized.
 */
package com.torralio.android.archives.interfaces;

public interface OnConfigurationPropertiesInitializeListener {
	public void onConfigurationPropertiesInitialize();
}
