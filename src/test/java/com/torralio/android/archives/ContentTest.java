/*
 * Checks two formatting rules of Content built from JSON. The caption joins the source, the first
 * publication date and the update date. The authors line is built from the signatures. Each test
 * parses a literal JSON object through the helper and compares the formatted string exactly.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertEquals;

import com.torralio.android.archives.model.Content;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Rules of Content shown above every article, video, portfolio and infographic: the caption
 * (source, dates) and the authors line.
 */
@RunWith(AppTestRunner.class)
public class ContentTest {

    /**
     * Parses the literal into a JSONObject and builds the Content from it; a malformed literal
     * throws from the JSONObject constructor.
     */
    private static Content content(String json) throws Exception {
        return Content.createFromJSON(new JSONObject(json));
    }

    @Test
    public void captionLeavesOutBlankPartsAndKeepsUnreadableDates() throws Exception {
        // Two ISO dates shared by the first two cases; the expected captions show them as
        // day.month.year à hour:minute, with the first publication before the update.
        String dates = "\"publication\":\"2015-04-20T10:00:00\",\"date_premiere_publication\":\"1944-08-26T08:00:00\"";
        assertEquals("Archives | 26.08.1944 à 08:00 - Mis à jour le 20.04.2015 à 10:00",
                content("{\"source\":\"Archives\"," + dates + "}").getCaption());
        // Without a source, the caption has no "Archives | " prefix and starts at the first date.
        assertEquals("26.08.1944 à 08:00 - Mis à jour le 20.04.2015 à 10:00", content("{" + dates + "}").getCaption());
        assertEquals("Mis à jour le 20.04.2015 à 10:00", content("{\"publication\":\"2015-04-20T10:00:00\"}").getCaption());
        assertEquals("Archives | 26.08.1944 à 08:00",
                content("{\"source\":\"Archives\",\"date_premiere_publication\":\"1944-08-26T08:00:00\"}").getCaption());
        assertEquals("Archives", content("{\"source\":\"Archives\"}").getCaption());
        // A publication value that is not an ISO date appears unchanged after the update prefix.
        assertEquals("Mis à jour le avril 2015", content("{\"publication\":\"avril 2015\"}").getCaption());
    }

    @Test
    public void authorsJoinedWithCommasAndLastTwoWithAnd() throws Exception {
        // The blank third signature is expected to be dropped, leaving three names: commas between
        // them, except the last two, which are joined by et.
        assertEquals("Par A, B et C", content("{\"signatures\":[{\"signature_complete\":\"A\"},"
                + "{\"signature_complete\":\"B\"},{\"signature_complete\":\" \"},{\"signature_complete\":\"C\"}]}")
                .getAuthorsListFormatted());
        assertEquals("Par A", content("{\"signatures\":[{\"signature_complete\":\"A\"}]}").getAuthorsListFormatted());
        // An empty signatures array and a missing key both expect an empty string, with no Par
        // prefix.
        assertEquals("", content("{\"signatures\":[]}").getAuthorsListFormatted());
        assertEquals("", content("{}").getAuthorsListFormatted());
    }
}
