/*
 * Keeps one app account in the Android AccountManager and stores its session and profile data as
 * account user data: cookies, subscriber flags, services list, identity fields and last sync time.
 * A login runs as a Volley request, and its two listeners report the outcome to the registered
 * ConnectionCallback. setCookiesList and setUser write the values that the getters later read. The
 * cookie store and services list are cached in memory and cleared whenever the account, the
 * cookies or a sync changes. Nearly every read goes through getAccount, which can also change the
 * account's sync settings as a side effect.
 */
package com.torralio.androidapp.account.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.torralio.androidapp.account.Config;
import com.torralio.androidapp.account.R;
import com.torralio.androidapp.account.net.AuthenticationRequest;
import com.torralio.androidapp.account.net.AuthenticationResponse;
import com.torralio.androidapp.account.net.CookiesSerializer;
import com.torralio.androidapp.account.net.LmfrMapper;
import com.torralio.androidapp.account.synchronization.SyncAdapter;
import com.torralio.androidapp.account.user.ConnectionCallback;
import com.torralio.androidapp.account.user.DisconnectionCallback;
import com.torralio.androidapp.account.user.User;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class AuthenticationController {

    private static final String TAG = AuthenticationController.class.getCanonicalName();
    /**
     * Shared-preferences key for the user sync URL; getUserSyncUrl falls back to the configured
     * default while this key is unset.
     */
    private static final String USER_SYNC_URL_KEY = "user_sync_url_key";

    /**
     * Number of milliseconds a subscriber data should be kept before syncing again.
     */
    private static final long MAX_MINUTES_WITHOUT_CONNECTION_MS = Config.MAX_MINUTES_WITHOUT_CONNECTION * 60 * 1000L;
    /**
     * Number of milliseconds a user data should be kept before syncing again (1 month).
     */
    private static final long MAX_DAYS_WITHOUT_CONNECTION_MS = Config.MAX_DAYS_WITHOUT_CONNECTION * 24 * 60 * 60 * 1000L;

    /**
     * Created by the first getInstance call; later calls return this same object.
     */
    private static AuthenticationController sInstance;
    /**
     * Context used for every AccountManager and preferences lookup, except in methods that take
     * their own Context argument.
     */
    private final Context mContext;
    private final RequestQueue mRequestQueue;
    /**
     * Built lazily by getCookieStore from the stored cookies JSON; null means the next call
     * reloads it from the account.
     */
    private CookieStore mCookieStore;
    /**
     * Cached parse of the stored services JSON, filled lazily by getServicesList; null means
     * reload on the next call.
     */
    private List<String> mServicesList;
    /**
     * May be null; both Volley listeners check it before reporting, so results are dropped
     * silently when no callback is set.
     */
    private ConnectionCallback mConnectionCallback;
    /**
     * Holds only the most recent login request, so cancelAuthentication can reach it.
     */
    private AuthenticationRequest mAuthenticationRequest;

    private AuthenticationController(Context context, RequestQueue requestQueue) {
        mContext = context;
        mRequestQueue = requestQueue;
    }

    /**
     * The context and queue from the first call are kept; arguments passed on any later call are
     * ignored.
     */
    public static AuthenticationController getInstance(Context context, RequestQueue requestQueue) {
        if (sInstance == null) {
            sInstance = new AuthenticationController(context, requestQueue);
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public void setConnectionCallback(ConnectionCallback callback) {
        mConnectionCallback = callback;
    }

    /**
     * Throws NullPointerException when context or username is null, while a null password is
     * passed on as given. Auto-sync is enabled for the app's provider authority, and both caches
     * are cleared so the getters reread data for the new account.
     */
    public Account createAccount(Context context, String username, String password) {
        if (context == null || username == null) {
            throw new NullPointerException();
        }

        final Account account = new Account(username, Config.ACCOUNT_TYPE);
        AccountManager.get(context).addAccountExplicitly(account, password, null);

        // Add account to auto sync.
        ContentResolver.setSyncAutomatically(account, mContext.getString(R.string.authentication_provider), true);

        // Removing local cache.
        mCookieStore = null;
        mServicesList = null;

        return account;
    }

    /**
     * Removes the account that getAccount returns, meaning the first one of the app type. A null
     * callback means AccountManager runs without a completion callback. The caches are cleared
     * right away, before the asynchronous removal finishes.
     */
    public void removeAccount(final DisconnectionCallback callback) {
        DisconnectionAccountManagerCallback accountManagerCallback = null;
        if (callback != null) {
            accountManagerCallback = new DisconnectionAccountManagerCallback(callback);
        }
        AccountManager.get(mContext).removeAccount(getAccount(), accountManagerCallback, null);

        // Removing local cache.
        mCookieStore = null;
        mServicesList = null;
    }

    /**
     * Stores the raw result string under the JSON key; a null account is ignored.
     */
    public void setUserData(Context context, Account account, String result) {
        if (account != null) {
            addData(context, account, Config.JSON_KEY, result);
        }
    }

    /**
     * Returns null when there is no account or nothing has been stored under the JSON key.
     */
    public String getUserData() {
        String userData = null;
        Account account = getAccount();
        if (account != null) {
            userData = AccountManager.get(mContext).getUserData(account, Config.JSON_KEY);
        }
        return userData;
    }

    public void addData(Context context, Account account, String key, String value) {
        AccountManager.get(context).setUserData(account, key, value);
    }

    /**
     * Clears the cache first, even when nothing is written, so the next getCookieStore call
     * rereads storage. Data is written only when the context, list, serialized JSON and account
     * are all non-null.
     */
    public void setCookiesList(Context context, Account account,
            List<Cookie> cookiesList) {
        // Removing local cache.
        mCookieStore = null;

        if (context != null && cookiesList != null) {
            String cookiesListJSON = CookiesSerializer.toJSONString(cookiesList);
            if (cookiesListJSON != null && account != null) {
                AccountManager.get(context).setUserData(account, Config.COOKIES_KEY, cookiesListJSON);
            }
        }
    }

    /**
     * Returns null when there is no account or no stored cookies. In that case the cache stays
     * null, and every call tries storage again.
     */
    public CookieStore getCookieStore() {
        if (mCookieStore == null) {
            // Retrieving cookies list.
            String cookiesListJSON = null;
            Account account = getAccount();
            if (account != null) {
                cookiesListJSON = AccountManager.get(mContext).getUserData(account, Config.COOKIES_KEY);
            }

            if (cookiesListJSON != null) {
                mCookieStore = CookiesSerializer.toCookieStrore(cookiesListJSON);
            }
        }
        return mCookieStore;
    }

    /**
     * Joins the cookies as name=value pairs with ";" after each pair, as in a Cookie header. For
     * example, cookies a=1 and b=2 give "a=1;b=2;". An empty or missing store gives "".
     */
    public String getCookies() {
        CookieStore cookieStore = getCookieStore();
        StringBuilder res = new StringBuilder();
        if (cookieStore != null) {
            String delimiter = "";
            for (Cookie cookie : cookieStore.getCookies()) {
                res.append(delimiter)
                        .append(cookie.getName())
                        .append('=')
                        .append(cookie.getValue());
                delimiter = ";";
            }
            // Adds the trailing ";" after the last pair. If the store held no cookies, delimiter
            // is still "", so nothing is appended.
            res.append(delimiter);
        }

        return res.toString();
    }

    /**
     * False unless the stored flag parses as true; Boolean.parseBoolean ignores case and treats
     * null or any other text as false.
     */
    public boolean isSubscriber() {
        boolean res = false;
        Account account = getAccount();
        if (account != null) {
            String isSubscriber = AccountManager.get(mContext)
                    .getUserData(account, Config.SUBSCRIBER_KEY);
            if (isSubscriber != null) {
                res = Boolean.parseBoolean(isSubscriber);
            }
        }

        return res;
    }

    /**
     * Parses the stored JSON array. On a parse error the stack trace is printed and null is
     * returned, and the cache stays null, so the next call tries again.
     */
    public List<String> getServicesList() {
        if (mServicesList == null) {
            Account account = getAccount();
            if (account != null) {
                String serviceListAsJson = AccountManager.get(mContext)
                        .getUserData(account, Config.SERVICES_LIST_KEY);
                if (serviceListAsJson != null) {
                    try {
                        mServicesList = new LmfrMapper().readValue(serviceListAsJson,
                                new TypeReference<List<String>>() {});
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mServicesList;
    }

    /**
     * The stored newspaper flag decides the result only for non-subscribers. For subscribers, the
     * services list decides: true only if it contains JELEC, and false if the list is missing.
     */
    public boolean isSubscriberToNewspaper() {
        boolean res = false;
        if (getAccount() != null) {
            res = Boolean.parseBoolean(AccountManager.get(mContext)
                    .getUserData(getAccount(), Config.SUBSCRIBER_NEWSPAPER_KEY));
            if (isSubscriber()) {
                List<String> servicesList = getServicesList();
                if (servicesList != null && servicesList.contains(Config.Service.JELEC)) {
                    res = true;
                } else {
                    res = false;
                }
            }
        }

        return res;
    }

    /**
     * The services list takes precedence; the stored archives flag is consulted only when no list
     * can be loaded.
     */
    public boolean isSubscriberToArchives() {
        boolean res = false;

        Account account = getAccount();

        if (account != null) {
            List<String> servicesList = getServicesList();
            if (servicesList != null) {
                res = servicesList.contains(Config.Service.ARCHIVES);
            } else {
                res = Boolean.parseBoolean(AccountManager.get(mContext)
                        .getUserData(account, Config.SUBSCRIBER_ARCHIVES_KEY));
            }
        }

        return res;
    }

    /**
     * Requires newspaper access first, then FAVORITES in the services list; a missing list gives
     * false.
     */
    public boolean isSubscriberToFavorites() {
        boolean res = false;
        if (isSubscriberToNewspaper()) {
            List<String> servicesList = getServicesList();
            if (servicesList != null) {
                res = servicesList.contains(Config.Service.FAVORITES);
            }
        }

        return res;
    }

    /**
     * Returns 0 when there is no account or no stored id. Integer.parseInt throws
     * NumberFormatException if the stored value is not numeric.
     */
    public int getUserId() {
        int res = 0;
        Account account = getAccount();
        if (account != null) {
            String userId = AccountManager.get(mContext)
                    .getUserData(account, Config.USER_ID_KEY);
            if (userId != null) {
                res = Integer.parseInt(userId);
            }
        }

        return res;
    }

    /**
     * Returns the stored class or null; the inner null check leaves the result unchanged either
     * way.
     */
    public String getSubscriberClass() {
        String res = null;
        Account account = getAccount();
        if (account != null) {
            String subscriberClass = AccountManager.get(mContext)
                    .getUserData(account, Config.SUBSCRIBER_CLASS_KEY);
            if (subscriberClass != null) {
                res = subscriberClass;
            }
        }

        return res;
    }

    public String getUserName() {
        String res = null;
        Account account = getAccount();
        if (account != null) {
            res = AccountManager.get(mContext)
                    .getUserData(account, Config.USER_NAME);
        }

        return res;
    }

    public String getUserSurname() {
        String res = null;
        Account account = getAccount();
        if (account != null) {
            res = AccountManager.get(mContext)
                    .getUserData(account, Config.USER_SURNAME);
        }

        return res;
    }

    /**
     * Returns null when no avatar id is stored; Integer.valueOf throws NumberFormatException on
     * non-numeric text.
     */
    public Integer getUserAvatarId() {
        Integer res = null;
        Account account = getAccount();
        if (account != null) {
            String avatarIdString = AccountManager.get(mContext)
                    .getUserData(account, Config.USER_AVATAR_ID);
            if (avatarIdString != null) {
                res = Integer.valueOf(avatarIdString);
            }
        }

        return res;
    }


    /**
     * Stores the current wall-clock time in milliseconds as a decimal string, which getLastSync
     * parses back.
     */
    public void setLastSync(Context context, Account account) {
        if (context != null && account != null) {
            AccountManager.get(context).setUserData(account, Config.LAST_SYNC_KEY,
                    Long.toString(System.currentTimeMillis()));
        }
    }

    /**
     * Uses the absolute difference, so a stored time in the future also counts as recent. With no
     * stored time, getLastSync gives Long.MIN_VALUE. Subtracting the current time then wraps to a
     * huge positive number, so the result is false.
     */
    public boolean isUpToDate() {
        boolean result = false;
        Account account = getAccount();
        if (account != null) {
            long userLastSyncTime = getLastSync();
            result = Math.abs(userLastSyncTime - System.currentTimeMillis()) <
                    MAX_DAYS_WITHOUT_CONNECTION_MS;
        }

        return result;
    }

    /**
     * Unlike isUpToDate, this uses the signed difference against the 5-minute limit. With no sync
     * time stored (Long.MIN_VALUE), the subscriber is not up to date.
     */
    public boolean isSubscriberUpToDate() {
        boolean result = false;
        Account account = getAccount();
        if (account != null) {
            long userLastSyncTime = getLastSync();
            // The stored time must be later than now minus the limit. For example, with limit L, a
            // sync at now minus L/2 passes and one at now minus 2L fails. Long.MIN_VALUE is never
            // greater, so a missing time fails without overflow.
            result = userLastSyncTime > System.currentTimeMillis() - MAX_MINUTES_WITHOUT_CONNECTION_MS;
        }

        return result;
    }

    /**
     * Long.MIN_VALUE is the "never synced" value. A malformed stored string makes Long.parseLong
     * throw NumberFormatException.
     */
    public long getLastSync() {
        long res = Long.MIN_VALUE;
        Account account = getAccount();
        if (account != null) {
            String lastSync = AccountManager.get(mContext)
                    .getUserData(account, Config.LAST_SYNC_KEY);
            if (lastSync != null) {
                res = Long.parseLong(lastSync);
            }
        }

        return res;
    }

    /**
     * Each call replaces mAuthenticationRequest, so cancelAuthentication reaches only the newest
     * request, and older ones keep running. Caching is turned off so Volley never answers a login
     * from a cached response. The outcome arrives through the two listener classes below.
     */
    public void startAuthentication(String url, String email, String password) {
        mAuthenticationRequest = new AuthenticationRequest(url, email, password, new ConnectionResponseListener(), new ConnectionErrorListener());
        mAuthenticationRequest.setShouldCache(false);
        mRequestQueue.add(mAuthenticationRequest);
    }

    /**
     * Logs in again with the account name and its stored password, after clearing both caches. If
     * there is no account or no password, nothing is sent and no callback fires.
     */
    public void startAuthentication(String url) {
        // Removing local cache.
        mCookieStore = null;
        mServicesList = null;

        Account account = getAccount();
        if (account != null) {
            String password = AccountManager.get(mContext).getPassword(account);
            if (password != null) {
                startAuthentication(url, account.name, password);
            }
        }
    }

    /**
     * Does nothing if no login was ever started. Cancelling keeps Volley from delivering the
     * response to the listeners.
     */
    public void cancelAuthentication() {
        if (mAuthenticationRequest != null) {
            mAuthenticationRequest.cancel();
        }
    }

    /**
     * Only the first account of the app type is used; any others are ignored. Because most getters
     * call this, plain reads can change sync settings: contacts sync is disabled and marked not
     * syncable below Lollipop, and auto-sync for the provider is switched back on.
     */
    public Account getAccount() {
        // Get an instance of the Android account manager.
        AccountManager accountManager = AccountManager.get(mContext);
        Account[] accounts = accountManager.getAccountsByType(Config.ACCOUNT_TYPE);
        Account account = accounts != null && accounts.length > 0 ? accounts[0] : null;

        if (account != null) {
            // Disable auto sync for contacts if possible.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                    ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY)) {
                ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, false);
                ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 0);
            }
            // Force active auto sync for account.
            if (!ContentResolver.getSyncAutomatically(
                    account, mContext.getString(R.string.authentication_provider))) {
                ContentResolver.setSyncAutomatically(
                        account, mContext.getString(R.string.authentication_provider), true);
            }
        }

        return account;
    }

    /**
     * Calls getAccount, so it carries the same sync-setting side effects.
     */
    public boolean isAuthenticated() {
        return getAccount() != null;
    }

    public void requestSync() {
        requestSync(false);
    }

    public void requestSyncWithCookiesUpdate() {
        requestSync(true);
    }

    /**
     * Requests an expedited, manual sync for the provider. The extra flag tells SyncAdapter
     * whether to refresh cookies. The caches are cleared even when there is no account.
     */
    private void requestSync(boolean refreshCookies) {
        Account account = getAccount();
        if (account != null) {
            Bundle settingsBundle = new Bundle();
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            settingsBundle.putBoolean(SyncAdapter.FORCE_REFRESH_COOKIES_KEY, refreshCookies);
            ContentResolver.requestSync(account, mContext.getString(R.string.authentication_provider), settingsBundle);
        }

        // Removing local cache.
        mCookieStore = null;
        mServicesList = null;
    }

    /**
     * Writes every field synchronously except the services JSON, which is written on a background
     * thread. The archives and newspaper flags are updated only when services is non-null;
     * otherwise their previous values stay. The subscriber flag is true only when getAbonne
     * returns Boolean.TRUE.
     */
    public void setUser(User user) {
        Account account = getAccount();
        if (account != null) {
            AccountManager accountManager = AccountManager.get(mContext);
            final List<String> services = user.getServices();
            if (services != null) {
                accountManager.setUserData(account,
                        Config.SUBSCRIBER_ARCHIVES_KEY,
                        Boolean.toString(services.contains(Config.Service.ARCHIVES)));
                accountManager.setUserData(account,
                        Config.SUBSCRIBER_NEWSPAPER_KEY,
                        Boolean.toString(services.contains(Config.Service.JELEC)));
            }

            boolean isSubscriber = user.getAbonne() != null && user.getAbonne().equals(Boolean.TRUE);

            accountManager.setUserData(account,
                    Config.SUBSCRIBER_KEY,
                    String.valueOf(isSubscriber));
            accountManager.setUserData(account,
                    Config.SUBSCRIBER_CLASS_KEY,
                    user.getClasseAbonnement());
            accountManager.setUserData(account,
                    Config.USER_ID_KEY,
                    Integer.toString(user.getId()));
            accountManager.setUserData(account,
                    Config.USER_NAME,
                    user.getNom());
            accountManager.setUserData(account,
                    Config.USER_SURNAME,
                    user.getPrenom());
            accountManager.setUserData(account,
                    Config.USER_AVATAR_ID,
                    user.getAvatarId() == null ? null : String.valueOf(user.getAvatarId()));

            // Serialize & save services list
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String servicesListAsJson = null;
                    if (services != null) {
                        try {
                            servicesListAsJson = new LmfrMapper().writeValueAsString(services);
                        } catch (JsonProcessingException e) {
                            Log.e(TAG, "Unable to save user menu in preferences", e);
                        }
                    }
                    accountManager.setUserData(account,
                            Config.SERVICES_LIST_KEY,
                            servicesListAsJson);
                }
            }).start();
        }
    }

    /**
     * Reads from the default shared preferences, where setUserSyncUrl writes.
     */
    public String getUserSyncUrl() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString(
                USER_SYNC_URL_KEY, Config.DEFAULT_USER_SYNC_URL);
    }

    public void setUserSyncUrl(String url) {
        // apply() writes to disk asynchronously, but getUserSyncUrl sees the new value right away.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(USER_SYNC_URL_KEY, url).apply();
    }

    /**
     * Turns the AccountManager removal result into DisconnectionCallback calls; removal counts as
     * successful only when the future returns Boolean.TRUE.
     */
    private final class DisconnectionAccountManagerCallback implements AccountManagerCallback<Boolean> {

        private final DisconnectionCallback mDisconnectionCallback;

        private DisconnectionAccountManagerCallback(DisconnectionCallback disconnectionCallback) {
            mDisconnectionCallback = disconnectionCallback;
        }

        @Override
        public void run(AccountManagerFuture<Boolean> future) {
            try {
                if (mDisconnectionCallback != null) {
                    // A null future or a null or false result is reported as a failure.
                    if (future != null && future.getResult() != null && future.getResult()) {
                        mDisconnectionCallback.onDisconnectionSucceeded();
                    } else {
                        mDisconnectionCallback.onDisconnectionFailed();
                    }
                }
            } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                // Exceptions from getResult are logged and reported as a failure. getResult runs
                // only when mDisconnectionCallback is non-null, so the callback is never null
                // here.
                Log.e(TAG, e.getMessage(), e);
                mDisconnectionCallback.onDisconnectionFailed();
            }
        }
    }

    /**
     * Every Volley error, whether a network failure or an HTTP error status, is reported as
     * onNetworkFailed.
     */
    private final class ConnectionErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG, "error connecting user", error);
            if (mConnectionCallback != null) {
                mConnectionCallback.onNetworkFailed();
            }
        }
    }

    /**
     * Login succeeds only when the response result is true and the cookie list is non-null. A
     * false result or a null list is reported as onAuthenticationFailed. Nothing is stored here;
     * the cookies go only to the callback.
     */
    private final class ConnectionResponseListener implements Response.Listener<AuthenticationResponse> {
        @Override
        public void onResponse(AuthenticationResponse response) {
            Log.i(TAG, "Success connecting user");
            List<Cookie> cookiesList = null;

            if (response.getResult()) {
                cookiesList = response.getCookies();
            }

            if (mConnectionCallback != null) {
                if (cookiesList != null) {
                    mConnectionCallback.onConnectionSucceeded(cookiesList);
                } else {
                    mConnectionCallback.onAuthenticationFailed();
                }
            }
        }
    }
}
