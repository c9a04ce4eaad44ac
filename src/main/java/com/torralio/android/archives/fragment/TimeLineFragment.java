/*
 * Shows a horizontally scrollable time line of dated events, one tagged text view per event, and
 * fills a detail panel (cover image, text, action buttons) for the event the user selects. Events
 * are placed from their start date, using a pixel spacing per month that comes from the screen
 * width and the first zoom level's month range. A seek bar and the scroll view mirror each other's
 * position. Pinch callbacks first scale and fade the children about the pinch point, then commit a
 * zoom level that fixes which events show. The setup order is onAttach (lists and host callbacks),
 * onCreate (year range and spacing), onCreateView (widgets) and onActivityCreated (year labels,
 * width, dashes and events).
 */
package com.torralio.android.archives.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Html;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torralio.android.archives.App;
import com.torralio.android.archives.R;
import com.torralio.android.archives.common.ConfigurationProperties;
import com.torralio.android.archives.interfaces.ILoginManager;
import com.torralio.android.archives.interfaces.OnDisconnectionSuccessListener;
import com.torralio.android.archives.interfaces.OnLoginSuccessListener;
import com.torralio.android.archives.interfaces.OnTimeLineEventClickListener;
import com.torralio.android.archives.interfaces.OnTimeLineEventsListUpdateListener;
import com.torralio.android.archives.model.Resource;
import com.torralio.android.archives.model.TimeLineEvent;
import com.torralio.android.archives.model.TimeLineZoomLevel;
import com.torralio.android.archives.util.AnalyticsUtils;
import com.torralio.android.archives.view.CustomFontTextView;
import com.torralio.android.archives.view.ObservableHorizontalScrollView;
import com.torralio.android.archives.view.SeplineWithVerticalDashesView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the listener for its own buttons, seek bar, scroll and pinch callbacks, login and
 * disconnection events, and updates to the event list, so every callback reads and writes the
 * fields below.
 */
