/*
 * Holds the app's configuration, parsed from one JSON object, and exposes it through static
 * getters that all read one shared instance. The constructor copies each top-level key into a
 * final field. It then builds two derived structures: a map from page type to a list of ad
 * position strings, and a list of zoom levels with their ponderation lists.
 * ConfigurationPropertiesController parses the JSON and assigns INSTANCE. Until it does, every
 * getter returns a fallback instead of throwing, and since each getter reads INSTANCE afresh, a
 * later reassignment is seen by the next call.
 */
package com.torralio.android.archives.common;

import com.torralio.android.archives.model.TimeLineZoomLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationProperties {

    /**
     * JSON keys read by the constructor. Top-level values are read with optString or optInt, so a
     * missing key, or a non-numeric value for an int key, yields an empty string or 0 rather than
     * an exception.
     */
    private static final String VERSION = "version";

    private static final String TIMELINE_FIRST_YEAR = "timeline_first_year";

    private static final String DEFAULT_TIME_LINE_EVENT = "item_id_default";

    private static final String PRIX_TEMPS_FORT = "prixTempsFort";

    private static final String PRIX_DOSSIER = "prixDossier";

    private static final String STORE_PACKAGE_DEFAULT = "store_package_default";

    private static final String MIN_NUMBER_OF_RESOURCES = "store_package_minimum";

    private static final String MAX_NUMBER_OF_RESOURCES = "store_package_maximum";

    private static final String ARTICLE_HTML_FORMAT = "html_article_format";

    private static final String TERMS_HTML = "html_terms";

    private static final String SMART_SITEID = "SAS_SiteId";

    private static final String SMART_PAGEID = "SAS_PageId";

    private static final String SMART_FORMATID = "SAS_FormatId";

    /**
     * Key of a nested object whose ARTICLE, PORTFOLIO, VIDEO and INFOGRAPHIE entries are arrays of
     * ad positions; those four names are also the map keys that getAdsPositionsListByPageType
     * looks up.
     */
    private static final String INTERSTICIELS = "intersticiels";

    private static final String ARTICLE = "article";

    private static final String PORTFOLIO = "portfolio";

    private static final String VIDEO = "video";

    private static final String INFOGRAPHIE = "infographie";

    private static final String URL_ABO = "url_abo";

    private static final String LEMONDE_APP_PACKAGE_NAME = "lemonde_app_package_name";

    private static final String SHARING_SUBJECT = "sharing_subject";

    private static final String SHARING_SIGNATURE = "sharing_signature";

    private static final String TIMELINE_URL = "timeline_url";

    private static final String HOCKEY_APP_ID = "hockey_app_id";

    private static final String XITI_SUBDOMAIN = "xiti_subdomain";

    private static final String XITI_ID = "xiti_id";

    /**
     * Key of an array of zoom objects; each needs ZOOM_NIVEAU and ZOOM_PLAGE values readable as
     * ints and may carry a ZOOM_PONDERATION array.
     */
    private static final String ZOOM = "zoom";

    private static final String ZOOM_NIVEAU = "niveau";

    private static final String ZOOM_PONDERATION = "ponderation";

    private static final String ZOOM_PLAGE = "plage";

    /**
     * Shared instance read by every static getter; package-private so
     * ConfigurationPropertiesController can assign it, and null until a configuration has loaded.
     * An update replaces the whole object rather than changing its fields, which are all final.
     */
    static ConfigurationProperties INSTANCE = null;

    private final String version;

    private final int timeLineFirstYear;

    private final int defaultTimeLineEvent;

    private final String highlightPrice;

    private final String topicPrice;

    private final int defaultNumberOfResources;

    private final int minNumberOfResources;

    private final int maxNumberOfResources;

    private final String articleHtmlFormat;

    private final String termsHtml;

    private final int smartSiteId;

    private final String smartPageId;

    private final int smartFormatId;
    
    private final String abonnementUrl;
    
    private final String leMondeAppPackageName;

    private final String sharingSubject;

    private final String sharingSignature;

    private final String timelineUrl;

    private final String hockeyAppId;

    private final String xitiSubdomain;

    private final String xitiId;

    /**
     * Null when the JSON has no intersticiels object; otherwise holds at most the four known page
     * types.
     */
    private final Map<String, List<String>> adsPositionsListByPageTypeMap;

    /**
     * Zoom levels in JSON array order with malformed entries skipped, so an index here can differ
     * from the entry's position in the JSON; null when the zoom key is absent or not an array.
     */
    private final List<TimeLineZoomLevel> ponderationsListByZoomLevelArray;

    /**
     * Package-private, so instances are built only from this package, as the controller does.
     * Rejects null up front; any other object, even an empty one, succeeds with every field at its
     * fallback.
     */
    ConfigurationProperties(JSONObject jsonObject) {

        if (jsonObject == null) {
            throw new NullPointerException();
        }

        version = jsonObject.optString(VERSION);

        timeLineFirstYear = jsonObject.optInt(TIMELINE_FIRST_YEAR);

        defaultTimeLineEvent = jsonObject.optInt(DEFAULT_TIME_LINE_EVENT);

        highlightPrice = jsonObject.optString(PRIX_TEMPS_FORT);

        topicPrice = jsonObject.optString(PRIX_DOSSIER);

        defaultNumberOfResources = jsonObject.optInt(STORE_PACKAGE_DEFAULT);

        minNumberOfResources = jsonObject.optInt(MIN_NUMBER_OF_RESOURCES);

        maxNumberOfResources = jsonObject.optInt(MAX_NUMBER_OF_RESOURCES);

        articleHtmlFormat = jsonObject.optString(ARTICLE_HTML_FORMAT);

        termsHtml = jsonObject.optString(TERMS_HTML);

        smartSiteId = jsonObject.optInt(SMART_SITEID);

        smartPageId = jsonObject.optString(SMART_PAGEID);

        smartFormatId = jsonObject.optInt(SMART_FORMATID);
        
        abonnementUrl = jsonObject.optString(URL_ABO);
        
        leMondeAppPackageName = jsonObject.optString(LEMONDE_APP_PACKAGE_NAME);

        sharingSubject = jsonObject.optString(SHARING_SUBJECT);

        sharingSignature = jsonObject.optString(SHARING_SIGNATURE);

        timelineUrl = jsonObject.optString(TIMELINE_URL);

        hockeyAppId = jsonObject.optString(HOCKEY_APP_ID);

        xitiSubdomain = jsonObject.optString(XITI_SUBDOMAIN);

        xitiId = jsonObject.optString(XITI_ID);

        // The two derived structures are built last from the same object; neither helper lets a
        // JSONException escape, because they use opt methods or catch it per entry.
        adsPositionsListByPageTypeMap = initAdsPositionsListByPageTypeMap(jsonObject);

        ponderationsListByZoomLevelArray = initPonderationsListByZoomLevelArray(jsonObject);
    }

    /**
     * A no-op method to force this class to get initialized.
     */
    public static void forceInitialization() {
        // Nothing to do.
    }

    /*
     * Getters
     */

    public static String getVersion() {
        // Like every String getter below, returns null rather than throwing when no configuration
        // is loaded.
        String res = null;
        if (INSTANCE != null) {
            res = INSTANCE.version;
        }
        return res;
    }

    /**
     * Get the default time line event
     * 
     * @return the default time line event
     */
    public static int getDefaultTimeLineEvent() {
        // Falls back to Integer.MIN_VALUE, unlike the other int getters which fall back to 0, so
        // an event id of 0 read from JSON still differs from the unloaded result.
        int res = Integer.MIN_VALUE;
        if (INSTANCE != null) {
            res = INSTANCE.defaultTimeLineEvent;
        }
        return res;
    }

    /**
     * Get the highlight price
     * 
     * @return the highlight price
     */
    public static String getHighlightPrice() {
        String res = null;
        if (INSTANCE != null) {
            res = INSTANCE.highlightPrice;
        }
        return res;
    }

    /**
     * Get the topic price
     * 
     * @return the topic price
     */
    public static String getTopicPrice() {
        String res = null;
        if (INSTANCE != null) {
            res = INSTANCE.topicPrice;
        }
        return res;
    }

    /**
     * Get the minimum number of resources
     * 
     * @return the minimum number of resources
     */
    public static int getMinNumberOFResources() {
        // The int getters other than getDefaultTimeLineEvent return 0 both when no configuration
        // is loaded and when the key was missing from the JSON.
        int res = 0;
        if (INSTANCE != null) {
            res = INSTANCE.minNumberOfResources;
        }
        return res;
    }

    /**
     * Get the maximum number of resources
     * 
     * @return the maximum number of resources
     */
    public static int getMaxNumberOFResources() {
        int res = 0;
        if (INSTANCE != null) {
            res = INSTANCE.maxNumberOfResources;
        }
        return res;
    }

    /**
     * Get the article Html format
     * 
     * @return the article Html format
     */
    public static String getArticleHtmlFormat() {
        String res = null;
        if (INSTANCE != null) {
            res = INSTANCE.articleHtmlFormat;
        }
        return res;
    }

    /**
     * Get the Terms Html format
     * 
     * @return the Terms Html format
     */
    public static String getTermsHtml() {
        String res = null;
        if (INSTANCE != null) {
            res = INSTANCE.termsHtml;
        }
        return res;
    }

    /**
     * Get the smart site id
     * 
     * @return the smart site id
     */
    public static int getSmartSiteId() {
        int res = 0;
        if (INSTANCE != null) {
            res = INSTANCE.smartSiteId;
        }
        return res;
    }

    /**
     * Get the smart page id
     * 
     * @return the smart page id
     */
    public static String getSmartPageId() {
        String res = null;
        if (INSTANCE != null) {
            res = INSTANCE.smartPageId;
        }
        return res;
    }

    /**
     * Get the smart Format Id
     * 
     * @return the smart format Id
     */
    public static int getSmartFormatId() {
        int res = 0;
        if (INSTANCE != null) {
            res = INSTANCE.smartFormatId;
        }
        return res;
    }
    
    /**
     * Get the abonnement url
     * 
     * @return the abonnement url
     */
    public static String getUrlAbonnement() {
        String res = null;
        if (INSTANCE != null) {
            res = INSTANCE.abonnementUrl;
        }
        return res;
    }
    
    /**
     * Get the Lemonde appp package name
     * 
     * @return the package name
     */
    public static String getLeMondeAppPackageName() {
        String res = null;
        if (INSTANCE != null) {
            res = INSTANCE.leMondeAppPackageName;
        }
        return res;
    }

    /**
     * Get the sharing signature
     * 
     * @return the sharing signature
     */
    public static String getSharingSignature() {
        String res = null;
        if (INSTANCE != null) {
            res = INSTANCE.sharingSignature;
        }
        return res;
    }

    /**
     * Get the sharing subject
     * 
     * @return the sharing subject
     */
    public static String getSharingSubject() {
        String res = null;
        if (INSTANCE != null) {
            res = INSTANCE.sharingSubject;
        }
        return res;
    }

    /**
     * Get the hockey app Id
     * 
     * @return the Hockey app id
     */
    public static String getHockeyAppId() {
        String res = null;
        if (INSTANCE != null) {
            res = INSTANCE.hockeyAppId;
        }
        return res;
    }

    /**
     * Get the xiti sub domain
     * 
     * @return the xiti sub domain
     */
    public static String getXitiSubdomain() {
        String res = null;
        if (INSTANCE != null) {
            res = INSTANCE.xitiSubdomain;
        }
        return res;
    }

    /**
     * Get the xiti Id
     * 
     * @return the xiti id
     */
    public static String getXitiId() {
        String res = null;
        if (INSTANCE != null) {
            res = INSTANCE.xitiId;
        }
        return res;
    }

    /**
     * Get the timeline url
     * 
     * @return the timeline url
     */
    public static String getTimelineUrl() {
        String res = null;
        if (INSTANCE != null) {
            res = INSTANCE.timelineUrl;
        }
        return res;
    }

    /**
     * Get the first time line year
     * 
     * @return the first time line year
     */
    public static int getTimeLineFirstYear() {
        int res = 0;
        if (INSTANCE != null) {
            res = INSTANCE.timeLineFirstYear;
        }
        return res;
    }

    /**
     * Read once by Preferences.Resources when that class initializes; a 0 returned here at that
     * moment stays in effect there.
     */
    public static int getDefaultNumberOfResources() {
        int res = 0;
        if (INSTANCE != null) {
            res = INSTANCE.defaultNumberOfResources;
        }
        return res;
    }

    /**
     * Returns null when unloaded, when the JSON had no intersticiels object, or when pageType is
     * not one of the four known keys or its value was not an array; an empty array gives an empty
     * list. The stored list itself is returned, so a caller's changes show up in later calls.
     */
    public static List<String> getAdsPositionsListByPageType(String pageType) {
        List<String> res = null;
        if (INSTANCE != null && INSTANCE.adsPositionsListByPageTypeMap != null) {
            res = INSTANCE.adsPositionsListByPageTypeMap.get(pageType);
        }
        return res;
    }

    /**
     * zoomLevel is an index into the list of parsed entries, not a match on niveau, and an index
     * outside 0..size-1 makes List.get throw IndexOutOfBoundsException. Example: with entries of
     * niveau 1, 2 and 3 all parsed, passing 1 returns the niveau-2 entry.
     */
    public static TimeLineZoomLevel getPonderationsByZoomLevel(int zoomLevel) {
        TimeLineZoomLevel res = null;
        if (INSTANCE != null && INSTANCE.ponderationsListByZoomLevelArray != null) {
            res = INSTANCE.ponderationsListByZoomLevelArray.get(zoomLevel);
        }
        return res;
    }

    /**
     * Hands out the stored list itself, not a copy; null when unloaded or when zoom was absent.
     */
    public static List<TimeLineZoomLevel> getPonderations() {
        List<TimeLineZoomLevel> res = null;
        if (INSTANCE != null && INSTANCE.ponderationsListByZoomLevelArray != null) {
            res = INSTANCE.ponderationsListByZoomLevelArray;
        }
        return res;
    }

    /**
     * Returns null when "intersticiels" is absent. Otherwise it builds a map holding only the page
     * types whose value is a JSON array, looked up in the "intersticiels" object. An empty array
     * still produces an empty list entry.
     */
    private Map<String, List<String>> initAdsPositionsListByPageTypeMap(JSONObject jsonObject) {

        Map<String, List<String>> res = null;

        JSONObject intersticielJsonObject = jsonObject.optJSONObject(INTERSTICIELS);

        if (intersticielJsonObject != null) {

            // Only the four page types below are looked up, each stored under the same constant it
            // was read with; any other key inside the intersticiels object is ignored.
            res = new HashMap<String, List<String>>();

            List<String> articleAdsPositionsList = getAdsPositionList(intersticielJsonObject, ARTICLE);
            if (articleAdsPositionsList != null) {
                res.put(ARTICLE, articleAdsPositionsList);
            }

            List<String> portfolioAdsPositionsList = getAdsPositionList(intersticielJsonObject, PORTFOLIO);
            if (portfolioAdsPositionsList != null) {
                res.put(PORTFOLIO, portfolioAdsPositionsList);
            }

            List<String> videoAdsPositionsList = getAdsPositionList(intersticielJsonObject, VIDEO);
            if (videoAdsPositionsList != null) {
                res.put(VIDEO, videoAdsPositionsList);
            }

            List<String> infographieAdsPositionsList = getAdsPositionList(intersticielJsonObject, INFOGRAPHIE);
            if (infographieAdsPositionsList != null) {
                res.put(INFOGRAPHIE, infographieAdsPositionsList);
            }
        }

        return res;

    }

    /**
     * Returns null when pageType is absent or not an array, else one string per element in order.
     * optString turns non-string elements into their text, so ["top", 2] becomes ["top", "2"].
     */
    private List<String> getAdsPositionList(JSONObject jsonObject, String pageType) {

        List<String> adsPositionsList = null;

        JSONArray articleJsonArray = jsonObject.optJSONArray(pageType);

        if (articleJsonArray != null) {
            adsPositionsList = new ArrayList<String>();

            for (int i = 0; i < articleJsonArray.length(); i++) {
                String adPosition = articleJsonArray.optString(i);
                if (adPosition != null) {
                    adsPositionsList.add(articleJsonArray.optString(i));
                }
            }
        }

        return adsPositionsList;
    }

    /**
     * Builds one TimeLineZoomLevel per zoom entry that parses, in JSON order; null when zoom is
     * absent or not an array, an empty list when the array is empty.
     */
    private List<TimeLineZoomLevel> initPonderationsListByZoomLevelArray(JSONObject jsonObject) {

        List<TimeLineZoomLevel> res = null;

        JSONArray zoomJsonArray = jsonObject.optJSONArray(ZOOM);

        if (zoomJsonArray != null) {
            res = new ArrayList<TimeLineZoomLevel>();
            for (int i = 0; i < zoomJsonArray.length(); i++) {
                // Each entry gets its own try, so a malformed entry is logged and skipped while
                // later entries still load. A non-object element, a niveau or plage that is
                // missing or not convertible to an int, or a ponderation value that is not an
                // array all land in the catch.
                try {
                    JSONObject timeLineZoomLevelJsonObject = zoomJsonArray.getJSONObject(i);
                    TimeLineZoomLevel timeLineZoomLevel = new TimeLineZoomLevel();
                    timeLineZoomLevel.niveau = timeLineZoomLevelJsonObject.getInt(ZOOM_NIVEAU);
                    // When the entry has no ponderation key, this code leaves the ponderation
                    // field untouched.
                    if (timeLineZoomLevelJsonObject.has(ZOOM_PONDERATION)) {
                        JSONArray ponderationsListJsonArray = timeLineZoomLevelJsonObject
                                .getJSONArray(ZOOM_PONDERATION);
                        if (ponderationsListJsonArray != null) {
                            List<Integer> ponderationsList = new ArrayList<Integer>();
                            for (int j = 0; j < ponderationsListJsonArray.length(); j++) {
                                int ponderation = ponderationsListJsonArray
                                        .optInt(j);
                                // Zeros are dropped, and optInt maps non-numeric elements to 0, so
                                // those are dropped too: [3, 0, "x", 5] yields [3, 5].
                                if (ponderation != 0) {
                                    ponderationsList.add(ponderation);
                                }
                            }
                            timeLineZoomLevel.ponderation = ponderationsList;
                        }
                    }
                    // plage is read after ponderation, so a missing plage discards the entry even
                    // when its ponderation parsed; an entry is added only after every required
                    // value has been read.
                    timeLineZoomLevel.plage = timeLineZoomLevelJsonObject.getInt(ZOOM_PLAGE);
                    res.add(timeLineZoomLevel);

                } catch (JSONException expception) {
                    expception.printStackTrace();
                }
            }
        }

        return res;

    }
}
