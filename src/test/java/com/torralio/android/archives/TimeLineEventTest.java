/*
 * Checks TimeLineEvent.createFromJSON on full and sparse JSON: the defaults for missing or
 * malformed keys, the French date formats, a Parcel round trip, and the filter that keeps
 * unrestricted events. The JSON uses single quotes, which org.json's parser accepts. parse is the
 * only helper.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.torralio.android.archives.model.TimeLineEvent;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Parsing of a time line event, its dates, its parcel and the unrestricted filter.
 */
@RunWith(AppTestRunner.class)
public class TimeLineEventTest {

    private static TimeLineEvent parse(String json) throws Exception {
        return TimeLineEvent.createFromJSON(new JSONObject(json));
    }

    @Test
    public void parsesDefaultsAndFormatsDates() throws Exception {
        // The images object lacks 'liste', so the list-decades URL is "" rather than null; in
        // 'ressources', the element 3 is not an object and only {'id':8} becomes a resource.
        TimeLineEvent event = parse("{'id':7,'type':'temps_fort','restreint':false,'ponderation':2,"
                + "'startDate':'1998-07-12T21:00:00','images':{'frise':'f.png'},'ressources':[{'id':8},3]}");
        assertTrue(event.isHighlight());
        assertFalse(event.isRestricted());
        assertEquals("12 juillet 1998", event.getStartDateFormatted());
        assertEquals("12 juillet", event.getStartDateFormattedWithoutYear());
        assertEquals(1998, event.getStartYear());
        assertEquals("", event.getImageListDecadesUrl());
        assertEquals(1, event.getResourcesList().size());

        // The type is compared case-sensitively ('Temps_fort' is not a highlight), and a missing
        // 'restreint' counts as restricted.
        TimeLineEvent bare = parse("{'id':9,'type':'Temps_fort','startDate':'12/07/1998'}");
        assertFalse(bare.isHighlight());
        assertTrue(bare.isRestricted());
        // With no images object at all, the time-line image URL is null, unlike the "" above.
        assertNull(bare.getImageTimeLineUrl());
        assertNull(bare.getStartDate());
        // A start date not in ISO form leaves getStartDate null, while the formatted date falls
        // back to the raw text and the year to 0.
        assertEquals("12/07/1998", bare.getStartDateFormatted());
        assertEquals(0, bare.getStartYear());
        // A missing lastModified becomes Long.MIN_VALUE, which sorts before every real date.
        assertEquals(Long.MIN_VALUE, bare.getLastModified());
    }

    @Test
    public void parcelKeepsEveryField() throws Exception {
        TimeLineEvent event = parse("{'id':7,'type':'temps_fort','restreint':false,'ponderation':2,'titre':'T',"
                + "'startDate':'1998-07-12T21:00:00','lastModified':'2015-11-30T10:00:00','text':'x','periode':'p',"
                + "'images':{'frise':'f.png','liste':'l.png'},'ressources':[{'id':8,'zip':'z','type':'dossier'}]}");
        Parcel parcel = Parcel.obtain();
        event.writeToParcel(parcel, 0);
        // The position is reset to 0 after writing, so the read starts at the first field.
        parcel.setDataPosition(0);
        TimeLineEvent copy = TimeLineEvent.CREATOR.createFromParcel(parcel);
        // Equality goes through TimeLineEvent.equals; the asserts that follow check individual
        // fields that it may not compare.
        assertEquals(event, copy);
        assertEquals(2, copy.getPonderation());
        assertEquals("p", copy.getPeriod());
        assertEquals("f.png", copy.getImageTimeLineUrl());
        assertEquals("l.png", copy.getImageListDecadesUrl());
        assertEquals(8, copy.getResourcesList().get(0).getId());
    }

    @Test
    public void unrestrictedListKeepsOnlyExplicitlyFreeEvents() throws Exception {
        TimeLineEvent free = parse("{'id':1,'restreint':false}");
        // Of an explicit true, an explicit false and a missing key, only the explicit false is
        // kept.
        List<TimeLineEvent> events = Arrays.asList(parse("{'id':2,'restreint':true}"), free, parse("{'id':3}"));
        assertEquals(Arrays.asList(free), TimeLineEvent.getUnrestrictedTimeLineEventList(events));
    }
}
