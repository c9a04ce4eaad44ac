/*
 * Application subclass that builds process-wide state at startup. It records the application
 * context, forces configuration loading, sets up the shared image loader, then creates and starts
 * one Volley queue and builds the authentication controller on it. The context, queue and
 * controller sit in static fields, so every getter returns null until onCreate has run.
 */
package com.torralio.android.archives;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torralio.android.archives.common.ConfigurationProperties;
import com.torralio.androidapp.account.ApplicationAuthenticable;
import com.torralio.androidapp.account.authentication.AuthenticationController;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Init a RequestQueue when the application is launched
 */
public class App extends Application implements ApplicationAuthenticable {

    /**
     * Assigned first in onCreate. Config computes its storage path from this context by calling
     * getFilesDir on it when the Config class loads, so loading Config earlier throws a
     * NullPointerException.
     */
    private static Context sContext;

    private static RequestQueue sRequestQueue;

    private static AuthenticationController sAuthenticationController;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();

        // Init ConfigurationProperties
        ConfigurationProperties.forceInitialization();

        // Init ImageLoader with a simple configuration.
        initImageLoader();

        sRequestQueue = Volley.newRequestQueue(this);
        sRequestQueue.start();

        // Built last because it is handed the already started queue.
        sAuthenticationController = AuthenticationController.getInstance(this, sRequestQueue);
    }

    @Override
    public void onTerminate(){
        // Stop RequestQueue on app close.
        sRequestQueue.stop();

        super.onTerminate();
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static AuthenticationController getAuthenticationController() {
        return sAuthenticationController;
    }

    @Override
    public String getAuthenticationUrl() {
        return Config.AUTH_LOGIN_URL;
    }

    @Override
    public String getRegistrationUrl() {
        // Unlike the login and password URLs, this one comes from ConfigurationProperties, which
        // onCreate initializes.
        return ConfigurationProperties.getUrlAbonnement();
    }

    @Override
    public String getResetPassword() {
        return Config.AUTH_PASSWORD_URL;
    }

    @Override
    public RequestQueue getRequestQueue() {
        return sRequestQueue;
    }

    /**
     * The fade duration is the platform's short animation time, and images are cached in memory
     * and on disk by default. This must run before other code displays images through
     * ImageLoader.getInstance().
     */
    private void initImageLoader() {
        // create default options and image loading configuration
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new FadeInBitmapDisplayer(getResources().getInteger(android.R.integer.config_shortAnimTime)))
                .build();

        ImageLoaderConfiguration defaultConfiguration = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build();

        // Initialize ImageLoader with configuration
        ImageLoader.getInstance().init(defaultConfiguration);
    }

}
