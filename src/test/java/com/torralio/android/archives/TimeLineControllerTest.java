/*
 * Checks TimeLineController on a time line it reads from the cache and another it fetches, both
 * supplied by AnsweringSpiceManager, and records what its initialize and update listeners receive.
 * load wires both listeners and then calls initTimeLine. The fake manager answers synchronously,
 * so both callbacks have already run when load returns and the test can assert at once. event and
 * timeLine build JSON in the shape the controller parses.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.torralio.android.archives.controller.TimeLineController;
import com.torralio.android.archives.model.TimeLineEvent;
import com.torralio.android.archives.net.SampleSpiceService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The time line's load from the cache, its diff with the server's and the recently modified
 * events, with the cache and network answers given by the test.
 */
@RunWith(AppTestRunner.class)
public class TimeLineControllerTest {

    /**
     * Milliseconds in one day; 365 × DAY stands for a year, so 30 × 365 × DAY falls near the start
     * of 2000.
     */
    private static final long DAY = 86400000L;

    /** Answers the cache read and the request with these texts. */
    private static final class AnsweringSpiceManager extends SpiceManager {
        private final String mCached;
        private final String mServed;

        /**
         * The manager is never started: both overrides answer without going through the spice
         * service.
         */
        AnsweringSpiceManager(String cached, String served) {
            super(SampleSpiceService.class);
            mCached = cached;
            mServed = served;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> void getFromCache(Class<T> clazz, Object key, long expiry, RequestListener<T> listener) {
            // The controller reads the time line as a String, so the unchecked cast to T holds for
            // these tests.
            listener.onRequestSuccess((T) mCached);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> void execute(SpiceRequest<T> request, Object key, long expiry, RequestListener<T> listener) {
            // The request itself is ignored; every fetch returns the served text.
            listener.onRequestSuccess((T) mServed);
        }
    }

    private List<TimeLineEvent> mInitial;
    private List<TimeLineEvent> mInitialNew;
    private List<TimeLineEvent> mUpdated;
    private List<TimeLineEvent> mAdded;
    private List<TimeLineEvent> mDeleted;

    /**
     * JUnit creates a new instance for each test, so the recorded fields begin as null, which is
     * what lets a test assert that no update arrived.
     */
    private void load(String cached, String served) {
        TimeLineController controller = new TimeLineController(new AnsweringSpiceManager(cached, served));
        controller.setOnTimeLineEventsListInitializeListener((list, recent) -> {
            // The list is copied, so later changes to the list passed in cannot alter what the
            // initialize callback recorded.
            mInitial = new ArrayList<>(list);
            mInitialNew = recent;
        });
        controller.setOnTimeLineEventsListUpdateListener((list, recent, added, deleted) -> {
            mUpdated = list;
            mAdded = added;
            mDeleted = deleted;
        });
        controller.initTimeLine();
    }

    private static JSONObject event(int id, boolean highlight, long startDate, long lastModified) throws Exception {
        // No time zone is set, so the formatter uses the JVM's default time zone for both dates.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        return new JSONObject().put("id", id).put("type", highlight ? "temps_fort" : "dossier")
                .put("startDate", format.format(startDate)).put("lastModified", format.format(lastModified));
    }

    private static String timeLine(JSONObject... events) throws Exception {
        return new JSONObject().put("timeline", new JSONArray(Arrays.asList(events))).toString();
    }

    private static List<Integer> ids(List<TimeLineEvent> events) {
        List<Integer> ids = new ArrayList<>();
        for (TimeLineEvent event : events) {
            ids.add(event.getId());
        }
        return ids;
    }

    @Test
    public void updateReportsAddedAndDeletedEventsByDate() throws Exception {
        // Start dates are about 2000 for 1, 1990 for 2, 1980 for 5 and 1975 for 7; both lists come
        // out in date order, not in the order they were given.
        JSONObject e1 = event(1, true, 30 * 365 * DAY, 0);
        JSONObject e2 = event(2, false, 20 * 365 * DAY, 0);
        load(timeLine(e1, e2, event(5, false, 10 * 365 * DAY, 0)), timeLine(event(7, true, 5 * 365 * DAY, 0), e2, e1));
        assertEquals(Arrays.asList(5, 2, 1), ids(mInitial));
        assertEquals(Arrays.asList(7, 2, 1), ids(mUpdated));
        // Comparing served with cached, 7 is new and 5 has gone, while 2 and 1 are in both and are
        // reported as neither.
        assertEquals(Arrays.asList(7), ids(mAdded));
        assertEquals(Arrays.asList(5), ids(mDeleted));
    }

    @Test
    public void unreadableServerTimeLineIsIgnored() throws Exception {
        // The served text is not JSON, so no update is reported and the cached line stands.
        load(timeLine(event(1, true, 0, 0)), "<html>");
        assertEquals(Arrays.asList(1), ids(mInitial));
        assertNull(mUpdated);
    }

    @Test
    public void recentlyModifiedAreThreeTopicsThenThreeHighlightsWithinThirtyDays() throws Exception {
        // Topics by lastModified, newest first, are 5 (10 days ahead), 1, 2, 3, 4 and 6 (40 days
        // back); highlights are 11 (5 days back) and 12 (31 days back).
        long now = System.currentTimeMillis();
        load(timeLine(event(1, false, 0, now - DAY), event(2, false, 0, now - 2 * DAY), event(3, false, 0, now - 3 * DAY),
                event(4, false, 0, now - 4 * DAY), event(5, false, 0, now + 10 * DAY), event(6, false, 0, now - 40 * DAY),
                event(11, true, 0, now - 5 * DAY), event(12, true, 0, now - 31 * DAY)), "<html>");
        // The expected list holds three topics, newest first, followed by the highlights; 11 is
        // included and 12, one day past thirty, is not.
        assertEquals(Arrays.asList(5, 1, 2, 11), ids(mInitialNew));
    }
}
