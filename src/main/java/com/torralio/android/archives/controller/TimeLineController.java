/*
 * Loads a list of timeline events, publishes it once, then checks a network copy against it and
 * reports the differences. initTimeLine asks the RoboSpice cache for the stored JSON text.
 * TimeLineCachedFileListener parses that text, or the bundled asset file when the cache is empty,
 * unreadable or the lookup fails. It hands the date-sorted list and its recently modified subset
 * to the initialize listener, then starts a network TimeLineRequest. TimeLineUpdateRequestListener
 * parses the reply, and diffTimeLineEventsList compares it by ID with the held list, passing the
 * new list, its recent subset and the added and removed events to the update listener. Listeners
 * should be set before initTimeLine, since a callback with no listener set is dropped.
 */
package com.torralio.android.archives.controller;

import android.util.Log;

import com.torralio.android.archives.App;
import com.torralio.android.archives.Config;
import com.torralio.android.archives.interfaces.ITimeLineController;
import com.torralio.android.archives.interfaces.OnTimeLineEventsListInitializeListener;
import com.torralio.android.archives.interfaces.OnTimeLineEventsListUpdateListener;
import com.torralio.android.archives.model.TimeLineEvent;
import com.torralio.android.archives.net.TimeLineRequest;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeLineController implements ITimeLineController {

    private static final String TAG = TimeLineController.class.getSimpleName();

    /**
     * The same key is used for the cache lookup and for the network requests, tying the network
     * reply to the entry read at start-up.
     */
    private static final String CACHE_KEY = "TimeLine";

    /**
     * Name of the top-level JSON array holding the events, read the same way from the asset file,
     * the cached text and the network reply.
     */
    private static final String TIMELINE = "timeline";

    // Thirty days
    private static final long MAX_AGE_OF_NEW_EVENT_MS = 30 * 24 * 60 * 60 * 1000L;

    /**
     * Applied separately to topics and to highlights in getLastModifiedTimeLineEventsList, so that
     * list holds at most six events.
     */
    private static final int MAX_NUMBER_OF_NEW_EVENT = 3;

    private final SpiceManager mSpiceManager;

    /**
     * Null until a cache listener callback assigns it, which is what isInitialized checks; it
     * stays null if both the cached text and the asset fail to parse. diffTimeLineEventsList
     * reorders it by ID in place, and nothing in this class replaces it after initialization.
     */
    private List<TimeLineEvent> mTimeLineEventsList;

    private OnTimeLineEventsListInitializeListener mOnTimeLineEventsListInitializeListener;

    private OnTimeLineEventsListUpdateListener mOnTimeLineEventsListUpdateListener;

    /**
     * Both lists in diffTimeLineEventsList must be sorted with this comparator before binarySearch
     * uses it, or the search results are meaningless.
     */
    private Comparator<TimeLineEvent> mTimeLineEventComparatorId;

    private Comparator<TimeLineEvent> mTimeLineEventComparatorDate;

    private Comparator<TimeLineEvent> mTimeLineEventComparatorLastModified;

    public TimeLineController(SpiceManager spiceManager) {
        mSpiceManager = spiceManager;
        mTimeLineEventComparatorId = initTimeLineEventComparatorId();
        mTimeLineEventComparatorDate = initTimeLineEventComparatorDate();
        mTimeLineEventComparatorLastModified = initTimeLineEventComparatorLastModified();
    }

    @Override
    public boolean isInitialized() {
        return mTimeLineEventsList != null;
    }

    @Override
    public void initTimeLine() {
        // A max age of 0L lets RoboSpice return the cached entry whatever its age; the success
        // path treats a null result as nothing cached yet.
        mSpiceManager.getFromCache(String.class, CACHE_KEY, 0L,
                new TimeLineCachedFileListener());
    }

    @Override
    public List<TimeLineEvent> getTimeLineEventsList() {
        // Sorted again on each call because diffTimeLineEventsList leaves this same list ordered
        // by ID. Must only be called once isInitialized is true, since the list is null before
        // then.
        Collections.sort(mTimeLineEventsList, mTimeLineEventComparatorDate);
        return mTimeLineEventsList;
    }

    @Override
    public void setOnTimeLineEventsListInitializeListener(
            OnTimeLineEventsListInitializeListener onTimeLineEventsListInitializeListener) {
        mOnTimeLineEventsListInitializeListener = onTimeLineEventsListInitializeListener;
    }

    @Override
    public void setOnTimeLineEventsListUpdateListener(
            OnTimeLineEventsListUpdateListener onTimeLineEventsListUpdateListener) {
        mOnTimeLineEventsListUpdateListener = onTimeLineEventsListUpdateListener;
    }

    private final class TimeLineCachedFileListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed lookup is handled like a first launch: the asset copy is used and the
            // network update still runs.
            Log.i(TAG, "TimeLine cached file request failed : " + spiceException.getMessage()
                    + " --> using assets");
            // Init data from assets
            mTimeLineEventsList = initTimeLineFromAssets();
            // Return data to listener
            if (mTimeLineEventsList != null && mOnTimeLineEventsListInitializeListener != null) {
                Collections.sort(mTimeLineEventsList, mTimeLineEventComparatorDate);
                mOnTimeLineEventsListInitializeListener.onTimeLineEventsListInitialize(
                        mTimeLineEventsList,
                        getLastModifiedTimeLineEventsList(mTimeLineEventsList));
            }
            // Update data
            mSpiceManager.execute(new TimeLineRequest(), CACHE_KEY, -1L,
                    new TimeLineUpdateRequestListener());
        }

        @Override
        public void onRequestSuccess(String timeLineEventsListFileAsString) {
            // A null result means nothing is stored yet under CACHE_KEY.
            if (timeLineEventsListFileAsString == null) {
                // First launch, init data from assets
                Log.i(TAG, "First launch, using assets");
                mTimeLineEventsList = initTimeLineFromAssets();
            } else {
                // Normal launch, retrieve data from cache
                Log.i(TAG, "Normal launch, retrieving data from cache");
                mTimeLineEventsList = initTimeLineFromRequest(timeLineEventsListFileAsString);
                // If the cached text no longer parses, the one in assets is used
                if (mTimeLineEventsList == null) {
                    mTimeLineEventsList = initTimeLineFromAssets();
                }
            }
            // Return data to listener
            if (mTimeLineEventsList != null && mOnTimeLineEventsListInitializeListener != null) {
                // The listener receives the list sorted by start date, and up to three recent
                // topics followed by up to three recent highlights.
                Collections.sort(mTimeLineEventsList, mTimeLineEventComparatorDate);
                // Initialization is reported before the network request starts, so any later
                // update callback follows the initial data for this load.
                mOnTimeLineEventsListInitializeListener.onTimeLineEventsListInitialize(
                        mTimeLineEventsList,
                        getLastModifiedTimeLineEventsList(mTimeLineEventsList));
            }
            // Update data
            mSpiceManager.execute(new TimeLineRequest(), CACHE_KEY, -1L,
                    new TimeLineUpdateRequestListener());
        }
    }

    private final class TimeLineUpdateRequestListener implements RequestListener<String> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed update is only logged; the list already delivered stays as it is.
            Log.i(TAG, "Update request failure : it if data are be up to date."
                    + " But it can be due to network exceptions.");
        }

        @Override
        public void onRequestSuccess(String timeLineEventsListFileAsString) {
            Log.i(TAG, "Update request received");
            // Get data to compare with current from update request
            List<TimeLineEvent> newTimeLineFromRequest = initTimeLineFromRequest(
                    timeLineEventsListFileAsString);
            // Compare new and current TimeLineEvents
            if (newTimeLineFromRequest != null && mTimeLineEventsList != null) {
                // Skipped when the reply does not parse or no initial list exists, so the update
                // listener is not called in those cases.
                diffTimeLineEventsList(newTimeLineFromRequest, mTimeLineEventsList);
            }
        }
    }

    /**
     * Init timeLine from assets
     */
    private List<TimeLineEvent> initTimeLineFromAssets() {
        // Returns null when the asset cannot be opened, read or parsed. The finally block closes
        // the stream on every path, and closeQuietly ignores a null stream left by a failed open.
        List<TimeLineEvent> res = null;
        InputStream inputStream = null;
        try {
            inputStream = App.getAppContext().getAssets()
                    .open(Config.TIMELINE_ASSETS_FILE_NAME);
            if (inputStream != null) {
                String timelineJSON = IOUtils.toString(inputStream);
                res = getTimeLineFromJSON(timelineJSON);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return res;
    }

    /**
     * Init timeLine from a JSON string
     */
    private List<TimeLineEvent> initTimeLineFromRequest(String timelineJSON) {
        // Errors are swallowed into a null result, which callers use to fall back to assets or to
        // skip the diff.
        List<TimeLineEvent> res = null;
        try {
            res = getTimeLineFromJSON(timelineJSON);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Expects an object like {"timeline": [ {...}, {...} ]}, and each element becomes one
     * TimeLineEvent through createFromJSON, in array order. A missing key or malformed text throws
     * JSONException to the caller.
     */
    private List<TimeLineEvent> getTimeLineFromJSON(String timelineJSON)
            throws IOException, JSONException {
        List<TimeLineEvent> timeLine = new ArrayList<TimeLineEvent>();
        JSONObject json = new JSONObject(timelineJSON);
        JSONArray jsonArray = json.getJSONArray(TIMELINE);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                timeLine.add(TimeLineEvent.createFromJSON(jsonArray.optJSONObject(i)));
            }
        }
        return timeLine;
    }

    /**
     * Compare current and new TimeLineEvents
     *
     * @param newTimeLineFromRequest
     * @param currentTimeLineEventsList
     */
    private void diffTimeLineEventsList(List<TimeLineEvent> newTimeLineFromRequest,
            List<TimeLineEvent> currentTimeLineEventsList) {
        // Worked example: new IDs 1, 2, 4 against current IDs 1, 2, 3 give added [4] and deleted
        // [3]. An event whose ID is in both lists counts as neither, even if its other fields
        // changed, and reaches the listener only inside the full new list.
        List<TimeLineEvent> addedTimeLineEventsList = new ArrayList<TimeLineEvent>();
        List<TimeLineEvent> deletedTimeLineEventsList = new ArrayList<TimeLineEvent>();
        int index;
        // Sort both TimeLineEvent lists by ID
        Collections.sort(newTimeLineFromRequest, mTimeLineEventComparatorId);
        // binarySearch is only valid on a list sorted by the comparator it searches with, so both
        // lists are ordered by ID first; this also reorders the held mTimeLineEventsList.
        Collections.sort(currentTimeLineEventsList, mTimeLineEventComparatorId);
        // Browse all new TimeLineEvents
        for (TimeLineEvent newTimeLineEvent : newTimeLineFromRequest) {
            // Is there a TimeLineEvent with the same ID in the current TimeLineEvent list ?
            index = Collections.binarySearch(currentTimeLineEventsList, newTimeLineEvent,
                    mTimeLineEventComparatorId);
            // A negative index is binarySearch's not-found result.
            if (index < 0) {
                // The new TimeLineEvent is not in the current TimeLineEvent array : it has been
                // added to the remote TimeLineEvent array
                addedTimeLineEventsList.add(newTimeLineEvent);
            }
        }
        // Browse all current TimeLineEvents
        for (TimeLineEvent currentTimeLineEvent : currentTimeLineEventsList) {
            // Is there a TimeLineEvent with the same ID in the new TimeLineEvent list ?
            index = Collections.binarySearch(newTimeLineFromRequest, currentTimeLineEvent,
                    mTimeLineEventComparatorId);
            if (index < 0) {
                // The current TimeLineEvent is not in the new TimeLineEvent array : it has been
                // deleted from the remote TimeLineEvent array
                deletedTimeLineEventsList.add(currentTimeLineEvent);
            }
        }
        if (mOnTimeLineEventsListUpdateListener != null) {
            // Sort the updated TimeLineEvent array by date
            Collections.sort(newTimeLineFromRequest, mTimeLineEventComparatorDate);
            // mTimeLineEventsList is not replaced by the new list here, so a later update is
            // diffed against the initial list again.
            mOnTimeLineEventsListUpdateListener.onTimeLineEventsListUpdate(
                    newTimeLineFromRequest,
                    getLastModifiedTimeLineEventsList(newTimeLineFromRequest),
                    addedTimeLineEventsList, deletedTimeLineEventsList
            );
        }
    }

    /**
     * Keeps events whose lastModified lies within thirty days of now in either direction, since
     * the difference is taken as an absolute value. It sorts topics and highlights newest first
     * and returns up to three of each, topics first. Example: five recent topics and one recent
     * highlight give the three newest topics, then that highlight.
     */
    private List<TimeLineEvent> getLastModifiedTimeLineEventsList(
            List<TimeLineEvent> timeLineEventsList) {

        ArrayList<TimeLineEvent> newTimeLineEventsList = new ArrayList<TimeLineEvent>();
        ArrayList<TimeLineEvent> topicsList = new ArrayList<TimeLineEvent>();
        ArrayList<TimeLineEvent> highlightsList = new ArrayList<TimeLineEvent>();

        // Keep the TimeLineEvents modified recently, split into highlights and topics
        for (TimeLineEvent timeLineEvent : timeLineEventsList) {
            if (Math.abs(timeLineEvent.getLastModified()
                    - System.currentTimeMillis()) < MAX_AGE_OF_NEW_EVENT_MS) {
                if (timeLineEvent.isHighlight()) {
                    highlightsList.add(timeLineEvent);
                } else {
                    topicsList.add(timeLineEvent);
                }
            }
        }

        Collections.sort(topicsList, mTimeLineEventComparatorLastModified);
        Collections.sort(highlightsList, mTimeLineEventComparatorLastModified);

        // Topics are added before highlights, so position in the result does not reflect recency
        // across the two groups.
        for (int i = 0; i < MAX_NUMBER_OF_NEW_EVENT && i < topicsList.size(); i++) {
            newTimeLineEventsList.add(topicsList.get(i));
        }
        for (int i = 0; i < MAX_NUMBER_OF_NEW_EVENT && i < highlightsList.size(); i++) {
            newTimeLineEventsList.add(highlightsList.get(i));
        }

        return newTimeLineEventsList;
    }

    /**
     * Initializes comparator used to compare TimeLineEvents by ID
     */
    private Comparator<TimeLineEvent> initTimeLineEventComparatorId() {
        // Orders by ascending ID, using the difference of the two IDs as the result.
        Comparator<TimeLineEvent> res = new Comparator<TimeLineEvent>() {
            @Override
            public int compare(TimeLineEvent timeLineEvent1, TimeLineEvent timeLineEvent2) {
                return (timeLineEvent1.getId() - timeLineEvent2.getId());
            }
        };
        return res;
    }

    /**
     * Initializes comparator used to compare TimeLineEvents by date
     */
    private Comparator<TimeLineEvent> initTimeLineEventComparatorDate() {
        Comparator<TimeLineEvent> res = new Comparator<TimeLineEvent>() {
            @Override
            public int compare(TimeLineEvent timeLineEvent1, TimeLineEvent timeLineEvent2) {
                // Ascending start date, so the earliest event comes first in each list handed to
                // the listeners.
                return timeLineEvent1.getStartDate().compareTo(timeLineEvent2.getStartDate());
            }
        };
        return res;
    }

    /**
     * Initializes comparator used to compare TimeLineEvents by lastModified, most recent first
     */
    private Comparator<TimeLineEvent> initTimeLineEventComparatorLastModified() {
        Comparator<TimeLineEvent> res = new Comparator<TimeLineEvent>() {
            @Override
            public int compare(TimeLineEvent timeLineEvent1, TimeLineEvent timeLineEvent2) {
                long lastModified1 = timeLineEvent1.getLastModified();
                long lastModified2 = timeLineEvent2.getLastModified();
                // Comparing explicitly instead of subtracting keeps a long difference from being
                // narrowed to int. A larger lastModified returns -1, so it sorts first.
                return lastModified2 < lastModified1 ? -1 : (lastModified2 > lastModified1 ? 1 : 0);
            }
        };
        return res;
    }
}
