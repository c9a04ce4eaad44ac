/*
 * Gives callers the RoboSpice SpiceManager that an implementer holds.
 */
package com.torralio.android.archives.interfaces;

import com.octo.android.robospice.SpiceManager;

public interface IRobospiceActivity {	
	public SpiceManager getSpiceManager();
}
