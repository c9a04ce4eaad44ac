/*
 * Exercises the time line in MainActivity built from the bundled data/timeline.json: year labels,
 * the panel for the selected event, the link between seek bar and scroll, swipes, pinch zoom and
 * the events' backgrounds. Host.startMainActivity gives a started activity, and Host.eventView
 * finds the view of an event id. Touch gestures are built by hand and sent straight to the views,
 * and animations are advanced by polling with Host.runUntil. The last test fills the RoboSpice
 * cache before the start so the activity reads a changed time line.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.torralio.android.archives.activity.MainActivity;
import com.torralio.android.archives.model.TimeLineEvent;
import com.torralio.android.archives.net.SampleSpiceService;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The time line: years, the selected event, seek bar and scroll, swipes, pinch zoom and
 * the events' backgrounds.
 */
@RunWith(AppTestRunner.class)
public class TimeLineTest {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void yearsAndSelectedEventWithItsButtons() {
        MainActivity activity = Host.startMainActivity(null);
        assertEquals("1944", text(activity, R.id.text_view_first_year));
        assertEquals("2001", text(activity, R.id.text_view_last_year));
        ViewGroup line = activity.findViewById(R.id.layout_time_line);
        List<String> years = new ArrayList<>();
        for (int i = 0; i < line.getChildCount(); i++) {
            // Event views carry the time_line_event tag; the untagged TextViews among the children
            // are the year labels.
            if (line.getChildAt(i).getTag(R.id.time_line_event) == null && line.getChildAt(i) instanceof TextView) {
                years.add(((TextView) line.getChildAt(i)).getText().toString());
            }
        }
        // 57 labels run from 1944 to 2000, so index 56 is 1944 + 56 = 2000, while the end label
        // reads 2001.
        assertEquals(57, years.size());
        assertEquals("2000", years.get(56));

        // Event 102 is a topic: its panel shows the topic image and offers login and subscription
        // instead of the open button.
        Host.eventView(activity, 102).performClick();
        assertEquals("Dossier", text(activity, R.id.text_view_type));
        assertEquals("La construction européenne", text(activity, R.id.text_view_title));
        assertTrue(text(activity, R.id.text_view_content).length() > 0);
        assertEquals(View.VISIBLE, visibility(activity, R.id.image_view_topic));
        assertEquals(View.GONE, visibility(activity, R.id.button_open));
        assertEquals(View.VISIBLE, visibility(activity, R.id.button_login));
        assertEquals(View.VISIBLE, visibility(activity, R.id.button_subscribe));

        Host.eventView(activity, 101).performClick();
        // For highlight 101 the type field shows its date, and the open button replaces login and
        // subscription.
        assertEquals("25 août 1944", text(activity, R.id.text_view_type));
        assertEquals(View.VISIBLE, visibility(activity, R.id.image_view_highlight));
        assertEquals(View.VISIBLE, visibility(activity, R.id.button_open));
        assertEquals(View.GONE, visibility(activity, R.id.button_login));
        assertEquals(View.GONE, visibility(activity, R.id.button_subscribe));
    }