public class TimeLineFragment extends Fragment implements View.OnClickListener,
        ObservableHorizontalScrollView.OnScrollChangedListener, SeekBar.OnSeekBarChangeListener,
        ObservableHorizontalScrollView.OnScaleChangedListener, ObservableHorizontalScrollView.OnStartPinchingListener,
        OnLoginSuccessListener, OnDisconnectionSuccessListener, OnTimeLineEventsListUpdateListener {
    /**
     * Caps the rows used within one year: the fourth and later events of a year share the third
     * row rather than being stacked lower.
     */
    private static final int MAX_NUMBER_OF_EVENTS_VERTICALLY = 3;

    /**
     * Argument keys; the default event key is written only for an id above zero, so reading it
     * back yields zero when no id was given.
     */
    private static final String TIME_LINE_EVENTS_LIST_KEY = "time_line_events_list_key";
    private static final String LAST_MODIFIED_TIME_LINE_EVENTS_LIST_KEY = "last_modified_time_line_events_list_key";
    private static final String DEFAULT_TIME_LINE_EVENT__KEY = "default_time_line_event_key";

    private GestureDetectorCompat mDetector;

    private ArrayList<TimeLineEvent> mTimeLineEventsList;
    private ArrayList<TimeLineEvent> mLastModifiedTimeLineEventsList;
    /**
     * Counts the event views already placed per year so that each new one goes one row lower. It
     * must be cleared before the views are rebuilt, or new views start at the capped row.
     */
    private SparseIntArray mEventsNumberByYearArray;
    /**
     * Zero means no event was asked for, since the argument is absent in that case and getInt then
     * returns 0.
     */
    private int mTimeLineIdFromUrlScheme;

    private OnTimeLineEventClickListener mOnTimeLineEventClickListener;

    /**
     * Login manager provided by the container activity.
     */
    private ILoginManager mLoginManager;

    private RelativeLayout mLayoutContent;
    private ImageView imageViewTopic;
    private View viewFilterTopic;
    private ImageView imageViewHighlight;
    private TextView textViewType;
    private TextView textViewTitle;
    private TextView textViewContent;
    private Button mButtonOpen;
    private Button mButtonLogin;
    private Button mButtonSubscribe;
    private TextView textViewFirstYear;
    private TextView textViewLastYear;
    private SeekBar mSeekBar;
    /**
     * True only while the user drags the seek bar; it decides which of the seek bar and the scroll
     * view drives the other, so a change made on one side does not bounce back.
     */
    private volatile boolean mSeekBarIsTracking;
    private TextView textViewThumb;
    /**
     * Width of the last thumb bitmap, set by createThumb and used by initGUI to pad the seek bar.
     */
    private int mThumbMeasuredWidth;
    private ObservableHorizontalScrollView mHorizontalScollView;
    private RelativeLayout mLayoutTimeLine;
    private SeplineWithVerticalDashesView mSeplineWithVerticalDashes;

    private TimeLineEvent mCurrentTimeLineEvent;
    private TimeLineZoomLevel mCurrentZoomLevel;
    /**
     * Scale factor that matches the children's committed positions; 1.0 is the first zoom level.
     * It changes only when a pinch finishes.
     */
    private float mCurrentScaleFactor;
    /**
     * Content x under the pinch point when the pinch began (scroll x plus the pinch's screen x);
     * it anchors both scaling during the pinch and the final scroll.
     */
    private float mCurrentScrollViewX;
    /**
     * Last scale handled by onScaleChanged, so a repeated value is skipped; onScaleFinished resets
     * it to the committed level's scale.
     */
    private float mLastScaleFactor;
    private float mPinchPosition;
    /**
     * Exclusive end year of the time line: one past the start year of the list's last event.
     */
    private int mLastYear;
    /**
     * Pixel spacings at scale 1. For a screen 1080 px wide and a first zoom level with a range of
     * 36, a month is 30 px, a year 360 px and a day about 0.986 px.
     */
    private int mPaddingLeftBetweenMonth;
    private int mPaddingLefyBetweenYear;
    private float mPaddingLeftBetweenDays;

    private MenuItem mItemListDecadesView;

    /**
     * Events are passed as parcelable lists; a URL id at zero or below is not stored, which leaves
     * the fragment to fall back to the configured default event.
     */
    public static TimeLineFragment newInstance(ArrayList<TimeLineEvent> timeLineEventsList,
            ArrayList<TimeLineEvent> lastModifiedTimeLineEventsList, int timeLineEventIdFromUrlScheme) {
        TimeLineFragment f = new TimeLineFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(TIME_LINE_EVENTS_LIST_KEY, timeLineEventsList);
        args.putParcelableArrayList(LAST_MODIFIED_TIME_LINE_EVENTS_LIST_KEY, lastModifiedTimeLineEventsList);
        if (timeLineEventIdFromUrlScheme > 0) {
            args.putInt(DEFAULT_TIME_LINE_EVENT__KEY, timeLineEventIdFromUrlScheme);
        }
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Without arguments or an event list the fragment cannot be built, so attaching fails at
        // once.
        if ((getArguments() == null)
                || getArguments().<TimeLineEvent>getParcelableArrayList(TIME_LINE_EVENTS_LIST_KEY) == null) {
            throw new IllegalArgumentException(
                    activity.toString()
                            + " must pass an ArrayList<TimeLineEvent> in argument using TimeLineFragment.newInstance(ArrayList<TimeLineEvent> timeLineEventsList, int timeLineEventIdFromUrlScheme)");
        }

        // Only read the lists from the arguments the first time, they may have been updated since
        if (mTimeLineEventsList == null) {
            mTimeLineEventsList = getArguments().getParcelableArrayList(TIME_LINE_EVENTS_LIST_KEY);
            mLastModifiedTimeLineEventsList = getArguments()
                    .getParcelableArrayList(LAST_MODIFIED_TIME_LINE_EVENTS_LIST_KEY);
        }

        // Read on every attach, unlike the lists; it is zero when newInstance got no positive id.
        mTimeLineIdFromUrlScheme = getArguments().getInt(DEFAULT_TIME_LINE_EVENT__KEY);

        // This makes sure that the container activity has implemented the callback interface. If not, it throws an
        // exception
        try {
            mOnTimeLineEventClickListener = (OnTimeLineEventClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnTimeLineEventClickListener");
        }

        // This makes sure that the container activity has implemented the callback interface. If not, it throws an
        // exception
        try {
            mLoginManager = (ILoginManager) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ILoginManager");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu is called and the decades menu item is shown.
        setHasOptionsMenu(true);

        // Every value here is at scale 1. The year spacing is twelve month spacings and the day
        // spacing is that divided by 365, so a year of 365 days ends one day spacing short of the
        // next year's start.
        mLastYear = calculateLastYear(mTimeLineEventsList);
        mCurrentScaleFactor = 1.0f;
        mCurrentZoomLevel = ConfigurationProperties.getPonderationsByZoomLevel(0);
        mPaddingLeftBetweenMonth = initPaddingBetweenMonth(mCurrentZoomLevel);
        mPaddingLefyBetweenYear = mPaddingLeftBetweenMonth * 12;
        mPaddingLeftBetweenDays = mPaddingLefyBetweenYear / 365.0F;

        mEventsNumberByYearArray = new SparseIntArray();

        // Instance of SwipeGestureListener, subclass of SimpleOnGestureListener
        SwipeGestureListener listener = new SwipeGestureListener();
        // The detector is built here, but it only sees touches that the host passes to it through
        // getGestureDetector.
        mDetector = new GestureDetectorCompat(getActivity(), listener);

        AnalyticsUtils.sendHit(AnalyticsUtils.TIMELINE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout
        View fragmentLayout = inflater.inflate(R.layout.fragment_timeline, container, false);

        /* Assign each UI element to a local variable */
        initGUI(fragmentLayout);

        return fragmentLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The steps run in this order on purpose: labels and events read mPaddingLefyBetweenYear
        // and mCurrentScaleFactor, and displayTimelineEvent needs the event views to exist
        // already.
        int numberOfYears;

        // Init and display all years text views
        initYearsTextView(ConfigurationProperties.getTimeLineFirstYear(), mLastYear);

        // Set layout timeline width
        numberOfYears = mLastYear - ConfigurationProperties.getTimeLineFirstYear();
        // With a first year of 1950 and mLastYear 2015, this makes 65 years, which is 23400 px at
        // 360 px per year and scale 1.
        initLayoutTimelineWidth(numberOfYears);

        // Init sepline with vertical dashes for months
        initSeplineWithVerticalDashes();

        // Add all TimeLineEvent to TimeLine, counted per year anew since the view is new
        mEventsNumberByYearArray.clear();
        for (TimeLineEvent timeLineEvent : mTimeLineEventsList) {
            addEventToTimeLine(timeLineEvent, mCurrentZoomLevel);
        }
        // Backgrounds need the event views to exist and depend on the subscription state and the
        // last-modified list.
        updateTimeLineEventsBackgrounds();

        // Scroll to and open corresponding TimeLineEvent
        if (mCurrentTimeLineEvent != null) {
            // The precedence is: the selection kept from an earlier view, then the id from the
            // URL, then the configured default. The scroll is immediate, without animation.
            displayTimelineEvent(mCurrentTimeLineEvent.getId(), false);
        }
        else if (mTimeLineIdFromUrlScheme > 0) {
            displayTimelineEvent(mTimeLineIdFromUrlScheme, false);
        }
        else if (ConfigurationProperties.getDefaultTimeLineEvent() > 0) {
            displayTimelineEvent(ConfigurationProperties.getDefaultTimeLineEvent(), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on resume because the subscription state or the local resource folders may
        // have changed while the fragment was paused.
        updateTimeLineEventsBackgrounds();
    }

    // Android menu specific callbacks
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mItemListDecadesView != null) {
            // Hides the item again so that it does not stay visible once the fragment is gone.
            mItemListDecadesView.setVisible(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_timeline, menu);

        // The item is kept so that onDestroy can hide it.
        mItemListDecadesView = menu.findItem(R.id.action_list_decades);
        mItemListDecadesView.setVisible(true);
    }

    /**
     * The host must forward its touch events to this detector for swipes to move between events.
     */
    public GestureDetectorCompat getGestureDetector() {
        return mDetector;
    }

    @Override
    public void onClick(View v) {
        // The login and subscribe buttons are only shown for restricted events while no user is
        // logged in; Open needs a selected event.
        if (v == mButtonLogin) {
            mLoginManager.displayLoginDialog();
        }
        else if (v == mButtonSubscribe) {
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(ConfigurationProperties.getUrlAbonnement()));
            startActivity(launchBrowser);
        }
        else if (v == mButtonOpen && mCurrentTimeLineEvent != null) {
            mOnTimeLineEventClickListener.onTimeLineEventClick(mCurrentTimeLineEvent);
        }
    }

    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Horizontal travel in pixels that a drag must exceed before it counts as a swipe.
         */
        private static final int MIN_DISTANCE_BETWEEN_EVENTS = 50;

        /**
         * Armed on each touch down and disarmed after the first swipe, so one gesture moves at
         * most one event.
         */
        private boolean computeGesture = false;

        @Override
        public boolean onDown(MotionEvent event) {
            computeGesture = true;
            // Returning true here is what makes GestureDetector keep tracking the gesture and
            // deliver onScroll.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            // The seek bar and list checks stop swipes from acting before the view and data are
            // set up.
            if (computeGesture && Math.abs(event1.getX() - event2.getX()) > MIN_DISTANCE_BETWEEN_EVENTS
                    && mSeekBar != null && mTimeLineEventsList != null) {
                // The finger moving right (first x less than current x) goes to the previous
                // event, and moving left goes to the next one.
                if (event1.getX() < event2.getX()) {
                    displayPreviousTimeLineEvent(true);
                }
                else if (event1.getX() > event2.getX()) {
                    displayNextTimeLineEvent(true);
                }
                computeGesture = false;
            }

            return true;
        }
    }

    /**
     * Takes the start year of the last element, so the list is taken as ordered by start; a null
     * or empty list gives 1.
     */
    private int calculateLastYear(List<TimeLineEvent> timeLineEventsList) {
        int lastYear = 0;

        if (timeLineEventsList != null && !timeLineEventsList.isEmpty()) {
            TimeLineEvent lastEvent = timeLineEventsList.get(timeLineEventsList.size() - 1);
            lastYear = lastEvent.getStartYear();
        }

        // Add one so that the year of the last event is included
        return lastYear + 1;
    }

    /**
     * Splits the screen width evenly over the zoom level's range; with a width of 1080 and a range
     * of 36 this is 30 px. A null level or a range of 0 gives 0 instead of dividing by zero.
     */
    private int initPaddingBetweenMonth(TimeLineZoomLevel timelineZoomLevel) {
        int res = 0;
        if (timelineZoomLevel != null && timelineZoomLevel.plage != 0) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            res = width / timelineZoomLevel.plage;
        }
        return res;
    }

    private void initGUI(View fragmentLayout) {
        mLayoutContent = (RelativeLayout) fragmentLayout.findViewById(R.id.layout_content);

        imageViewTopic = (ImageView) fragmentLayout.findViewById(R.id.image_view_topic);
        viewFilterTopic = fragmentLayout.findViewById(R.id.view_filter);

        imageViewHighlight = (ImageView) fragmentLayout.findViewById(R.id.image_view_highlight);
        // The string resource must name a ScaleType constant exactly, because valueOf throws
        // IllegalArgumentException for any other text.
        imageViewTopic.setScaleType(ImageView.ScaleType.valueOf(getResources().getString(R.string.default_scale_type)));
        imageViewHighlight.setScaleType(ImageView.ScaleType.valueOf(getResources().getString(R.string.default_scale_type)));

        textViewType = (TextView) fragmentLayout.findViewById(R.id.text_view_type);
        textViewTitle = (TextView) fragmentLayout.findViewById(R.id.text_view_title);
        textViewContent = (TextView) fragmentLayout.findViewById(R.id.text_view_content);

        mButtonOpen = (Button) fragmentLayout.findViewById(R.id.button_open);
        mButtonLogin = (Button) fragmentLayout.findViewById(R.id.button_login);
        mButtonSubscribe = (Button) fragmentLayout.findViewById(R.id.button_subscribe);

        textViewFirstYear = (TextView) fragmentLayout.findViewById(R.id.text_view_first_year);
        textViewFirstYear.setText(Integer.toString(ConfigurationProperties.getTimeLineFirstYear()));
        textViewLastYear = (TextView) fragmentLayout.findViewById(R.id.text_view_last_year);
        textViewLastYear.setText(Integer.toString(mLastYear));

        mSeekBar = (SeekBar) fragmentLayout.findViewById(R.id.seek_bar);
        // The seek bar counts months, less the visible range, so its maximum matches the last
        // scroll position. For 1950 to 2015 with a range of 36 this is 65 * 12 - 36 = 744.
        mSeekBar.setMax((mLastYear - ConfigurationProperties.getTimeLineFirstYear()) * 12
                - mCurrentZoomLevel.plage);
        mSeekBar.setOnSeekBarChangeListener(this);
        // Init mSeekBar thumb to timeline first year
        int lastYear = ConfigurationProperties.getTimeLineFirstYear() + mCurrentZoomLevel.plage / 12;
        String period = Integer.toString(ConfigurationProperties.getTimeLineFirstYear()) + "-"
                + Integer.toString(lastYear);
        BitmapDrawable thumb = createThumb(period);
        mSeekBar.setThumb(thumb);
        int smallPadding = getResources().getDimensionPixelSize(R.dimen.small_padding);
        // createThumb has just set mThumbMeasuredWidth; padding each side by half the thumb width
        // keeps the whole thumb inside the bar at both ends.
        mSeekBar.setPadding(mThumbMeasuredWidth / 2 + smallPadding, 0, mThumbMeasuredWidth / 2 + smallPadding, 0);

        mHorizontalScollView = (ObservableHorizontalScrollView) fragmentLayout
                .findViewById(R.id.horizontal_scroll_view);
        // Scroll, scale and pinch callbacks all come back to this fragment; the pinch ones rely on
        // mLayoutTimeLine, which is assigned next.
        mHorizontalScollView.setOnScrollListener(this);
        mLayoutTimeLine = (RelativeLayout) fragmentLayout.findViewById(R.id.layout_time_line);
        mHorizontalScollView.setOnScaleChangedListener(this);
        mHorizontalScollView.setOnStartPinchingListener(this);

        mSeplineWithVerticalDashes = (SeplineWithVerticalDashesView) fragmentLayout
                .findViewById(R.id.sepline_with_vertical_dashes);
    }

    /**
     * lastYear is exclusive. Each label is placed at the current scale, and its unscaled x is
     * stored under initial_x for the zoom code; the year labels carry no time_line_event tag.
     */
    private void initYearsTextView(int firstYear, int lastYear) {
        for (int year = firstYear; year < lastYear; year++) {

            CustomFontTextView textViewYear = new CustomFontTextView(getActivity(), CustomFontTextView.FETTE);
            if (year == ConfigurationProperties.getTimeLineFirstYear()) {
                // Only the very first year label gets left padding, so its text does not sit flush
                // with the start of the time line.
                int smallPadding = getResources().getDimensionPixelSize(R.dimen.small_padding);
                textViewYear.setPadding(smallPadding, 0, 0, 0);
            }
            textViewYear.setText(Integer.toString(year));
            textViewYear.setTextColor(getResources().getColor(R.color.time_line_text));
            textViewYear.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.number_text_size));
            textViewYear.setIncludeFontPadding(false);
            int numberOfYearsFromStart = year - ConfigurationProperties.getTimeLineFirstYear();
            // At 360 px per year, the fifth year after the first sits at 1800 px at scale 1.
            int x = numberOfYearsFromStart * mPaddingLefyBetweenYear;
            textViewYear.setX((int) (mCurrentScaleFactor * x));

            // Store initial x as a tag
            textViewYear.setTag(R.id.initial_x, x);

            RelativeLayout.LayoutParams paramsYear = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Year labels are anchored to the bottom of the time line layout, below the event
            // views that are positioned from the top.
            paramsYear.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramsYear.bottomMargin = getResources()
                    .getDimensionPixelSize(R.dimen.timeline_text_view_year_margin_bottom);
            mLayoutTimeLine.addView(textViewYear, paramsYear);
        }
    }

    private void initLayoutTimelineWidth(int numberOfYears) {
        ViewGroup.LayoutParams layoutParams = mLayoutTimeLine.getLayoutParams();
        // The width is the year spacing times the number of years at the current scale, so it has
        // to be called again whenever the year count or the scale changes.
        layoutParams.width = (int) (mPaddingLefyBetweenYear * numberOfYears * mCurrentScaleFactor);
        mLayoutTimeLine.setLayoutParams(layoutParams);
    }

    private void initSeplineWithVerticalDashes() {
        // Dashes are spaced one month apart at scale 1; the dash view shifts them itself on scroll
        // and zoom.
        mSeplineWithVerticalDashes.setDistanceBetweenVerticalDashes(mPaddingLeftBetweenMonth);
        mSeplineWithVerticalDashes.setSeplineHeigth(getResources().getDimensionPixelSize(
                R.dimen.timeline_sepline_height));
        mSeplineWithVerticalDashes.setVerticalLongDashHeight(getResources().getDimensionPixelSize(
                R.dimen.timeline_vertical_long_dash_height));
        mSeplineWithVerticalDashes.setVerticalSmallDashHeight(getResources().getDimensionPixelSize(
                R.dimen.timeline_vertical_small_dash_height));
        mSeplineWithVerticalDashes.setVerticalDashForMonthWidth(getResources().getDimensionPixelSize(
                R.dimen.timeline_month_vertical_dash_width));
        mSeplineWithVerticalDashes.setSeplineColor(getResources().getColor(R.color.time_line_sepline));
        mSeplineWithVerticalDashes.setVerticalDashForMonthColor(getResources().getColor(
                R.color.time_line_month_vertical_dash));
    }

    /**
     * Only labels for years from currentLastYear up to newLastYear are added. A smaller new last
     * year adds none and removes none. The width is reset from the year spacing at the current
     * scale.
     */
    private void updateLastYear(int currentLastYear, int newLastYear) {
        mLastYear = newLastYear;
        textViewLastYear.setText(Integer.toString(newLastYear));

        // The range changes by whole years, so the seek bar maximum is recomputed with the same
        // formula as in initGUI.
        mSeekBar.setMax((newLastYear - ConfigurationProperties.getTimeLineFirstYear()) * 12
                - mCurrentZoomLevel.plage);
        // Starting at the old exclusive end year keeps the existing labels and adds only the
        // missing ones.
        initYearsTextView(currentLastYear, newLastYear);

        int numberOfYears = newLastYear - ConfigurationProperties.getTimeLineFirstYear();
        initLayoutTimelineWidth(numberOfYears);
    }

    private void addEventToTimeLine(TimeLineEvent event, TimeLineZoomLevel timeLineZoomLevel) {
        // An event without a start date is left off the time line entirely: it gets no view, so it
        // can neither be selected nor found by displayTimelineEvent.
        if (event.getStartDate() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(event.getStartDate());
            // Only the year and the day of the year are kept; the day drives the offset inside the
            // year's span.
            int daysOfYear = cal.get(Calendar.DAY_OF_YEAR);
            int year = cal.get(Calendar.YEAR);
            addEventToTimeLine(event, year, daysOfYear, timeLineZoomLevel);
        }
    }

    private void addEventToTimeLine(final TimeLineEvent event, final int year, int daysOfYear,
            TimeLineZoomLevel timeLineZoomLevel) {
        final TextView textView = new TextView(getActivity());

        // Store current timeline event as a tag
        textView.setTag(R.id.time_line_event, event);

        // Highlights show their date without the year, other events show the topic label, and the
        // bold title follows on a second line.
        String text = ((event.isHighlight()) ? event.getStartDateFormattedWithoutYear() : getActivity().getString(
                R.string.topic)) + "<br /><b>" + event.getTitle() + "</b>";
        textView.setText(Html.fromHtml(text));

        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.medium_text_size));

        int numberOfYearsFromStart = year - ConfigurationProperties.getTimeLineFirstYear();
        // Year offset plus day-of-year offset, truncated. For example, at 360 px per year, day 100
        // of the sixth year after the first gives 6 * 360 + 0.986 * 100 = 2258.6, stored as 2258.
        // The view is placed at the current scale.
        int x = (int) (mPaddingLefyBetweenYear * numberOfYearsFromStart + mPaddingLeftBetweenDays * daysOfYear);
        textView.setX((int) (mCurrentScaleFactor * x));

        // Store initial x as a tag
        textView.setTag(R.id.initial_x, x);

        // A SparseIntArray returns 0 for a year that has no entry yet, so the first event of a
        // year goes in row 0.
        int eventsNumber = mEventsNumberByYearArray.get(year);
        if (eventsNumber > MAX_NUMBER_OF_EVENTS_VERTICALLY - 1) {
            eventsNumber = MAX_NUMBER_OF_EVENTS_VERTICALLY - 1;
        }
        // The row offset is added to a fixed top margin; rows 0, 1 and 2 are each one configured
        // distance apart.
        int y = getResources().getDimensionPixelSize(R.dimen.timeline_event_margin_top)
                + (getResources().getDimensionPixelSize(R.dimen.timeline_vertical_distance_between_timeline_event) * eventsNumber);
        textView.setY(y);
        eventsNumber++;
        mEventsNumberByYearArray.put(year, eventsNumber);

        // Define a new onClickListener for textView
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deselect the previous time line event
                mLayoutTimeLine.dispatchSetSelected(false);
                // Select the selected time line event
                textView.setSelected(true);
                // Store the new selected time line event
                mCurrentTimeLineEvent = event;

                // Update timeline cover
                displayTimeLineCover(event);

                // Update timeline text
                displayTimeLineText(event);

                // Update all timeline buttons
                displayTimeLineButtons(event);
            }
        });

        // The height runs from y down to the long dash height, so that the bottom of each event
        // view lines up at the same level whatever its row.
        int height = getResources().getDimensionPixelSize(R.dimen.timeline_vertical_long_dash_height) - y;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, height);

        // Events whose weight is not part of the current zoom level start fully transparent and
        // GONE; the pinch code makes them visible again so they can fade in.
        if (!timeLineZoomLevel.ponderation.contains(event.getPonderation())) {
            textView.setAlpha(0);
            textView.setVisibility(View.GONE);
        }
        textView.setBackgroundResource(R.drawable.bkg_timeline_event);
        mLayoutTimeLine.addView(textView, params);
    }

    private void updateTimeLineEventsBackgrounds() {
        // A background is only set on views tagged with an event, so year labels keep theirs.
        boolean authorizedUser = App.getAuthenticationController().isSubscriberToArchives();
        int childcount = mLayoutTimeLine.getChildCount();

        // Parcours les enfants
        for (int i = 0; i < childcount; i++) {
            View childView = mLayoutTimeLine.getChildAt(i);

            if (childView != null && childView.getTag(R.id.time_line_event) != null) {
                TimeLineEvent event = (TimeLineEvent) childView.getTag(R.id.time_line_event);
                // The free background applies to an event that is not restricted, while the user
                // is not a subscriber and the event's resource folder does not exist. Otherwise
                // events found in the last-modified list, compared with equals, get the new
                // background.
                if (!event.isRestricted() && (!authorizedUser)
                        && !Resource.getFolder(event.getId()).exists()) {
                    childView.setBackgroundResource(R.drawable.bkg_timeline_event_free);
                }
                else if (mLastModifiedTimeLineEventsList.contains(event)) {
                    childView.setBackgroundResource(R.drawable.bkg_timeline_event_new);
                }
                else {
                    childView.setBackgroundResource(R.drawable.bkg_timeline_event);
                }
            }
        }
    }

    private void displayTimeLineCover(TimeLineEvent event) {
        if (event.isHighlight()) {
            // The image is cleared first so that the previous event's cover does not remain while
            // the new one loads, or when there is no URL at all.
            imageViewHighlight.setImageResource(android.R.color.transparent);
            if (!imageViewHighlight.isShown()) {
                imageViewHighlight.setVisibility(View.VISIBLE);
            }
            // A highlight uses its own image view and hides the topic image and its filter; a
            // topic does the reverse.
            imageViewTopic.setVisibility(View.INVISIBLE);
            viewFilterTopic.setVisibility(View.INVISIBLE);
            if (StringUtils.isNotBlank(event.getImageTimeLineUrl())) {
                ImageLoader.getInstance().displayImage(event.getImageTimeLineUrl(), imageViewHighlight);
            }
        }
        else {
            imageViewTopic.setImageResource(android.R.color.transparent);
            if (!imageViewTopic.isShown()) {
                imageViewTopic.setVisibility(View.VISIBLE);
            }
            if (!viewFilterTopic.isShown()) {
                viewFilterTopic.setVisibility(View.VISIBLE);
            }
            imageViewHighlight.setVisibility(View.INVISIBLE);
            if (StringUtils.isNotBlank(event.getImageTimeLineUrl())) {
                ImageLoader.getInstance().displayImage(event.getImageTimeLineUrl(), imageViewTopic);
            }
        }
    }

    private void displayTimeLineText(TimeLineEvent event) {
        // Highlights use black text and show their full date, while topics use white text and the
        // topic label.
        int textColor = Color.WHITE;

        if (event.isHighlight()) {
            textColor = Color.BLACK;
        }

        String eventType;
        if (event.isHighlight()) {
            eventType = event.getStartDateFormatted();
        }
        else {
            eventType = getActivity().getString(R.string.topic);
        }
        textViewType.setText(eventType);
        textViewType.setTextColor(textColor);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutContent.getLayoutParams();
        // The content block sits to the right of the highlight image for highlights and to the
        // right of the centre anchor for topics. Each call adds the same rule again, which
        // replaces the previous anchor.
        if (event.isHighlight()) {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.image_view_highlight);
        }
        else {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.center_horizontal_anchor);
        }
        mLayoutContent.setLayoutParams(layoutParams);

        // Title and content are hidden when blank, so an empty field takes up no room in the
        // panel.
        if (StringUtils.isNotBlank(event.getTitle())) {
            textViewTitle.setText(event.getTitle());
            textViewTitle.setTextColor(textColor);
            if (textViewTitle.getVisibility() == View.GONE) {
                textViewTitle.setVisibility(View.VISIBLE);
            }
        }
        else {
            textViewTitle.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(event.getTextContent())) {
            textViewContent.setText(event.getTextContent());
            textViewContent.setTextColor(textColor);
            if (textViewContent.getVisibility() == View.GONE) {
                textViewContent.setVisibility(View.VISIBLE);
            }
        }
        else {
            textViewContent.setVisibility(View.GONE);
        }
    }

    private void displayTimeLineButtons(TimeLineEvent event) {
        // There are three outcomes. A restricted event with a logged-in user shows only Open. A
        // restricted event with no user shows Login and Subscribe. An event that is not restricted
        // shows only Open.
        if (event.isRestricted()) {
            if (mLoginManager.isLogged()) {

                // mButtonLogin
                if (mButtonLogin.isShown()) {
                    mButtonLogin.setVisibility(View.GONE);
                }

                // mButtonSubscribe
                if (mButtonSubscribe.isShown()) {
                    mButtonSubscribe.setVisibility(View.GONE);
                }

                // mButtonOpen
                if (!mButtonOpen.isShown()) {
                    mButtonOpen.setVisibility(View.VISIBLE);
                }

            }
            else {
                // mButtonOpen
                if (mButtonOpen.isShown()) {
                    mButtonOpen.setVisibility(View.GONE);
                }

                // mButtonLogin
                if (!mButtonLogin.isShown()) {
                    mButtonLogin.setVisibility(View.VISIBLE);
                }

                // mButtonSubscribe
                if (!mButtonSubscribe.isShown()) {
                    mButtonSubscribe.setVisibility(View.VISIBLE);
                }

            }
        }
        else {

            // mButtonOpen
            if (!mButtonOpen.isShown()) {
                mButtonOpen.setVisibility(View.VISIBLE);
            }

            // mButtonLogin
            if (mButtonLogin.isShown()) {
                mButtonLogin.setVisibility(View.GONE);
            }

            // mButtonSubscribe
            if (mButtonSubscribe.isShown()) {
                mButtonSubscribe.setVisibility(View.GONE);
            }
        }
    }

    private BitmapDrawable createThumb(String text) {
        // The text view is built once and reused; each call only changes its text and renders it
        // again.
        if (textViewThumb == null) {
            textViewThumb = new TextView(getActivity());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewThumb.setLayoutParams(layoutParams);
            textViewThumb.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.timeline_seekbar_text_size));
            textViewThumb.setGravity(Gravity.CENTER);
            textViewThumb.setTypeface(CustomFontTextView.getTypeface(getActivity(), CustomFontTextView.FETTE));
            textViewThumb.setTextColor(getResources().getColor(R.color.text_dark_grey));
            textViewThumb.setBackgroundResource(R.drawable.btn_timeline_scroll);
        }
        textViewThumb.setText(text);

        // Here we have to set a spec specifying the dimensions of the View
        final int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED lets the view take the size its text needs, so the thumb grows or shrinks
        // with the label.
        textViewThumb.measure(measureSpec, measureSpec);

        // layout the view : view.rendering actually occurs here (nothing will be visible until then, as we haven't
        // requested the rendering of the view hierarchy)
        textViewThumb.layout(0, 0, textViewThumb.getMeasuredWidth(), textViewThumb.getMeasuredHeight());

        // Kept for initGUI's padding. Only the first thumb's width is used for that padding,
        // because later labels do not update it.
        mThumbMeasuredWidth = textViewThumb.getMeasuredWidth();

        // This will require some memory
        final Bitmap bitmap = Bitmap.createBitmap(textViewThumb.getWidth(), textViewThumb.getHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        textViewThumb.draw(canvas);

        return new BitmapDrawable(App.getAppContext().getResources(), bitmap);
    }

    /**
     * Scrolls the timeline and updates the thumb period when the seek bar progress changes.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress onto the scrollable distance, which is the layout's right edge minus the
        // viewport width. Progress 372 of 744 on a 23400 px layout in a 1080 px view gives 11160
        // px.
        float newScrollViewX = progress
                * ((float) (mLayoutTimeLine.getRight() - mHorizontalScollView.getWidth()) / (float) mSeekBar.getMax());
        // Scrolling happens only during a drag. Calls caused by onScrollChanged's setProgress just
        // relabel the thumb, which avoids a loop.
        if (mSeekBarIsTracking) {
            mHorizontalScollView.smoothScrollTo((int) newScrollViewX, 0);
        }
        // Integer division maps progress to whole years. Progress 30 with a first year of 1950 and
        // a range of 36 gives the label 1952-1955.
        int firstYear = ConfigurationProperties.getTimeLineFirstYear() + progress / 12;
        int lastYear = firstYear + mCurrentZoomLevel.plage / 12;

        // On verifie les bornes de la timeline.
        if (lastYear == firstYear) {
            lastYear++;
        }
        String period = Integer.toString(firstYear) + "-" + Integer.toString(lastYear);
        BitmapDrawable thumb = createThumb(period);
        mSeekBar.setThumb(thumb);
    }

    /**
     * Notification that the user has started a touch gesture.
     * 
     * @param seekBar The SeekBar in which the touch gesture began
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mSeekBarIsTracking = true;
    }

    /**
     * Notification that the user has finished a touch gesture.
     * 
     * @param seekBar The SeekBar in which the touch gesture began
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mSeekBarIsTracking = false;
    }

    @Override
    public void onScrollChanged(ObservableHorizontalScrollView scrollView, int scrollViewX, int scrollViewY, int oldx,
            int oldy) {
        // The maximum is recomputed here because the zoom level's range may have changed since it
        // was last set.
        mSeekBar.setMax((mLastYear - ConfigurationProperties.getTimeLineFirstYear()) * 12
                - mCurrentZoomLevel.plage);
        // This is the inverse of onProgressChanged. Scroll x 11160 on a 23400 px layout in a 1080
        // px view with a maximum of 744 gives progress 372.
        float newProgress = scrollViewX
                * ((float) mSeekBar.getMax() / (float) (mLayoutTimeLine.getRight() - mHorizontalScollView.getWidth()));
        // While the user drags the bar, the bar drives the scroll and is not moved back.
        if (!mSeekBarIsTracking) {
            mSeekBar.setProgress((int) newProgress);
        }
        // Update vertical dashes X coordinates
        mSeplineWithVerticalDashes.updateVerticalDashesPositions(mCurrentScaleFactor, scrollViewX);
    }

    @Override
    public synchronized void onStartPinching(float pinchPosition) {
        // Both the anchor and the pinch position are captured before any scale callback, since
        // onScaleChanged and onScaleFinished compute positions from them.
        if (mCurrentScaleFactor != 0.0) {
            mPinchPosition = pinchPosition;
            mCurrentScrollViewX = mHorizontalScollView.getScrollX() + pinchPosition;

            int childcount = mLayoutTimeLine.getChildCount();
            for (int i = 0; i < childcount; i++) {
                // Every child is made VISIBLE so that hidden events can fade in during the pinch.
                // Their alpha is still 0, so they stay unseen until onScaleChanged raises it.
                mLayoutTimeLine.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Appelée lors du resize de la timeline. Elle appelle {@code getZoomUpAndDown} afin d'avoir 2 zoom levels de
     * référence : le premier au-dessous du facteur d'échelle actuel et le second au-dessus.
     */
    @Override
    public synchronized void onScaleChanged(float newScaleFactor) {
        // Repeated values are skipped, so an unchanged scale does not trigger another pass over
        // every child.
        if (mLastScaleFactor == newScaleFactor) {
            return;
        }

        mLastScaleFactor = newScaleFactor;

        int childcount = mLayoutTimeLine.getChildCount();

        TimeLineZoomLevel[] zoomUpAndDown = getZoomUpAndDown(newScaleFactor);
        Log.v("getZoomUpAndDown(" + newScaleFactor + ")", zoomUpAndDown[0].ponderation + " "
                + zoomUpAndDown[1].ponderation);
        // This is the scroll position that keeps the pinch point still. With scroll 500 and pinch
        // 200 the anchor is 700, and doubling the scale gives 700 * 2 - 200 = 1200.
        int x = (int) (mCurrentScrollViewX * (newScaleFactor / mCurrentScaleFactor) - mPinchPosition);
        mSeplineWithVerticalDashes.updateVerticalDashesPositions(newScaleFactor, x);

        for (int i = 0; i < childcount; i++) {
            View v = mLayoutTimeLine.getChildAt(i);

            if (v.getTag(R.id.initial_x) == null) {
                continue;
            }

            // The child's current position is its unscaled x at the committed scale. It is then
            // scaled about the anchor by the ratio of the new scale to the committed one, without
            // any scrolling. With anchor 700, a child at 600 and ratio 2, it moves to 700 - 2 *
            // 100 = 500.
            float initialX = (Integer) v.getTag(R.id.initial_x) * mCurrentScaleFactor;
            v.setX((int) mCurrentScrollViewX - (newScaleFactor / mCurrentScaleFactor)
                    * (mCurrentScrollViewX - initialX));

            // Change alpha when pinching
            if (!v.isShown() || v.getTag(R.id.time_line_event) == null) {
                continue;
            }

            int ponderation = ((TimeLineEvent) v.getTag(R.id.time_line_event)).getPonderation();
            // Weights in the lower level stay opaque, and weights in neither level are
            // transparent. Weights only in the upper level fade linearly from 0 at the lower scale
            // to 1 at the upper scale: with levels at 1 and 2 and a pinch at 1.5, alpha is 1 +
            // (1.5 - 2) / (2 - 1) = 0.5.
            if (zoomUpAndDown[0].ponderation.contains(ponderation)) {
                v.setAlpha(1);
            }
            else {

                if (!zoomUpAndDown[1].ponderation.contains(ponderation)) {
                    v.setAlpha(0);
                }
                else {
                    float alpha = (newScaleFactor - zoomUpAndDown[1].alphaFactor)
                            / (zoomUpAndDown[1].alphaFactor - zoomUpAndDown[0].alphaFactor);
                    alpha = 1 + alpha;
                    v.setAlpha(alpha);
                }
            }
        }

    }

    @Override
    public synchronized void onScaleFinished(final TimeLineZoomLevel timeLineZoomLevel) {
        mCurrentZoomLevel = timeLineZoomLevel;
        mLastScaleFactor = timeLineZoomLevel.scaleFactor;

        // Update layout timeline
        final ViewGroup.LayoutParams params = mLayoutTimeLine.getLayoutParams();
        // Width is the year count times the year spacing times the new level's scale, which
        // matches initLayoutTimelineWidth at that scale.
        params.width = (int) ((mLastYear - ConfigurationProperties.getTimeLineFirstYear()) * mPaddingLefyBetweenYear * timeLineZoomLevel.scaleFactor);
        mLayoutTimeLine.setLayoutParams(params);

        // Uses the same anchor formula as onScaleChanged, now with the level's final scale, so the
        // pinch point ends up where the last pinch frame left it.
        final int scrollTo = (int) (mCurrentScrollViewX / mCurrentScaleFactor * mLastScaleFactor - mPinchPosition);

        // The new width applies only after the next layout pass, and a scroll can only reach the
        // current content width. So when the target lies past the old width, the repositioning and
        // scroll are posted to run after layout.
        if (scrollTo > mLayoutTimeLine.getWidth()) {

            mLayoutTimeLine.post(new Runnable() {

                @Override
                public void run() {
                    repositionAllChildren(timeLineZoomLevel);
                    // The committed scale is updated only after the children have been positioned,
                    // in both branches, so onScrollChanged's dash update uses the scale that
                    // matches them.
                    mCurrentScaleFactor = timeLineZoomLevel.scaleFactor;
                    mHorizontalScollView.scrollTo(scrollTo, 0);
                }
            });

        }
        else {
            repositionAllChildren(timeLineZoomLevel);
            mCurrentScaleFactor = timeLineZoomLevel.scaleFactor;
            mHorizontalScollView.scrollTo(scrollTo, 0);
        }
    }

    private void repositionAllChildren(TimeLineZoomLevel timeLineZoomLevel) {
        int childcount = mLayoutTimeLine.getChildCount();
        for (int i = 0; i < childcount; i++) {
            View childView = mLayoutTimeLine.getChildAt(i);
            // Every child tagged with an unscaled x is placed at that x times the level's scale.
            // Only event views also get their visibility and alpha reset for the level, so events
            // hidden during the pinch are GONE again.
            if (childView.getTag(R.id.initial_x) != null) {
                int initialX = (Integer) childView.getTag(R.id.initial_x);
                childView.setX((int) (timeLineZoomLevel.scaleFactor * initialX));

                if (childView.getTag(R.id.time_line_event) != null) {
                    int ponderation = ((TimeLineEvent) childView.getTag(R.id.time_line_event)).getPonderation();
                    if (timeLineZoomLevel.ponderation.contains(ponderation)) {
                        childView.setAlpha(1);
                        childView.setVisibility(View.VISIBLE);
                    }
                    else {
                        childView.setAlpha(0);
                        childView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Returns the levels just below and just above the given scale, as [0] and [1]. A level's
     * scale here is the first level's range divided by its own range: a range of 18 against an
     * initial 36 gives 2.
     */
    private TimeLineZoomLevel[] getZoomUpAndDown(float newScaleFactor) {
        List<TimeLineZoomLevel> zooms = ConfigurationProperties.getPonderations();
        int initalPlage = ConfigurationProperties.getPonderationsByZoomLevel(0).plage;

        TimeLineZoomLevel[] res = new TimeLineZoomLevel[2];
        // The first and last levels of the list are the starting candidates, and each stores its
        // scale in alphaFactor so that the loop can compare against it.
        if (zooms.size() > 0) {
            res[0] = zooms.get(0);
            res[0].alphaFactor = (float) initalPlage / (float) res[0].plage;
            res[1] = zooms.get(zooms.size() - 1);
            res[1].alphaFactor = (float) initalPlage / (float) res[1].plage;
        }

        for (TimeLineZoomLevel zoom : zooms) {
            float new_scale = (float) initalPlage / (float) zoom.plage;
            // Among levels at or below the scale, the one with the largest scale wins; among those
            // at or above, the one with the smallest wins. A level whose scale equals the
            // requested one is picked for both.
            if (new_scale <= newScaleFactor && new_scale >= res[0].alphaFactor) {
                res[0] = zoom;
                // The computed scale is written into the level's alphaFactor, and onScaleChanged
                // reads it from there for the fade.
                res[0].alphaFactor = (float) initalPlage / (float) zoom.plage;
            }

            if (new_scale >= newScaleFactor && new_scale <= res[1].alphaFactor) {
                res[1] = zoom;
                res[1].alphaFactor = (float) initalPlage / (float) zoom.plage;
            }
        }

        return res;
    }

    /**
     * Callback from ILoginManager. Event when login is successfull.
     * 
     * @param account The current account.
     * @see com.torralio.android.archives.interfaces.OnLoginSuccessListener
     */
    @Override
    public void onLoginSuccess(Account account) {
        // The buttons follow the selected event, if any; displayTimeLineButtons dereferences it.
        if (mCurrentTimeLineEvent != null) {
            displayTimeLineButtons(mCurrentTimeLineEvent);
        }
        // The subscription state may differ after login, and that state decides which events get
        // the free background.
        updateTimeLineEventsBackgrounds();
    }

    /**
     * Event when disconnect is successfull.
     * 
     * @see com.torralio.android.archives.interfaces.OnDisconnectionSuccessListener
     */
    @Override
    public void onDisconnectionSuccess() {
        // Only the backgrounds are refreshed here, and the buttons stay as they were.
        updateTimeLineEventsBackgrounds();
    }

    /**
     * Time line list has been updated.
     * 
     * @see com.torralio.android.archives.interfaces.OnTimeLineEventsListUpdateListener
     */
    @Override
    public void onTimeLineEventsListUpdate(List<TimeLineEvent> newTimeLineEventsList,
            List<TimeLineEvent> lastModifiedTimeLineEventsList, List<TimeLineEvent> addedTimeLineEventsList,
            List<TimeLineEvent> deletedTimeLineEventsList) {

        // Views are changed only while the fragment is on screen and not being removed.
        if (isVisible() && !isRemoving()) {

            int newLastYear = calculateLastYear(newTimeLineEventsList);

            if (mLastYear != newLastYear) {
                // Run before events are added, so that the layout is wide enough and the year
                // labels exist for events in the new years.
                updateLastYear(mLastYear, newLastYear);
                mLastYear = newLastYear;
            }

            // Deletions run before additions, so an event present in both lists ends up with
            // exactly one view, the newly added one.
            deleteObsoleteTimeLineEvents(deletedTimeLineEventsList);

            for (TimeLineEvent timeLineEvent : addedTimeLineEventsList) {
                addEventToTimeLine(timeLineEvent, mCurrentZoomLevel);
            }

            updateTimeLineEventsBackgrounds();
        }
        else {
            // Hidden: the next onCreateView builds the time line up to the new last year.
            mLastYear = calculateLastYear(newTimeLineEventsList);
        }

        // The lists are stored in both branches, so later rebuilds, navigation and backgrounds use
        // the new data. The casts require the caller to pass ArrayList instances, or a
        // ClassCastException is thrown here.
        mTimeLineEventsList = (ArrayList<TimeLineEvent>) newTimeLineEventsList;
        mLastModifiedTimeLineEventsList = (ArrayList<TimeLineEvent>) lastModifiedTimeLineEventsList;
    }

    private void deleteObsoleteTimeLineEvents(List<TimeLineEvent> deletedTimeLineEventsList) {
        // Matching views are collected first and removed afterwards, because removing while
        // walking by index would shift the later children and skip some.
        List<View> viewsToRemoveList = new ArrayList<View>();
        List<Integer> deletedTimeLineEventsListIds = new ArrayList<Integer>();
        for (TimeLineEvent deletedTimeLineEvent : deletedTimeLineEventsList) {
            // Deleted events are matched by id, not by equals, so an updated copy of an event
            // still finds its old view.
            deletedTimeLineEventsListIds.add(deletedTimeLineEvent.getId());
        }
        int childcount = mLayoutTimeLine.getChildCount();

        // 1. Parcours les enfants de mLayoutTimeLine et cherche la View corresspondant au deletedTimeLineEvent
        for (int i = 0; i < childcount; i++) {
            View childView = mLayoutTimeLine.getChildAt(i);

            if (childView != null && childView.getTag(R.id.time_line_event) != null) {
                Integer timeLineEventId = ((TimeLineEvent) childView.getTag(R.id.time_line_event)).getId();
                // The ids list is not sorted, so it is searched linearly
                if (deletedTimeLineEventsListIds.contains(timeLineEventId)) {
                    viewsToRemoveList.add(childView);
                }
            }
        }

        // 2. Supprime les views
        for (View childView : viewsToRemoveList) {
            mLayoutTimeLine.removeView(childView);
        }
    }

    private void displayTimelineEvent(int defaultTimeLineEventId, final boolean smoothScroll) {
        int childcount = mLayoutTimeLine.getChildCount();

        // Parcours les enfants pour ouvrir l'évènement par défaut
        for (int i = 0; i < childcount; i++) {
            final View childView = mLayoutTimeLine.getChildAt(i);
            if (childView == null || childView.getTag(R.id.time_line_event) == null) {
                continue;
            }

            if (((TimeLineEvent) childView.getTag(R.id.time_line_event)).getId() == defaultTimeLineEventId) {
                // performClick runs the view's click listener, which updates the selection,
                // mCurrentTimeLineEvent and the detail panel, just as a tap would.
                childView.performClick();
                // The scroll is posted so that it runs once the scroll view has a width. The
                // event's left edge then lands at the viewport centre: an event at x 5000 in a
                // 1080 px view scrolls to 4460.
                mHorizontalScollView.post(new Runnable() {

                    @Override
                    public void run() {
                        float destinationX = childView.getX()
                                - (mHorizontalScollView.getWidth() / 2);
                        if (smoothScroll) {
                            mHorizontalScollView.smoothScrollTo((int) destinationX, 0);
                        }
                        else {
                            mHorizontalScollView.scrollTo((int) destinationX, 0);
                        }
                    }
                });
                // Only the first view with a matching id is opened.
                break;
            }
        }
    }

    private void displayNextTimeLineEvent(boolean smoothScroll) {
        // The list position is found with equals. When nothing is selected, or the event is no
        // longer in the list, the search starts from index 0.
        int currentTimeLineEventIndex = mTimeLineEventsList.indexOf(mCurrentTimeLineEvent);

        if (currentTimeLineEventIndex == -1) {
            currentTimeLineEventIndex = 0;
        }

        for (int nextTimeLineEventIndex = currentTimeLineEventIndex + 1; nextTimeLineEventIndex < mTimeLineEventsList
                .size(); nextTimeLineEventIndex++) {
            TimeLineEvent timeLineEvent = mTimeLineEventsList.get(nextTimeLineEventIndex);
            if (timeLineEvent == null) {
                continue;
            }
            // Events whose weight is hidden at the current zoom level are skipped, so navigation
            // lands only on events that can be seen.
            if (mCurrentZoomLevel.ponderation.contains(timeLineEvent.getPonderation())) {
                displayTimelineEvent(timeLineEvent.getId(), smoothScroll);
                break;
            }
        }
    }

    private void displayPreviousTimeLineEvent(boolean smoothScroll) {
        int currentTimeLineEventIndex = mTimeLineEventsList.indexOf(mCurrentTimeLineEvent);

        if (currentTimeLineEventIndex == -1) {
            currentTimeLineEventIndex = 0;
        }

        // Walks back from the current index to the first event, skipping null entries and events
        // hidden at the current zoom level; nothing happens when there is none.
        for (int previousTimeLineEventIndex = currentTimeLineEventIndex - 1; previousTimeLineEventIndex >= 0; previousTimeLineEventIndex--) {
            TimeLineEvent timeLineEvent = mTimeLineEventsList.get(previousTimeLineEventIndex);
            if (timeLineEvent == null) {
                continue;
            }
            if (mCurrentZoomLevel.ponderation.contains(timeLineEvent.getPonderation())) {
                displayTimelineEvent(timeLineEvent.getId(), smoothScroll);
                break;
            }
        }
    }
}
