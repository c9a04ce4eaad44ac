package com.torralio.androidapp.account;

import com.torralio.androidapp.account.synchronization.SyncAdapter;

/**
 * Configuration of the account library.
 */
public class Config {

    // constants
    public static final String ACCOUNT_TYPE = "com.torralio.androidapp";

    // Constants for the user
    public static final String LAST_SYNC_KEY = "last_sync";
    public static final String USER_ID_KEY = "user_id";
    public static final String SUBSCRIBER_KEY = "subscriber";
    public static final String SUBSCRIBER_ARCHIVES_KEY = "archives_subscriber";
    public static final String SUBSCRIBER_CLASS_KEY = "subscriber_class";
    public static final String SUBSCRIBER_NEWSPAPER_KEY = "newspaper_subscriber";
    public static final String SERVICES_LIST_KEY = "services_list";
    public static final String JSON_KEY = "USER_RESULT";
    public static final String COOKIES_KEY = "cookies";
    public static final String USER_NAME = "user_name";
    public static final String USER_SURNAME = "user_surname";
    public static final String USER_AVATAR_ID = "user_avatar_id";

    // Constants for the network
    public static final String DEFAULT_USER_SYNC_URL = "https://mobiles.news.example/ws/1/auth/user/";

    // Constants for the authentication
    public static final long MAX_DAYS_WITHOUT_CONNECTION = 30;

    // Services ID
    public static class Service {
        public static final String FAVORITES = "classeur";
        public static final String JELEC = "jelec";
        public static final String ARCHIVES = "dossiers_archives";
    }

    // Old authority for the contacts.
    public static final String LEGACY_AUTHORITY = "com.android.contacts";

    public static final long MAX_MINUTES_WITHOUT_CONNECTION = 5;

    /**
     * Action name built from the SyncAdapter class name plus ".stop", for example
     * "com.torralio.androidapp.account.synchronization.SyncAdapter.stop". LoginActivity's
     * SyncReceiver listens for exactly this string, so the sender and the receiver must both use
     * this constant.
     */
    public static final String STOP_SYNC_ACTION = SyncAdapter.class.getName() + ".stop";
}
