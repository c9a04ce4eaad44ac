/*
 * Loads ConfigurationProperties.INSTANCE in two stages through RoboSpice: a cache read picks what
 * the app starts with, then a network request refreshes it. initConfigurationProperties reads the
 * cached JSON text. If that read fails, returns nothing, or holds text that doesn't parse, the
 * bundled asset file is parsed instead. Either way the listener is notified once, and a
 * ConfigurationPropertiesRequest then runs whose parsed result, when valid, replaces INSTANCE
 * without a second notification. A listener must be set before the cache read completes to be
 * told.
 */
package com.torralio.android.archives.common;

import android.util.Log;

import com.torralio.android.archives.App;
import com.torralio.android.archives.Config;
import com.torralio.android.archives.interfaces.OnConfigurationPropertiesInitializeListener;
import com.torralio.android.archives.net.ConfigurationPropertiesRequest;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationPropertiesController {

    /** A tag for logging. */
    private static final String TAG = ConfigurationPropertiesController.class.getSimpleName();

    /** The key used for caching. */
    private static final String CACHE_KEY = "ConfigurationProperties";

    private final SpiceManager mSpiceManager;

    private OnConfigurationPropertiesInitializeListener mOnConfigurationPropertiesInitializeListener;

    public ConfigurationPropertiesController(SpiceManager spiceManager) {
        mSpiceManager = spiceManager;
    }

    public void initConfigurationProperties() {
        // A cache expiry of 0L makes RoboSpice return the cached value whatever its age, so this
        // step does not go to the network; the listener picks the fallback.
        mSpiceManager.getFromCache(String.class, CACHE_KEY, 0L, new ConfigurationPropertiesCachedFileListener());
    }

    public boolean areConfigurationPropertiesInitialized() {
        // True once the cache or the asset path produced an instance; it stays false if both
        // yielded null, even though the listener was still notified.
        return ConfigurationProperties.INSTANCE != null;
    }

    public void setOnConfigurationPropertiesInitializeListener(OnConfigurationPropertiesInitializeListener onConfigurationPropertiesInitializeListener) {
        mOnConfigurationPropertiesInitializeListener = onConfigurationPropertiesInitializeListener;
    }

    private final class ConfigurationPropertiesCachedFileListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.i(TAG, "Cached file request failed : " + spiceException.getMessage() + " --> using assets");

            // If the cached file is not found or corrupted, we use the one in assets
            ConfigurationProperties.INSTANCE = initConfigurationPropertiesFromAssets();

            // And notify the possible listeners
            if (mOnConfigurationPropertiesInitializeListener != null) {
                mOnConfigurationPropertiesInitializeListener.onConfigurationPropertiesInitialize();
            }

            // Request the last version of the file
            mSpiceManager.execute(new ConfigurationPropertiesRequest(), CACHE_KEY, -1L, new ConfigurationPropertiesUpdateRequestListener());
        }

        @Override
        public void onRequestSuccess(String result) {

            if (result == null) {
                Log.i(TAG, "First launch, using assets");
                // The asset path can also return null, leaving INSTANCE null while the listener
                // below still runs.
                ConfigurationProperties.INSTANCE = initConfigurationPropertiesFromAssets();
            } else {
                Log.i(TAG, "Normal launch, retrieving data from cache");
                ConfigurationProperties.INSTANCE = initConfigurationPropertiesFromRequest(result);
                // If the cached text no longer parses, the one in assets is used
                if (ConfigurationProperties.INSTANCE == null) {
                    ConfigurationProperties.INSTANCE = initConfigurationPropertiesFromAssets();
                }
            }

            if (mOnConfigurationPropertiesInitializeListener != null) {
                mOnConfigurationPropertiesInitializeListener.onConfigurationPropertiesInitialize();
            }

            // In all cases, we request the last version of the file, to always cache the last version on the device
           mSpiceManager.execute(new ConfigurationPropertiesRequest(), CACHE_KEY, -1L, new ConfigurationPropertiesUpdateRequestListener());
        }
    }

    /**
     * Handles the refresh issued after startup. The -1L expiry passed with it makes RoboSpice
     * treat any cached copy as expired, so the request always runs, and the text it stores under
     * CACHE_KEY is what the next cache read looks up.
     */
    private final class ConfigurationPropertiesUpdateRequestListener implements RequestListener<String> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed refresh leaves the current INSTANCE in place.
            Log.i(TAG, "Update request failure : it if data are be up to date. But it can be due to network exceptions.");
        }

        @Override
        public void onRequestSuccess(String result) {

            Log.i(TAG, "Update request received");

            if (result != null) {
                ConfigurationProperties updatedConfigurationProperties = initConfigurationPropertiesFromRequest(result);

                if (updatedConfigurationProperties != null) {
                    // Only a parsed, non-null result replaces INSTANCE. The listener is not called
                    // again, so values captured earlier, such as the default in
                    // Preferences.Resources, keep the old configuration.
                    ConfigurationProperties.INSTANCE = updatedConfigurationProperties;
                }
            }
        }
    }

    /**
     * Returns null, after printing the stack trace, when the asset is missing or its JSON doesn't
     * parse. closeQuietly in finally closes the stream on every path and accepts the null left
     * when open throws.
     */
    private ConfigurationProperties initConfigurationPropertiesFromAssets() {
        // Init configuration with setup.json file in assets folder
        ConfigurationProperties configurationProperties = null;
        InputStream is = null;
        try {

            is = App.getAppContext().getAssets().open(Config.CONFIGURATION_PROPERTIES_ASSETS_FILE_NAME);

            if (is != null) {

                String json = IOUtils.toString(is);

                JSONObject jsonObject = new JSONObject(json);

                if (json != null) {
                    configurationProperties = new ConfigurationProperties(jsonObject);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }
        return configurationProperties;
    }

    /**
     * Returns null when the text is not a JSON object, so callers can fall back; the JSONException
     * is printed, not rethrown.
     */
    private ConfigurationProperties initConfigurationPropertiesFromRequest(String jsonString) {

        ConfigurationProperties configurationProperties = null;

        try {

            JSONObject jsonObject = new JSONObject(jsonString);

            if (jsonObject != null) {
                configurationProperties = new ConfigurationProperties(jsonObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return configurationProperties;
    }
}
