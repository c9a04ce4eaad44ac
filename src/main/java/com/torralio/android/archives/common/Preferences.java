/*
 * Stores small values in one private SharedPreferences file, grouped as static helpers in Net and
 * Resources. Net keeps two last-modified strings, one for the timeline and one for the
 * configuration, and returns null for one never saved. Resources keeps a maximum number of
 * resources whose fallback comes from ConfigurationProperties. Each setter writes with commit,
 * which saves synchronously on the calling thread.
 */
package com.torralio.android.archives.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.torralio.android.archives.App;

public class Preferences {

    /**
     * Captured when Preferences is first initialized, so App.getAppContext() must already return a
     * context by then; every helper reads the file through it.
     */
    private static final Context APP_CONTEXT = App.getAppContext();

    private static final String PREFERENCES_NAME = "shared_prefs";

    public static final class Net {

        private static final String TIMELINE_LAST_MODIFIED_KEY = "timeline_last_modif_key";

        public static String getTimeLineLastModified() {
            SharedPreferences settings = APP_CONTEXT.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            return settings.getString(TIMELINE_LAST_MODIFIED_KEY, null);
        }

        public static void setTimeLineLastModified(String lastModified) {

            final SharedPreferences settings = APP_CONTEXT.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(TIMELINE_LAST_MODIFIED_KEY, lastModified);
            editor.commit();
        }

        private final static String CONFIGURATION_PROPERTIES_LAST_MODIFIED_KEY = "configuration_properties_last_modif_key";

        public static String getConfigurationPropertiesLastModified() {
            SharedPreferences settings = APP_CONTEXT.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            return settings.getString(CONFIGURATION_PROPERTIES_LAST_MODIFIED_KEY, null);
        }

        public static void setConfigurationPropertiesLastModified(String lastModified) {

            final SharedPreferences settings = APP_CONTEXT.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(CONFIGURATION_PROPERTIES_LAST_MODIFIED_KEY, lastModified);
            editor.commit();
        }
    }

    public static final class Resources {

        /**
         * Evaluated once, when Resources is first used; if ConfigurationProperties.INSTANCE is
         * still null then, this stays 0 for the life of the process, even after the configuration
         * loads.
         */
        private final static int DEFAULT_NUMBER_OF_RESOURCES = ConfigurationProperties.getDefaultNumberOfResources();

        private final static String MAX_NUMBER_OF_RESOURCES_KEY = "max_number_of_resources_key";

        public static int getMaxNumberOfResources() {
            SharedPreferences settings = APP_CONTEXT.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            // Returns the saved value if any, else the default captured above.
            return settings.getInt(MAX_NUMBER_OF_RESOURCES_KEY, DEFAULT_NUMBER_OF_RESOURCES);
        }

        public static void setMaxNumberOfResources(int maxNumberOfResources) {
            final SharedPreferences settings = APP_CONTEXT.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(MAX_NUMBER_OF_RESOURCES_KEY, maxNumberOfResources);
            editor.commit();
        }
    }

}
