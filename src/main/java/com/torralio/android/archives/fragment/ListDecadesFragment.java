/*
 * Shows timeline events grouped by decade in a list, with a decade bar that scrolls the list to a
 * chosen decade. The event lists arrive as fragment arguments in onAttach, the upper year for the
 * bar is computed in onCreate, and views are bound in onCreateView. onActivityCreated then builds
 * the reverse-date comparator before the first adapter is made, because the grouping step sorts
 * with it. Updates, logins and disconnections from the host are passed to the adapter; a list
 * update rebuilds the grouped data and replaces the adapter outright.
 */
package com.torralio.android.archives.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torralio.android.archives.App;
import com.torralio.android.archives.R;
import com.torralio.android.archives.adapter.ListDecadesAdapter;
import com.torralio.android.archives.interfaces.OnDisconnectionSuccessListener;
import com.torralio.android.archives.interfaces.OnLoginSuccessListener;
import com.torralio.android.archives.interfaces.OnTimeLineEventClickListener;
import com.torralio.android.archives.interfaces.OnTimeLineEventsListUpdateListener;
import com.torralio.android.archives.model.TimeLineEvent;
import com.torralio.android.archives.util.AnalyticsUtils;
import com.torralio.android.archives.view.DecadesBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The host activity must implement OnTimeLineEventClickListener, and each new adapter forwards
 * event clicks to it.
 */
public class ListDecadesFragment extends Fragment implements OnTimeLineEventsListUpdateListener, DecadesBar.OnDecadesCLickListener, OnLoginSuccessListener, OnDisconnectionSuccessListener {

    /**
     * Bundle keys under which newInstance stores the two lists and onAttach reads them back.
     */
    private static final String TIME_LINE_EVENTS_LIST_KEY = "time_line_events_list_key";
    private static final String LAST_MODIFIED_TIME_LINE_EVENTS_LIST_KEY = "last_modified_time_line_events_list_key";

    private OnTimeLineEventClickListener mOnTimeLineEventClickListener;

    private ArrayList<TimeLineEvent> mTimeLineEventsList;
    private ArrayList<TimeLineEvent> mLastModifiedTimeLineEventsList;
    /**
     * Upper year bound given to the decade bar and the adapter: one past the start year of the
     * list's final event, or 1 when the list is null or empty.
     */
    private int mLastYear;

    /**
     * Set in onActivityCreated; it must be set before initArrayOfTimeLineEventsListByDecade sorts
     * with it.
     */
    private Comparator<TimeLineEvent> mTimeLineEventComparatorReverseDate;
    /**
     * A new instance is made on every initListGUI call; it is null until onActivityCreated, which
     * is why the callbacks below check it.
     */
    private ListDecadesAdapter mListDecadesAdapter;

    private ListView mListView;
    private DecadesBar mDecadesBar;
    /**
     * Kept so onDestroy can hide the item again; null if the options menu was never created.
     */
    private MenuItem mItemTimelineView;

    /**
     * Both lists travel as parcelables in the arguments bundle, so they survive fragment
     * recreation; onAttach checks only the first, so the second may be null.
     */
    public static ListDecadesFragment newInstance(ArrayList<TimeLineEvent> timeLineEventsList, ArrayList<TimeLineEvent> lastModifiedTimeLineEventsList) {
        ListDecadesFragment f = new ListDecadesFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(TIME_LINE_EVENTS_LIST_KEY, timeLineEventsList);
        args.putParcelableArrayList(LAST_MODIFIED_TIME_LINE_EVENTS_LIST_KEY, lastModifiedTimeLineEventsList);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at once when the fragment was built without newInstance or with a null event list,
        // since every later step iterates over that list.
        if ((getArguments() == null) || (getArguments().<TimeLineEvent>getParcelableArrayList(TIME_LINE_EVENTS_LIST_KEY) == null)) {
            throw new IllegalArgumentException(activity.toString()
                    + " must pass an ArrayList<TimeLineEvent> in argument using "
                    + "TimeLineFragment.newInstance(ArrayList<TimeLineEvent> timeLineEventsList)");
        }

        mTimeLineEventsList = getArguments().<TimeLineEvent>getParcelableArrayList(TIME_LINE_EVENTS_LIST_KEY);
        mLastModifiedTimeLineEventsList = getArguments().<TimeLineEvent>getParcelableArrayList(LAST_MODIFIED_TIME_LINE_EVENTS_LIST_KEY);

        // Checked after the arguments, so a missing list is reported first; the cast below depends
        // on this check.
        if (!(activity instanceof OnTimeLineEventClickListener)) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnTimeLineEventClickListener");
        }

