/*
 * Turns a set of timeline events grouped by decade into a flat list of rows for a list view,
 * newest decade first. Each decade gets a header row, then one row for every group of up to
 * MAX_NUMBER_OF_TOPICS_BY_LINE events. Two sparse tables built once in the constructor drive
 * everything: position to decade, and decade to header position. getView and getItem use them to
 * pick the row type and slice out the events for a row. Each topic cell also shows a "new" badge
 * and one of two access markers, depending on the current account's subscription and whether the
 * event's resource folder exists.
 */
package com.torralio.android.archives.adapter;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torralio.android.archives.App;
import com.torralio.android.archives.R;
import com.torralio.android.archives.interfaces.OnTimeLineEventClickListener;
import com.torralio.android.archives.model.Resource;
import com.torralio.android.archives.model.TimeLineEvent;
import com.torralio.android.archives.view.CustomFontTextView;
import com.torralio.android.archives.view.UnderlinedTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ListDecadesAdapter extends BaseAdapter {
    
    /**
     * getView relies on the list recycling rows only within the same type. That keeps the holder
     * in a recycled view matching the layout it was built for.
     */
    private static final int VIEWS_TYPES_COUNT = 2;
    private static final int HEADER_VIEW_TYPE = 0;
    private static final int TOPIC_LINE_VIEW_TYPE = 1;
    
    // Nombre de topic maximum dans une cellule list_decades (sur une ligne).
    // Cette valeur est stockée dans les ressources de l'application.
    private static final int MAX_NUMBER_OF_TOPICS_BY_LINE = App.getAppContext().getResources().getInteger(R.integer.list_decades_adapter_max_number_of_topics_by_line);
    
    private final LayoutInflater mLayoutInflater;
    /**
     * Keys are the first year of each decade. SparseArray keeps its keys in ascending order.
     */
    private final SparseArray<List<TimeLineEvent>> mTimeLineEventsByDecade;
    /**
     * Maps a list position to the decade that row belongs to, for header and topic rows alike. Its
     * size is the row count.
     */
    private final SparseIntArray mItemIdByPositionArray;
    /**
     * Maps a decade to the position of its header row. A topic row's index within its decade is
     * its position minus this value.
     */
    private final SparseIntArray mHeaderPositionByItemIdArray;
    
    /**
     * Events in this list get the "new" badge. It may be null, in which case no badge is shown.
     */
    private ArrayList<TimeLineEvent> mLastModifiedTimeLineEventsList;
    /**
     * Compared with each decade's start year to decide whether the header reads as ongoing.
     */
    private int mLastYear;
    private Account mAccount;
    private OnTimeLineEventClickListener onTopicClickListener;
    /**
     * Recomputed by updateAccount. It stays false when no account is signed in.
     */
    private boolean isAuthorizedUser = false;
    
    private static class ViewHolder {
        
        public UnderlinedTextView textViewHeader;
        public List<TopicViewHolder> topicViewHoldersList;
        
        public ViewHolder() {
            topicViewHoldersList = new ArrayList<TopicViewHolder>();
        }
        
    }
    
    private static class TopicViewHolder {
        
        public TimeLineEvent timeLineEvent;
        
        public RelativeLayout layoutContainer;
        
        public LinearLayout layoutText;
        public ImageView imageViewBkg;
        public ImageView imageViewContent;
        public TextView textViewIsNew;
        public TextView textViewIsFree;
        public TextView textViewType;
        public TextView textViewTitle;
        
        public View filter;
        
    }
    
    /**
     * Both lookup tables are built here from the map as given. Later changes to
     * timeLineEventsByDecade are not reflected in row positions.
     */
    public ListDecadesAdapter(Context context, SparseArray<List<TimeLineEvent>> timeLineEventsByDecade, ArrayList<TimeLineEvent> lastModifiedTimeLineEventsList, int lastYear) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mTimeLineEventsByDecade = timeLineEventsByDecade;
        this.mLastModifiedTimeLineEventsList = lastModifiedTimeLineEventsList;
        this.mLastYear = lastYear;
        
        this.mItemIdByPositionArray = initItemIdByPositionArray(timeLineEventsByDecade);
        this.mHeaderPositionByItemIdArray = initHeaderPositionByItemIdArray(mItemIdByPositionArray);
        mAccount = App.getAuthenticationController().getAccount();
        if (mAccount != null) {
            isAuthorizedUser = App.getAuthenticationController().isSubscriberToArchives();
        }
    }
    
    @Override
    public int getViewTypeCount() {
        return VIEWS_TYPES_COUNT;
    }
    
    @Override
    public int getItemViewType(int position) {
        // A row is a header exactly when some decade's header position equals it. indexOfValue
        // scans the values linearly.
        return (mHeaderPositionByItemIdArray.indexOfValue(position) >= 0) ? HEADER_VIEW_TYPE : TOPIC_LINE_VIEW_TYPE;
    }
    
    @Override
    public int getCount() {
        return mItemIdByPositionArray.size();
    }
    
    @Override
    public Object getItem(int position) {
        
        Object res = null;
        
        int type = getItemViewType(position);
        // For any row, the item id is the decade it belongs to.
        int decade = (int) getItemId(position);
        switch (type) {
            case HEADER_VIEW_TYPE:
                res = getDecadeFromYear(decade);
                break;
            case TOPIC_LINE_VIEW_TYPE:
                int headerLineNumber = mHeaderPositionByItemIdArray.get(decade);
                // Topic lines are numbered from 1. The first line after a header at position 2 is
                // position 3, which gives lineNumber 1.
                int lineNumber = position - headerLineNumber;
                res = getListTopicAtLine(mTimeLineEventsByDecade.get(decade), lineNumber, MAX_NUMBER_OF_TOPICS_BY_LINE);
            default:
                break;
        }
        
        return res;
    }
    
    @Override
    public long getItemId(int position) {
        return mItemIdByPositionArray.get(position);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewHolder holder;
        // A new row is built per view type. A recycled one reuses the ViewHolder stored in its
        // tag, so view lookups happen once per row.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (viewType) {
                case HEADER_VIEW_TYPE:
                    convertView = mLayoutInflater.inflate(R.layout.header_decade, parent, false);
                    initHeaderViewType(convertView, holder);
                    break;
                case TOPIC_LINE_VIEW_TYPE:
                    convertView = initTopicLineViewType(holder, parent);
                    break;
                default:
                    // Do nothing
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        switch (viewType) {
            case HEADER_VIEW_TYPE:
                holder.textViewHeader.setText((String) getItem(position));
                break;
            case TOPIC_LINE_VIEW_TYPE:
                fillLine(holder, (List<TimeLineEvent>) getItem(position));
                break;
            default:
                // Do nothing
                break;
        }
        
        return convertView;
    }
    
    public int getDecadePosition(int decade) {
        // Returns Integer.MIN_VALUE when the decade has no header, so callers must check before
        // scrolling to the result.
        int res = mHeaderPositionByItemIdArray.get(decade, Integer.MIN_VALUE);
        return res;
    }
    
    public void setOnTimeLineEventClickListener(OnTimeLineEventClickListener onTopicClickListener) {
        this.onTopicClickListener = onTopicClickListener;
    }
    
    /**
     * The subscription flag is reset before the account is read, so signing out clears it.
     * notifyDataSetChanged then rebinds the visible cells, so filters and "free" labels follow the
     * new state.
     */
    public void updateAccount() {
        isAuthorizedUser = false;
        mAccount = App.getAuthenticationController().getAccount();
        if (mAccount != null) {
            isAuthorizedUser = App.getAuthenticationController().isSubscriberToArchives();
        }
        
        notifyDataSetChanged();
    }
    
    /**
     * Initialise {@link #mItemIdByPositionArray}.
     * 
     * @param timeLineEventsByDecade
     */
    private SparseIntArray initItemIdByPositionArray(SparseArray<List<TimeLineEvent>> timeLineEventsByDecade) {
        
        SparseIntArray sparseArray = new SparseIntArray();
        
        int position = 0;
        // The loop walks keys from last to first, so the latest decade is placed at position 0.
        // For example, with 2000 holding 2 events, 1990 holding 5, and 3 per line, the rows are 0
        // and 1 for 2000 (header and one line), then 2 to 4 for 1990 (header and two lines). That
        // is 5 rows in all.
        for (int i = timeLineEventsByDecade.size() - 1; i >= 0; i--) {
            
            int decade = timeLineEventsByDecade.keyAt(i);
            
            // The header row is appended before the line rows, so every decade, even an empty one,
            // has a header.
            sparseArray.append(position, decade);
            position++;
            
            if (!timeLineEventsByDecade.valueAt(i).isEmpty()) {
                // MAX_NUMBER_OF_TOPICS_BY_LINE must not be zero. Rounds up: 5 topics with 3 per line
                // give 2 lines, holding 3 and then 2 topics; 3 topics give 1 line.
                int numberOfLine = (timeLineEventsByDecade.valueAt(i).size() + MAX_NUMBER_OF_TOPICS_BY_LINE - 1) / MAX_NUMBER_OF_TOPICS_BY_LINE;
                int lastLinePosition = position + numberOfLine;
                for (; position < lastLinePosition; position++) {
                    sparseArray.append(position, decade);
                }
            }
        }
        
        return sparseArray;
    }
    
    private SparseIntArray initHeaderPositionByItemIdArray(SparseIntArray itemIdByPositionArray) {
        
        SparseIntArray headerArray = new SparseIntArray();
        
        int currentValue;
        int lastValue = -1;
        // Positions were appended contiguously from 0, so the index here equals the position. The
        // first position where a new decade value appears is its header. In the example above, the
        // result is 2000 mapped to 0 and 1990 mapped to 2.
        for (int key = 0; key < itemIdByPositionArray.size(); key++) {
            currentValue = itemIdByPositionArray.valueAt(key);
            if (currentValue != lastValue) {
                headerArray.append(currentValue, key);
                lastValue = currentValue;
            }
        }
        return headerArray;
        
    }
    
    private String getDecadeFromYear(int year) {
        
        String res;
        
        String firstYear = Integer.toString(year);
        // A decade within 10 years of mLastYear is labelled as running to the present. With
        // mLastYear 2015, decade 2010 gives "2010 " plus the to_nowadays text, while 1990 gives
        // "1990 - 2000".
        if (Math.abs(mLastYear - year) <= 10) {
            res = firstYear + " " + App.getAppContext().getString(R.string.to_nowadays);
        } else {
            String lastYear = Integer.toString(year + 10);
            res = firstYear + " - " + lastYear;
        }
        
        return res;
    }
    
    private List<TimeLineEvent> getListTopicAtLine(List<TimeLineEvent> timeLineEventsList, int lineNumber, int maxNumberOfTopicsByLine) {
        
        List<TimeLineEvent> res = new ArrayList<TimeLineEvent>();
        
        int numberOfTopicInLine = maxNumberOfTopicsByLine;
        if (timeLineEventsList.size() / maxNumberOfTopicsByLine < lineNumber) {
            // dernier ligne
            numberOfTopicInLine = timeLineEventsList.size() % maxNumberOfTopicsByLine;
        }
        
        int firstTopicIndex = (lineNumber - 1) * maxNumberOfTopicsByLine;
        int lastTopicIndex = firstTopicIndex + numberOfTopicInLine;
        for (int i = firstTopicIndex; i < lastTopicIndex; i++) {
            res.add(timeLineEventsList.get(i));
        }
        
        return res;
    }
    
    private void fillLine(ViewHolder holder, List<TimeLineEvent> timeLineEventsList) {
        
        if (timeLineEventsList == null) {
            throw new NullPointerException();
        }
        
        // Every line row has MAX_NUMBER_OF_TOPICS_BY_LINE slots. Slots past the events for this
        // line are hidden with GONE, and fillTopic makes a slot visible again when a recycled row
        // is reused for a fuller line.
        for (int i = 0; i < holder.topicViewHoldersList.size(); i++) {
            if (timeLineEventsList.size() > i && timeLineEventsList.get(i) != null) {
                fillTopic(holder.topicViewHoldersList.get(i), timeLineEventsList.get(i));
            } else {
                holder.topicViewHoldersList.get(i).layoutContainer.setVisibility(View.GONE);
            }
        }
        
    }
    
    private void fillTopic(final TopicViewHolder holder, TimeLineEvent event) {
        
        if (holder.layoutContainer.getVisibility() == View.GONE) {
            holder.layoutContainer.setVisibility(View.VISIBLE);
        }
        
        // This is stored so the click listener set up in initTopicViewHolder reports whichever
        // event the cell currently shows.
        holder.timeLineEvent = event;
        
        final boolean isHighlight = event.isHighlight();
        
        holder.textViewType.setText(isHighlight ? event.getStartDateFormatted() : App.getAppContext().getResources().getString(R.string.topic));
        
        if (isHighlight) {
            holder.layoutText.setBackgroundColor(Color.WHITE);
        } else {
            holder.layoutText.setBackgroundColor(App.getAppContext().getResources().getColor(R.color.cell_topic_bkg));
        }
        
        holder.textViewTitle.setText(event.getTitle());
        
        if (isHighlight) {
            holder.textViewTitle.setTextColor(App.getAppContext().getResources().getColor(R.color.highlight_title_text));
        } else {
            holder.textViewTitle.setTextColor(Color.WHITE);
        }
        
        // Both images are reset first, because a recycled cell may still show the previous event's
        // picture. The default background stays until a load completes.
        holder.imageViewBkg.setImageResource(R.drawable.default_list);
        holder.imageViewContent.setImageResource(android.R.color.transparent);
        if (StringUtils.isNotBlank(event.getImageListDecadesUrl())) {
            ImageLoader.getInstance().displayImage(event.getImageListDecadesUrl(), holder.imageViewContent, new SimpleImageLoadingListener() {
                
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The placeholder background is cleared after the platform's short animation
                    // time, not at the moment the loaded image appears.
                    holder.imageViewBkg.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            holder.imageViewBkg.setImageResource(android.R.color.transparent);
                        }
                    }, App.getAppContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
                }
            });
        } else {
            // The recycled cell's load of the previous event's picture must not land here.
            ImageLoader.getInstance().cancelDisplayTask(holder.imageViewContent);
            holder.imageViewContent.setImageResource(android.R.color.transparent);
        }
        
        if (mLastModifiedTimeLineEventsList != null && mLastModifiedTimeLineEventsList.contains(event)) {
            holder.textViewIsNew.setVisibility(View.VISIBLE);
        } else {
            holder.textViewIsNew.setVisibility(View.GONE);
        }
        
        // The filter shows only when the user is not a subscriber, the event's resource folder is
        // missing, and the event is restricted.
        if (isAuthorizedUser || Resource.getFolder(event.getId()).exists() || !event.isRestricted()) {
            holder.filter.setVisibility(View.GONE);
        } else {
            holder.filter.setVisibility(View.VISIBLE);
        }
        // The "free" label uses the same first two tests but shows only for events that are not
        // restricted. A cell never shows both the filter and the label.
        if (isAuthorizedUser || Resource.getFolder(event.getId()).exists() || event.isRestricted()) {
            holder.textViewIsFree.setVisibility(View.GONE);
        } else {
            holder.textViewIsFree.setVisibility(View.VISIBLE);
        }
    }
    
    private void initHeaderViewType(View convertView, ViewHolder holder) {
        
        holder.textViewHeader = (UnderlinedTextView) convertView.findViewById(R.id.text_view);
        // If the custom typeface can't be loaded, the header keeps the typeface from its layout.
        Typeface typeface = CustomFontTextView.getTypeface(App.getAppContext(), CustomFontTextView.FETTE);
        if (typeface != null) {
            holder.textViewHeader.setTypeface(typeface);
        }
        
        int underlineHeight = App.getAppContext().getResources().getDimensionPixelSize(R.dimen.cell_decades_undeline_height);
        holder.textViewHeader.setUnderlineHeight(underlineHeight);
        holder.textViewHeader.setUnderlineColor(Color.BLACK);
    }
    
    private LinearLayout initTopicLineViewType(ViewHolder holder, ViewGroup parent) {
        
        LinearLayout topicsListLayout = new LinearLayout(App.getAppContext());
        topicsListLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The weight sum equals the slot count, and each slot has weight 1 and width 0. The row is
        // therefore split into equal columns even when some slots are GONE.
        topicsListLayout.setWeightSum(MAX_NUMBER_OF_TOPICS_BY_LINE);
        topicsListLayout.setBaselineAligned(false);
        topicsListLayout.setBackgroundColor(App.getAppContext().getResources().getColor(R.color.dark_blue));
        topicsListLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // The right padding is the width of the decade bar text plus a small padding, which keeps
        // the topic cells clear of that space.
        int paddingRight = App.getAppContext().getResources().getDimensionPixelSize(R.dimen.decades_bar_text_width) + App.getAppContext().getResources().getDimensionPixelSize(R.dimen.small_padding);
        topicsListLayout.setPadding(0, 0, paddingRight, 0);
        
        TopicViewHolder topicViewHolder;
        for (int i = 0; i < MAX_NUMBER_OF_TOPICS_BY_LINE; i++) {
            topicViewHolder = new TopicViewHolder();
            initTopicViewHolder(topicViewHolder, topicsListLayout, parent);
            holder.topicViewHoldersList.add(topicViewHolder);
        }
        
        return topicsListLayout;
    }
    
    private void initTopicViewHolder(final TopicViewHolder holder, LinearLayout layoutContainer, ViewGroup parent) {
        
        // The cell is inflated against the list's parent for its layout params, but it is added to
        // the row, not to the parent.
        FrameLayout layoutTopic = (FrameLayout) mLayoutInflater.inflate(R.layout.topic, parent, false);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        layoutContainer.addView(layoutTopic, layoutParams);
        
        holder.layoutContainer = (RelativeLayout) layoutTopic.findViewById(R.id.layout_container);
        
        holder.layoutText = (LinearLayout) layoutTopic.findViewById(R.id.layout_text);
        holder.imageViewBkg = (ImageView) holder.layoutContainer.findViewById(R.id.image_view_bkg);
        holder.imageViewContent = (ImageView) holder.layoutContainer.findViewById(R.id.image_view_content);
        holder.textViewIsNew = (TextView) holder.layoutContainer.findViewById(R.id.text_view_is_new);
        holder.textViewIsFree = (TextView) holder.layoutContainer.findViewById(R.id.text_view_is_free);
        holder.textViewType = (TextView) holder.layoutContainer.findViewById(R.id.text_view_type);
        holder.textViewTitle = (TextView) holder.layoutContainer.findViewById(R.id.text_view_title);
        
        holder.filter = holder.layoutContainer.findViewById(R.id.view_filter);
        
        // The listener field and holder.timeLineEvent are both read at click time. A listener set
        // after rows were built still applies, and recycled cells report their current event.
        holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (onTopicClickListener != null) {
                    onTopicClickListener.onTimeLineEventClick(holder.timeLineEvent);
                }
            }
        });
        
    }
    
}
