/*
 * Every getter of ConfigurationProperties read here is static and reads the shared INSTANCE. Each
 * test therefore sets INSTANCE itself, to null or to a freshly parsed object, and so does not
 * depend on test order or on an earlier load. The JSON is written with single quotes, which
 * org.json accepts.
 */
package com.torralio.android.archives.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torralio.android.archives.AppTestRunner;
import com.torralio.android.archives.model.TimeLineZoomLevel;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Parsing of the setup: zoom levels, ads positions, and the values given before any is loaded.
 */
@RunWith(AppTestRunner.class)
public class ConfigurationPropertiesTest {

    @Test
    public void defaultsBeforeLoading() {
        // A null INSTANCE is the not-loaded state. Each getter then returns its own marker:
        // Integer.MIN_VALUE, null or 0.
        ConfigurationProperties.INSTANCE = null;
        assertEquals(Integer.MIN_VALUE, ConfigurationProperties.getDefaultTimeLineEvent());
        assertNull(ConfigurationProperties.getPonderations());
        assertNull(ConfigurationProperties.getPonderationsByZoomLevel(0));
        assertNull(ConfigurationProperties.getTimelineUrl());
        assertEquals(0, ConfigurationProperties.getTimeLineFirstYear());
    }

    @Test
    public void zoomLevelsSkipIncompleteEntriesAndZeroPonderations() throws Exception {
        // Five entries go in and two come out. The second lacks plage, the third lacks niveau, and
        // the fourth has a number rather than an array as ponderation, so all three are dropped.
        // The fifth has no ponderation and is still kept.
        ConfigurationProperties.INSTANCE = new ConfigurationProperties(new JSONObject("{'zoom':["
                + "{'niveau':0,'plage':120,'ponderation':[1,0,'x',3]},"
                + "{'niveau':1,'ponderation':[2]},"
                + "{'plage':60,'ponderation':[2]},"
                + "{'niveau':2,'plage':40,'ponderation':2},"
                + "{'niveau':3,'plage':24}]}"));
        List<TimeLineZoomLevel> levels = ConfigurationProperties.getPonderations();
        assertEquals(2, levels.size());
        assertEquals(120, levels.get(0).plage);
        // The array [1,0,'x',3] becomes [1,3]: the zero and the non-number are dropped.
        assertEquals(Arrays.asList(1, 3), levels.get(0).ponderation);
        // The argument is a position in the list, not a niveau: index 1 gives the entry whose
        // niveau is 3 and whose plage is 24.
        assertEquals(3, ConfigurationProperties.getPonderationsByZoomLevel(1).niveau);
        assertEquals(24, ConfigurationProperties.getPonderationsByZoomLevel(1).plage);
        // A missing ponderation array gives null, not an empty list.
        assertNull(levels.get(1).ponderation);
        // Loaded without the key: 0, no longer the "not loaded" value.
        assertEquals(0, ConfigurationProperties.getDefaultTimeLineEvent());
    }

    @Test
    public void adsPositionsOnlyWithIntersticiels() throws Exception {
        // "article" maps to an array and "video" to a plain string.
        String positions = "'article':['3'],'video':'2'";
        ConfigurationProperties.INSTANCE = new ConfigurationProperties(new JSONObject("{" + positions + "}"));
        // Positions at the top level are ignored, and so is an empty intersticiels object.
        assertNull(ConfigurationProperties.getAdsPositionsListByPageType("article"));
        ConfigurationProperties.INSTANCE = new ConfigurationProperties(new JSONObject("{'intersticiels':{}," + positions + "}"));
        assertNull(ConfigurationProperties.getAdsPositionsListByPageType("article"));
        ConfigurationProperties.INSTANCE = new ConfigurationProperties(new JSONObject("{'intersticiels':{" + positions + "}}"));
        // Only under intersticiels is an array returned, as a list of strings. A non-array value
        // gives null.
        assertEquals(Arrays.asList("3"), ConfigurationProperties.getAdsPositionsListByPageType("article"));
        assertNull(ConfigurationProperties.getAdsPositionsListByPageType("video"));
    }
}