        mOnTimeLineEventClickListener = (OnTimeLineEventClickListener)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);

        // get the last year
        mLastYear = calculateLastYear(mTimeLineEventsList);
        // Sends one analytics hit each time onCreate runs, including when the fragment is
        // recreated.
        AnalyticsUtils.sendHit(AnalyticsUtils.LIST_DECADES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.fragment_list_decades, container, false);

        mListView = (ListView)fragmentLayout.findViewById(R.id.list_view);
        mDecadesBar = (DecadesBar)fragmentLayout.findViewById(R.id.decades_bar);

        // onCreate runs before onCreateView, so mLastYear already holds a computed bound here.
        mDecadesBar.updateLastYear(mLastYear);
        mDecadesBar.setOnDecadesClickListener(this);

        return fragmentLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must come before initListGUI, whose grouping step sorts each decade with this
        // comparator.
        mTimeLineEventComparatorReverseDate = initReverseDateComparator();

        initListGUI(mTimeLineEventsList, mLastModifiedTimeLineEventsList, mLastYear);

        // Image loading goes on during normal scrolling (pauseOnScroll false) and pauses only
        // while the list flings (pauseOnFling true).
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        mListView.setOnScrollListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListDecadesAdapter != null) {
            // Redraws the rows from the current adapter data when the fragment returns to the
            // foreground.
            mListDecadesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the timeline action that onCreateOptionsMenu made visible, if it was created.
        if (mItemTimelineView != null) {
            mItemTimelineView.setVisible(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_list_decades, menu);
        mItemTimelineView = menu.findItem(R.id.action_timeline);
        mItemTimelineView.setVisible(true);
    }

    @Override
    public void onDecadeClick(int decade) {
        // A negative position means the adapter has no row for that decade, and the list is left
        // where it is.
        int position = mListDecadesAdapter.getDecadePosition(decade);
        if (position >= 0) {
            mListView.smoothScrollToPositionFromTop(position, 0);
        }
    }

    @Override
    public void onTimeLineEventsListUpdate(List<TimeLineEvent> newTimeLineEventsList,
            List<TimeLineEvent> lastModifiedTimeLineEventsList, List<TimeLineEvent> addedTimeLineEventsList, List<TimeLineEvent> deletedTimeLineEventsList) {
        // Updates that arrive while the fragment is hidden or being removed are dropped, so the
        // fields keep the previous lists.
        if (isVisible() && !isRemoving()) {
            // The casts require callers to pass ArrayList instances; any other List implementation
            // throws ClassCastException.
            mTimeLineEventsList = (ArrayList<TimeLineEvent>)newTimeLineEventsList;
            mLastModifiedTimeLineEventsList = (ArrayList<TimeLineEvent>) lastModifiedTimeLineEventsList;
            int newLastYear = calculateLastYear(newTimeLineEventsList);

            // The bar is told only when the bound changes, e.g. a new final event in 2016 moves it
            // from 2015 to 2017; the list itself is always rebuilt.
            if (mLastYear != newLastYear) {
                mLastYear = newLastYear;
                mDecadesBar.updateLastYear(mLastYear);
            }
            initListGUI(mTimeLineEventsList, mLastModifiedTimeLineEventsList, mLastYear);
        }
    }

    @Override
    public void onDisconnectionSuccess() {
        // Both account callbacks do the same refresh, and neither does anything before the first
        // adapter exists.
        if (mListDecadesAdapter != null) {
            mListDecadesAdapter.updateAccount();
        }
    }

    @Override
    public void onLoginSuccess(Account account) {
        if (mListDecadesAdapter != null) {
            mListDecadesAdapter.updateAccount();
        }
    }

    /**
     * Builds a fresh adapter on each call instead of updating the old one, so the click listener
     * must be set again on every new instance.
     */
    private void initListGUI(ArrayList<TimeLineEvent> timeLineEventsList, ArrayList<TimeLineEvent> lastModifiedTimeLineEventsList, int lastYear) {
        SparseArray<List<TimeLineEvent>> arrayOfTimeLineEventsListByDecade = initArrayOfTimeLineEventsListByDecade(timeLineEventsList);

        mListDecadesAdapter = new ListDecadesAdapter(App.getAppContext(), arrayOfTimeLineEventsListByDecade, lastModifiedTimeLineEventsList, lastYear);
        mListDecadesAdapter.setOnTimeLineEventClickListener(mOnTimeLineEventClickListener);

        mListView.setAdapter(mListDecadesAdapter);
    }

    private SparseArray<List<TimeLineEvent>> initArrayOfTimeLineEventsListByDecade(
            ArrayList<TimeLineEvent> timeLineEventsList) {
        SparseArray<List<TimeLineEvent>> arrayOfTimeLineEventsListByDecade = new SparseArray<>();

        for (TimeLineEvent timeLineEvent : timeLineEventsList) {
            // we check that date is correctly inited
            if (timeLineEvent.getStartDate() != null) {
                // A new Calendar in the default time zone is made for each event, so the year is
                // taken in local time.
                Calendar cal = Calendar.getInstance();
                cal.setTime(timeLineEvent.getStartDate());
                int year = cal.get(Calendar.YEAR);
                // Rounds down to the start of the decade: 1987 - 7 = 1980, and 2010 - 0 = 2010.
                int decade = year - (year % 10);
                if (arrayOfTimeLineEventsListByDecade.get(decade) != null) {
                    arrayOfTimeLineEventsListByDecade.get(decade).add(timeLineEvent);
                }
                else {
                    List<TimeLineEvent> decadeTimeLineEventsList = new ArrayList<>();
                    decadeTimeLineEventsList.add(timeLineEvent);
                    // append is fastest when keys arrive in increasing order, but it stays correct
                    // for decades in any order.
                    arrayOfTimeLineEventsListByDecade.append(decade, decadeTimeLineEventsList);
                }
            }
        }

        // Sorts each decade's list newest first; the comparator calls getStartDate, which is
        // non-null here because events with null dates were skipped above.
        for (int i = 0; i < arrayOfTimeLineEventsListByDecade.size(); i++) {
            Collections.sort(arrayOfTimeLineEventsListByDecade.valueAt(i), mTimeLineEventComparatorReverseDate);
        }

        return arrayOfTimeLineEventsListByDecade;
    }

    private Comparator<TimeLineEvent> initReverseDateComparator() {
        Comparator<TimeLineEvent> res = new Comparator<TimeLineEvent>() {
            @Override
            public int compare(TimeLineEvent a, TimeLineEvent b) {
                // The arguments are swapped, comparing b to a, to get descending date order.
                return b.getStartDate().compareTo(a.getStartDate());
            }
        };

        return res;
    }

    /**
     * Takes the final element's start year without scanning the other events: a list ending with a
     * 2014 event gives 2015, and a null or empty list gives 1.
     */
    private int calculateLastYear(List<TimeLineEvent> timeLineEventsList) {
        int lastYear = 0; // Default value if the list timeLineEventsList is null or empty
        if (timeLineEventsList != null && !timeLineEventsList.isEmpty()) {
            TimeLineEvent lastEvent = timeLineEventsList.get(timeLineEventsList.size() - 1);
            lastYear = lastEvent.getStartYear();
        }
        return lastYear + 1;
    }
}