    @Test
    public void seekBarAndScrollKeptInStep() {
        MainActivity activity = Host.startMainActivity(null);
        View scroll = activity.findViewById(R.id.horizontal_scroll_view);
        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        // Pixels of scroll per seek-bar step: the scrollable range (line width minus viewport)
        // divided by the bar's maximum.
        float pxPerStep = (float) (activity.findViewById(R.id.layout_time_line).getRight() - scroll.getWidth()) / seekBar.getMax();

        scroll.scrollTo((int) (pxPerStep * 300), 0);
        // Scrolling moves the seek bar; the tolerance of 1 covers the truncation to int when the
        // offset is computed.
        assertEquals(300, seekBar.getProgress(), 1);

        long t = SystemClock.uptimeMillis();
        float x = seekBar.getWidth() * 0.75f;
        // A tap at three quarters of the bar's width; the test expects the progress to move beyond
        // 300.
        seekBar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        seekBar.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 5, 0));
        int progress = seekBar.getProgress();
        assertTrue(progress > 300);
        // Runs the smooth scroll's frames, as the host's drawing would.
        assertTrue(Host.runUntil(() -> {
            scroll.computeScroll();
            // computeScroll advances the smooth scroll one step per poll; a gap of at most one
            // step plus a pixel allows for rounding.
            return Math.abs(scroll.getScrollX() - progress * pxPerStep) <= pxPerStep + 1;
        }, 5000));
    }

    private static void swipe(MainActivity activity, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // The gesture goes to the activity's own onTouchEvent, at 20 ms intervals on one row, with
        // y fixed at 100.
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, 100, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void swipeSelectsNextAndPreviousShownEvent() {
        MainActivity activity = Host.startMainActivity(null);
        // A leftward swipe (600 to 300) moves to the next event that is shown; a rightward one
        // moves back.
        swipe(activity, 600, 300);
        assertEquals("La construction européenne", text(activity, R.id.text_view_title));
        swipe(activity, 600, 300);
        // 103 and 104 weigh 2 and 3: hidden at the first zoom level, so skipped.
        assertEquals("La chute du mur de Berlin", text(activity, R.id.text_view_title));
        swipe(activity, 300, 600);
        assertEquals("La construction européenne", text(activity, R.id.text_view_title));
    }

    /** A touch event of these fingers (x each, same y) on the scroll view. */
    private static void touch(View view, long downTime, int action, float... xs) {
        // Pointer ids equal the indices, and each finger sits at y 50; all calls pass the same
        // downTime, so they form one gesture.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 50;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // One pointer per x, no meta or button state, precision 1 and a touchscreen source, sent
        // straight to the view.
        view.onTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, xs.length, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void pinchSnapsToZoomLevelShowingItsEvents() throws Exception {
        MainActivity activity = Host.startMainActivity(null);
        View scroll = activity.findViewById(R.id.horizontal_scroll_view);
        ViewGroup.LayoutParams params = activity.findViewById(R.id.layout_time_line).getLayoutParams();
        // The line's width at the first zoom level, the base for the x2 checks.
        int width = params.width;
        View mai68 = Host.eventView(activity, 103);
        // Event 103 weighs 2, so it is hidden at the first level.
        assertEquals(View.GONE, mai68.getVisibility());

        long t = SystemClock.uptimeMillis();
        // Encodes pointer index 1 in the action, so the POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(scroll, t, MotionEvent.ACTION_DOWN, 360);
        touch(scroll, t, MotionEvent.ACTION_POINTER_DOWN | pointer1, 360, 600);
        // Spreads the fingers from 240 to 600 px apart: about 2.1 times, nearest the level of plage 60 (x2).
        for (int d = 10; d <= 180; d += 10) {
            // Eighteen steps, each moving both fingers 10 px outward.
            touch(scroll, t, MotionEvent.ACTION_MOVE, 360 - d, 600 + d);
        }
        // The second finger lifts, then the first; the zoom level settles after the gesture ends.
        touch(scroll, t, MotionEvent.ACTION_POINTER_UP | pointer1, 180, 780);
        touch(scroll, t, MotionEvent.ACTION_UP, 180);

        // The snap is animated, so the test polls until the width is exactly twice the saved one.
        assertTrue(Host.runUntil(() -> params.width == 2 * width, 5000));
        assertEquals(View.VISIBLE, mai68.getVisibility());
        assertEquals(1f, mai68.getAlpha(), 0f);
        // At x2, 103 (weight 2) is fully shown, while 104 (weight 3) stays hidden.
        assertEquals(View.GONE, Host.eventView(activity, 104).getVisibility());

        // An update that adds an event of 2003 keeps the zoom: the line (to 2004) and the event at x2.
        List<TimeLineEvent> events = new ArrayList<>();
        JSONArray bundled = bundledTimeLine().getJSONArray("timeline");
        for (int i = 0; i < bundled.length(); i++) {
            events.add(TimeLineEvent.createFromJSON(bundled.getJSONObject(i)));
        }
        // Event 108 starts in 2003, after the last year of the bundled line, so it lengthens the
        // line.
        TimeLineEvent added = TimeLineEvent.createFromJSON(new JSONObject().put("id", 108).put("type", "dossier")
                .put("startDate", "2003-05-01T12:00:00").put("ponderation", 1));
        events.add(added);
        // The update listener is called directly, with 108 as the only added event and empty
        // recent and deleted lists.
        activity.onTimeLineEventsListUpdate(events, new ArrayList<>(), new ArrayList<>(Arrays.asList(added)), new ArrayList<>());
        // The width per year at x2 is 2 × width / 57, truncated by integer division before it is
        // multiplied by the 60 years the line now covers.
        assertEquals(2 * width / 57 * 60, params.width);
        View view = Host.eventView(activity, 108);
        // The new event is placed at its unzoomed x from the initial_x tag, times the kept factor
        // of 2, within 1 px.
        assertEquals(2f * (Integer) view.getTag(R.id.initial_x), view.getX(), 1f);
    }

    private static JSONObject bundledTimeLine() throws Exception {
        // The same asset the app bundles, read fresh on each call, so a test can change it without
        // affecting another.
        try (InputStream is = RuntimeEnvironment.getApplication().getAssets().open("data/timeline.json")) {
            return new JSONObject(new String(is.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Stores a time line in the app's RoboSpice cache, where the start looks first. */
    private static void cacheTimeLine(String json) throws Exception {
        // The spice services are bound before the manager starts.
        Host.bindSpiceServices();
        SpiceManager spiceManager = new SpiceManager(SampleSpiceService.class);
        spiceManager.start(RuntimeEnvironment.getApplication());
        // The time line is stored under the key "TimeLine".
        spiceManager.putInCache(String.class, "TimeLine", json);
        // The save is asynchronous: reads until it is there.
        assertTrue(Host.runUntil(() -> {
            try {
                Future<String> cached = spiceManager.getDataFromCache(String.class, "TimeLine");
                Host.runUntil(cached::isDone, 5000);
                return json.equals(cached.get());
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // The manager is stopped once the cached text reads back equal.
        spiceManager.shouldStop();
    }

    @Test
    public void backgroundsMarkFreeNewAndOtherEvents() throws Exception {
        JSONObject timeLine = bundledTimeLine();
        JSONArray events = timeLine.getJSONArray("timeline");
        // Yesterday, in the same format the data uses, marks 101 and 102 as recently modified.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(System.currentTimeMillis() - 86400000L);
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getInt("id") <= 102) {
                events.getJSONObject(i).put("lastModified", yesterday);
            }
        }
        // 101 and 102 are new; free (101) comes before new.
        cacheTimeLine(timeLine.toString());
        MainActivity activity = Host.startMainActivity(null);
        // The asserts compare the resource id each event's background was created from, as
        // Robolectric's shadow reports it.
        assertEquals(R.drawable.bkg_timeline_event_free, background(activity, 101));
        assertEquals(R.drawable.bkg_timeline_event_new, background(activity, 102));
        assertEquals(R.drawable.bkg_timeline_event, background(activity, 103));
    }

    private static int background(MainActivity activity, int id) {
        // The shadow gives the resource id the drawable was created from.
        return shadowOf(Host.eventView(activity, id).getBackground()).getCreatedFromResId();
    }
}
