package com.torralio.android.archives.interfaces;

/**
 * Hides the login flow from callers. A successful login is reported by the manager itself to the
 * screens it shows.
 */
public interface ILoginManager {
	/**
	 * Method to call to start the login dialog.
	 */
	public void displayLoginDialog();
	
	/**
	 * Method to call to check if user is logged or not.
	 * @return true if user is logged, else return false.
	 */
	public boolean isLogged();
}
