package com.torralio.android.archives.util;

import android.accounts.Account;

import com.at.ATParams;
import com.at.ATTag;
import com.torralio.android.archives.App;
import com.torralio.android.archives.common.ConfigurationProperties;

import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * Analytics helper whose send methods do nothing when ATTAG is null, that is, when the tag could
 * not be configured.
 */
public class AnalyticsUtils {

    /**
     * Orientation attribute name
     */
    private static final String ORIENTATION_KEY = "x1";

    /**
     * landscape orientation of the device
     */
    private static final String LANDSCAPE_VALUE = "1";

    /**
     * Account id attribute name
     */
    private static final String ACCOUNT_ID_KEY = "an";

    /**
     * Account class attribute name
     */
    private static final String ACCOUNT_CLASS_KEY = "ac";

    /**
     * Regex for diacritics
     */
    private static final Pattern PATTERN = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    /**
     * Tag list
     */
    public static final String SPLASHSCREEN = "Splashscreen::Splashscreen::Splashscreen::Splashscreen";
    public static final String SETTINGS = "Parametres::Parametres::Parametres::Parametres";
    public static final String LIST_DECADES = "Homepage::Liste::Liste::Liste";
    public static final String TIMELINE = "Homepage::Timeline::Timeline::Timeline";
    public static final String PREFIX_KEY = "prefix_key";
    public static final String PREFIX_SIZE_KEY = "number_of_elements_in_prefix_key";
    public static final int REQUIRED_SIZE = 4;
    public static final String CGU = "Parametres::CGU::CGU::CGU";
    public static final String CLEAR_MEMORY = "Parametres::Sauvegarde::Vider_la_memoire::Vider_la_memoire";



    /**
     * Atinternet Tag
     */
    private static ATTag ATTAG;
    static {
        // The tag is built only when both the subdomain and the id are configured. Otherwise it
        // stays null and every hit and click is dropped.
        if (ConfigurationProperties.getXitiSubdomain() != null
                && ConfigurationProperties.getXitiId() != null) {
            ATTAG = ATTag.init(App.getAppContext(), ConfigurationProperties.getXitiSubdomain(), ConfigurationProperties.getXitiId());
            ATTAG.setOfflineMode(ATTag.OfflineMode.OfflineModeRequired);
            ATTag.sendNow(); // launch cache
        } else {
            ATTAG = null;
        }
    }

    /**
     * Send a hit tag to the analytics framework
     * @param page page name
     */
    public static void sendHit(String page) {
        // Checked on every call because the static initializer may leave ATTAG null.
        if(ATTAG != null) {
            ATParams atParams = initATParams();

            atParams.setPage(normalize(page));
            atParams.xt_sendTag();
        }
    }

    /**
     * Send a action tag to the analytics framework
     * @param chapter1 chapter
     * @param clicType clic type
     */
    public static void sendClick(String chapter1, ATParams.clicType clicType) {
        if(ATTAG != null) {
            ATParams atParams = initATParams();

            // The first argument is passed empty, and only the normalized chapter is sent.
            atParams.xt_click("", normalize(chapter1), clicType);
            atParams.xt_sendTag();
        }
    }

    /**
     * Init the atparam object, add common attributes
     * @return the atparam object, to put additionnal attributes
     */
    private static ATParams initATParams() {
        ATParams res = new ATParams();
        // Orientation is always reported as landscape, whatever the device's actual orientation.
        res.put(ORIENTATION_KEY, LANDSCAPE_VALUE);
        Account account = App.getAuthenticationController().getAccount();
        // The account id and class are added only when an account exists. Hits without an account
        // carry only the orientation.
        if ( null != account) {
            res.put(ACCOUNT_ID_KEY,
                    Integer.toString(App.getAuthenticationController().getUserId())
                    );
            res.put(ACCOUNT_CLASS_KEY,
                    App.getAuthenticationController().getSubscriberClass()
                    );
        }
        return res;
    }

    /**
     * Normalize a string: remove diacritics and replace spaces with underscores
     * @param text The string you want to normalize
     * @return the string without diacritics and with underscores instead of spaces
     */
    private static String normalize(String text) {
        // NFD splits an accented letter into its base letter plus a combining mark, which the
        // pattern then strips. For example, "Vider la mémoire" becomes "Vider_la_memoire".
        String res = Normalizer.normalize(text, Normalizer.Form.NFD);
        return PATTERN.matcher(res).replaceAll("").replaceAll(" ", "_");
    }

}
