/*
 * Holds global constants: the remote configuration URL, asset JSON paths, authentication
 * endpoints, the store link prefix and local file locations. STORAGE_PATH is computed once, when
 * the class loads, from App's stored context, so Config must not be touched before App.onCreate
 * sets it.
 */
package com.torralio.android.archives;

/**
 * Useful global path used in the application
 */
public class Config {

    public static final String ABOUT_US = "http://www.publisher.example/services-aux-internautes/article/2015/04/23/l-equipe_1673027_3388.html";

    private static final String ASSETS_DATA_FOLDER_NAME = "data";

    public static final String CONFIGURATION_PROPERTIES_URL = "http://www.publisher.example/medias/mobile/data/archives/android-setup.json";
    /**
     * Asset paths are relative to the data folder, giving data/setup.json here and
     * data/timeline.json below.
     */
    public static final String CONFIGURATION_PROPERTIES_ASSETS_FILE_NAME = ASSETS_DATA_FOLDER_NAME +  "/setup.json";

    public static final String TIMELINE_ASSETS_FILE_NAME = ASSETS_DATA_FOLDER_NAME +  "/timeline.json";


    /**
     * METADATA
     */
    public static final String METADATA_FILE_NAME = "data.json";


    /**
    * MARKET
    */
    public static final String MARKET_URL = "market://details?id=";

    /**
     * AUTHENTICATION
     */

    public static final String AUTH_LOGIN_URL = "https://mobiles.publisher.example/ws/1/auth/login/";
    public static final String AUTH_PASSWORD_URL = "https://wwws.publisher.example/api/1/user/pass/";

    /**
     * STORAGE
     */
    public static final String STORAGE_PATH = App.getAppContext().getFilesDir() +"/";
    /**
     * Scheme prefix: prepending it to an absolute path such as STORAGE_PATH yields a file URI
     * string.
     */
    public static final String FILE_URI_PREFIX = "file://";


}
