package com.torralio.android.archives.interfaces;

/**
 * Hides the login flow from callers. A successful login is reported, with the account, to the
 * listener set here.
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
	
	/**
	 * Method to set a listener fired when login succeed.
	 * @param listener the listener to notify.
	 */
	public void setOnLoginSuccessListener(OnLoginSuccessListener listener);
}
