package com.torralio.androidapp.account.synchronization;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torralio.androidapp.account.ApplicationAuthenticable;

/**
 * Service which allows the sync's framework to get a instance of {@link SyncAdapter}
 */
public class SyncService extends Service {

	/** Sync Adapter lock object */
	private static final Object sSyncAdapterLock = new Object();

	/** Sync Adapter */
	private static SyncAdapter sSyncAdapter = null;

	@Override
	public void onCreate() {
		// Application should implements ApplicationAuthenticable
		if (!(getApplication() instanceof ApplicationAuthenticable)) {
			throw new IllegalArgumentException("Your Application should implements " + ApplicationAuthenticable.class.getName());
		}

		// Create a synchronization adapter
		synchronized (sSyncAdapterLock) {
			if (sSyncAdapter == null) {
				sSyncAdapter = new SyncAdapter(getApplicationContext(), ((ApplicationAuthenticable) getApplication()).getRequestQueue(), true);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binder object
		return sSyncAdapter.getSyncAdapterBinder();
	}
}
