/*
 * Exercises the decades list in two ways. Through MainActivity, the menu swaps the time line for a
 * ListView of decade headers and event rows, a tap in the decades bar scrolls to a decade, and the
 * time line menu item swaps back. The second test builds ListDecadesAdapter directly from a
 * hand-made SparseArray keyed by decade start year. In the adapter, each decade is a header string
 * followed by its rows, and each row is a list of up to three events.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torralio.android.archives.activity.MainActivity;
import com.torralio.android.archives.adapter.ListDecadesAdapter;
import com.torralio.android.archives.model.TimeLineEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The decades list and its adapter's rows.
 */
@RunWith(AppTestRunner.class)
public class DecadesListTest {

    /**
     * Reads the visibility of a badge in one cell of a shown row; the list's children cover only
     * visible positions, so the adapter position is offset by the first visible one, and the row's
     * children are its event cells.
     */
    private static int badge(ListView list, int position, int cell, int id) {
        ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        return row.getChildAt(cell).findViewById(id).getVisibility();
    }

    @Test
    public void menuShowsDecadesListAndBack() {
        MainActivity activity = Host.startMainActivity(null);
        shadowOf(activity).clickMenuItem(R.id.action_list_decades);
        assertTrue(Host.runUntil(() -> activity.findViewById(R.id.list_view) != null, 5000));
        ListView list = activity.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        List<Object> headers = new ArrayList<>();
        // Stepping by two collects the headers because, with the bundled data, each decade has a
        // single row after its header.
        for (int i = 0; i < adapter.getCount(); i += 2) {
            headers.add(adapter.getItem(i));
        }
        assertEquals(Arrays.asList("2000 à nos jours", "1980 - 1990", "1960 - 1970", "1950 - 1960", "1940 - 1950"), headers);
        // Position 5 is the 1960s row; its events come newest first, 104 before 103.
        List<?> sixties = (List<?>) adapter.getItem(5);
        assertEquals(104, ((TimeLineEvent) sixties.get(0)).getId());
        assertEquals(103, ((TimeLineEvent) sixties.get(1)).getId());

        // 106 is restricted: locked; 105 is free.
        assertEquals(View.VISIBLE, badge(list, 1, 0, R.id.view_filter));
        assertEquals(View.GONE, badge(list, 1, 0, R.id.text_view_is_free));
        // Position 3's first cell shows the opposite pair of badges to position 1's.
        assertEquals(View.GONE, badge(list, 3, 0, R.id.view_filter));
        assertEquals(View.VISIBLE, badge(list, 3, 0, R.id.text_view_is_free));

        ViewGroup bar = activity.findViewById(R.id.decades_bar);
        // Finds the bar label reading 1960 and taps its centre with a down then an up event 10 ms
        // apart; getHitRect gives the child's rectangle in the bar's coordinates, which is what
        // the bar's dispatchTouchEvent expects.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if ("1960".equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                Rect hit = new Rect();
                bar.getChildAt(i).getHitRect(hit);
                long t = SystemClock.uptimeMillis();
                bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, hit.centerX(), hit.centerY(), 0));
                bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, hit.centerX(), hit.centerY(), 0));
            }
        }
        // The 1960 header (position 4) reaches the top.
        assertTrue(Host.runUntil(() -> list.getFirstVisiblePosition() > 0
                && list.getChildAt(4 - list.getFirstVisiblePosition()).getTop() == 0, 5000));

        // Choosing the time line again replaces the list: the time line layout appears and the
        // list view is gone.
        shadowOf(activity).clickMenuItem(R.id.action_timeline);
        assertTrue(Host.runUntil(() -> activity.findViewById(R.id.layout_time_line) != null, 5000));
        assertNull(activity.findViewById(R.id.list_view));
    }

    /**
     * Builds a free event of type dossier dated at noon on the given day; only the id and the date
     * vary between calls.
     */
    private static TimeLineEvent event(int id, String date) throws Exception {
        return TimeLineEvent.createFromJSON(new JSONObject().put("id", id).put("startDate", date + "T12:00:00")
                .put("restreint", false).put("type", "dossier"));
    }

    @Test
    public void adapterRowsPerDecadeNewestFirstWithNewBadge() throws Exception {
        TimeLineEvent a = event(1, "1945-01-01");
        TimeLineEvent b = event(2, "1969-01-01");
        TimeLineEvent c = event(3, "1967-01-01");
        TimeLineEvent d = event(4, "1965-01-01");
        TimeLineEvent e = event(5, "1961-01-01");
        SparseArray<List<TimeLineEvent>> decades = new SparseArray<>();
        decades.put(1960, Arrays.asList(b, c, d, e));
        decades.put(1940, Arrays.asList(a));
        // The current decade is 1970, and the new-event list holds a separate object equal to c in
        // id and date; the expectations below show c's cell marked as new.
        ListDecadesAdapter adapter = new ListDecadesAdapter(RuntimeEnvironment.getApplication(), decades,
                new ArrayList<>(Arrays.asList(event(3, "1967-01-01"))), 1970);

        // Five positions: the 1960 header, two rows for its four events, the 1940 header and its
        // one row; 1950 has no entry in the array, so it is not listed.
        assertEquals(5, adapter.getCount());
        // The first header runs to the present; older headers read as a ten-year span.
        assertEquals("1960 à nos jours", adapter.getItem(0));
        assertEquals(Arrays.asList(b, c, d), adapter.getItem(1));
        assertEquals(Arrays.asList(e), adapter.getItem(2));
        assertEquals("1940 - 1950", adapter.getItem(3));
        assertEquals(Arrays.asList(a), adapter.getItem(4));
        // A row's id is its decade's start year.
        assertEquals(1960, adapter.getItemId(2));
        assertEquals(3, adapter.getDecadePosition(1940));
        // A decade missing from the array gives Integer.MIN_VALUE rather than a position.
        assertEquals(Integer.MIN_VALUE, adapter.getDecadePosition(1950));

        // With no view to reuse, the first row is inflated with one child per event cell; b's cell
        // hides the new badge and c's shows it.
        ViewGroup row = (ViewGroup) adapter.getView(1, null, new ListView(RuntimeEnvironment.getApplication()));
        assertEquals(View.GONE, row.getChildAt(0).findViewById(R.id.text_view_is_new).getVisibility());
        assertEquals(View.VISIBLE, row.getChildAt(1).findViewById(R.id.text_view_is_new).getVisibility());
        // Position 2 reuses the first row's view; its single event leaves the second cell's
        // container hidden.
        row = (ViewGroup) adapter.getView(2, row, null);
        assertEquals(View.GONE, row.getChildAt(1).findViewById(R.id.layout_container).getVisibility());

        // Three events, three a line: one line.
        decades.put(1960, Arrays.asList(b, c, d));
        // With exactly three events in the 1960s, the decade needs one row, so the count drops to
        // four; a null new-event list is accepted.
        assertEquals(4, new ListDecadesAdapter(RuntimeEnvironment.getApplication(), decades, null, 1970).getCount());
    }
}
