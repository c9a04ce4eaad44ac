/*
 * Adapter used by the Android sync framework. Each sync first calls setLastSync, then hands the
 * work to a new SyncController when a cookie store exists, refreshing cookies first if the extras
 * ask for it. Otherwise it broadcasts STOP_SYNC_ACTION straight away. The controller reports the
 * user back through onUserReceived, which stores the user and broadcasts the same stop. Both
 * cancel hooks broadcast stop and cancel the pending request.
 */
package com.torralio.androidapp.account.synchronization;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Build;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.torralio.androidapp.account.Config;
import com.torralio.androidapp.account.authentication.AuthenticationController;
import com.torralio.androidapp.account.user.OnUserReceivedListener;
import com.torralio.androidapp.account.user.User;

import org.apache.http.client.CookieStore;

public class SyncAdapter extends AbstractThreadedSyncAdapter implements OnUserReceivedListener {

	/**
	 * Boolean extras key; when it is absent, startSync gets false and the request is sent with the
	 * cookies already stored.
	 */
	public static final String FORCE_REFRESH_COOKIES_KEY = "FORCE_REFRESH_COOKIES_KEY";

	/** Application Context */
	private final Context mContext;

	/** Authentication Controller */
	private final AuthenticationController mAuthenticationController;

	/**
	 * Replaced on every sync, so a cancel only reaches the controller of the most recent sync.
	 */
	private SyncController syncController;

	/**
	 * Constructor
	 * 
	 * @param context the context
	 * @param requestQueue the request queue
	 * @param autoInitialize auto init
	 */
	public SyncAdapter(Context context, RequestQueue requestQueue, boolean autoInitialize) {
		super(context, autoInitialize);

		mContext = context;
		mAuthenticationController = AuthenticationController.getInstance(mContext, requestQueue);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		// Runs before the cookie check, so it also runs for syncs that stop immediately.
		mAuthenticationController.setLastSync(mContext, account);

		CookieStore cookieStore = mAuthenticationController.getCookieStore();

		if (cookieStore != null) {
			syncController = new SyncController(mContext, mAuthenticationController, this);

			// startSync only queues Volley work, so this method returns before any response
			// arrives; the end of the sync is signalled only by the stop broadcast.
			syncController.startSync(extras.getBoolean(FORCE_REFRESH_COOKIES_KEY, false));
		} else {
			broadcastSyncStop();
		}
	}

	@Override
	public void onSyncCanceled() {
		super.onSyncCanceled();
		broadcastSyncStop();
		if (syncController != null) {
			syncController.cancelSync();
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onSyncCanceled(Thread thread) {
		// This overload exists only from Honeycomb (API 11) on, so the super call is guarded for
		// older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.onSyncCanceled(thread);
		}
		broadcastSyncStop();
		if (syncController != null) {
			syncController.cancelSync();
		}
	}

	@Override
	public void onUserReceived(User user) {
		mAuthenticationController.setUser(user);
		mContext.sendBroadcast(new Intent(Config.STOP_SYNC_ACTION));
	}

	private void broadcastSyncStop() {
		mContext.sendBroadcast(new Intent(Config.STOP_SYNC_ACTION));
	}
}
