package com.torralio.androidapp.account.synchronization;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torralio.androidapp.account.ApplicationAuthenticable;
import com.torralio.androidapp.account.Config;
import com.torralio.androidapp.account.authentication.AuthenticationController;
import com.torralio.androidapp.account.net.LmfrMapper;
import com.torralio.androidapp.account.user.ConnectionCallback;
import com.torralio.androidapp.account.user.OnUserReceivedListener;
import com.torralio.androidapp.account.user.User;
import com.torralio.androidapp.account.user.UserResult;

import java.io.IOException;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class SyncController {

	private static final String TAG = SyncController.class.getSimpleName();

	private static final int MAX_RETRY = 2;

	/** Application Context */
	private final Context mContext;

	/** Authentication Controller */
	private final AuthenticationController mAuthenticationController;

	/** Status OnUserReceivedListener */
	private final OnUserReceivedListener mOnUserReceivedListener;

	/** Jackon object mapper */
	private final LmfrMapper mMapper;

	private StringRequest syncRequest;

	private int mRetry;

	
	/**
	 * Constructor
	 * 
	 * @param context the context
	 * @param authenticationController the authentication controller
	 * @param onUserReceivedListener the onUserReceivedListener to use
	 */
	public SyncController(Context context, AuthenticationController authenticationController, OnUserReceivedListener onUserReceivedListener) {
		mContext = context;
		mAuthenticationController = authenticationController;
		mOnUserReceivedListener = onUserReceivedListener;
		mMapper = new LmfrMapper();
	}
	
	public void startSync(boolean shouldRefreshCookies) {
		if (shouldRefreshCookies) {
			Log.d(TAG, "Start sync, refresh cookies...");
			refreshCookies();
		} else {
			Log.d(TAG, "Start sync, sending request...");
			startSyncRequest();
		}
	}
	
	public void cancelSync() {
		Log.d(TAG, "Cancel sync");
		if (syncRequest != null) {
			syncRequest.cancel();
		}
	}
	
	private void startSyncRequest() {
		if (mAuthenticationController.getCookieStore() != null) {
			syncRequest = new StringRequest(mAuthenticationController.getUserSyncUrl(), mAuthenticationController.getCookieStore(), new SyncListener(),
					new SyncErrorListener());
			syncRequest.setShouldCache(false);
			mAuthenticationController.getRequestQueue().add(syncRequest);
		} else {
			Log.w(TAG, "Cookies store is null, cannot start sync request");
		}
	}

	/**
	 * Launches cookies refreshment, or ends the sync once the retries are used up.
	 */
	private void refreshCookies() {
		Log.d(TAG, "Cookies are outdated, try to refresh them...");

		// The application should be authenticable...
		if (!(mContext.getApplicationContext() instanceof ApplicationAuthenticable)) {
			throw new IllegalArgumentException("Application should implement " + ApplicationAuthenticable.class.getName());
		}

		// Launch the authentication as long as the maximum is not reached
		if (mRetry < MAX_RETRY) {
			mAuthenticationController.setConnectionCallback(new ConnectionCallbackImpl());
			String authenticationUrl = ((ApplicationAuthenticable) mContext.getApplicationContext()).getAuthenticationUrl();
			mAuthenticationController.startAuthentication(authenticationUrl);
			mRetry++;
		} else {
			broadcastSyncStop();
		}
	}

	private void broadcastSyncStop() {
		mContext.sendBroadcast(new Intent(Config.STOP_SYNC_ACTION));
	}

	/**
	 * Class to be notified of the authentication process results
	 */
	private final class ConnectionCallbackImpl implements ConnectionCallback {

		@Override
		public void onConnectionSucceeded(List<Cookie> cookiesList) {
			// Set the new list of cookies
			mAuthenticationController.setCookiesList(mContext, mAuthenticationController.getAccount(), cookiesList);

			// Restart synchronisation
			startSyncRequest();
		}

		@Override
		public void onAuthenticationFailed() {
			// Delete cookies
			mAuthenticationController.removeAccount(null);
			broadcastSyncStop();
		}

		@Override
		public void onNetworkFailed() {
			broadcastSyncStop();
		}
	}

	/**
	 * Class to be notified of the sync request response
	 */
	private final class SyncListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			Log.d(TAG, "SyncListener#onResponse");
			Account account = mAuthenticationController.getAccount();

			// Parse response, stored once it is read
			try {
				UserResult userResult = mMapper.readValue(response, UserResult.class);
				if (account != null) {
					mAuthenticationController.setUserData(mContext, account, response);
				}
				User user = userResult.getUser();
				if (user != null) {
					Log.d(TAG, "User class : " + user.getClasseAbonnement());
					if (mOnUserReceivedListener != null) {
						mOnUserReceivedListener.onUserReceived(user);
					}
				} else {
					// Try to refresh cookies
					refreshCookies();
				}
			} catch (IOException e) {
				Log.e(TAG, "Could not get user info", e);
				broadcastSyncStop();
			}
		}
	}

	/**
	 * Class to be notified of the sync request error
	 */
	private final class SyncErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			Log.d(TAG, "SyncErrorListener#onErrorResponse");
			// Expired session or network error: try to refresh cookies
			refreshCookies();
		}
	}
}
