/*
 * Renders one Topic, passed in the arguments, as a vertical list of section headers and clickable
 * content rows built in code inside layout_container. newInstance stores the topic, onAttach
 * requires it and reads it back, and onInflate can choose the scrollbar side from XML before
 * onCreateView applies it. onActivityCreated builds the rows through initGUI. Tapping a row
 * reports its Content to the registered OnContentClickListener and makes that row the only
 * selected one across every section.
 */
package com.torralio.android.archives.fragment;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torralio.android.archives.App;
import com.torralio.android.archives.R;
import com.torralio.android.archives.model.Content;
import com.torralio.android.archives.model.Section;
import com.torralio.android.archives.model.Topic;
import com.torralio.android.archives.view.CustomFontTextView;
import com.torralio.android.archives.view.UnderlinedTextView;

public class TopicContentFragment extends Fragment {

    public static final String TOPIC_KEY = "topic_key";

    private Topic mTopic;
    private ScrollView scrollView;
    private LinearLayout layoutContainer;

    /**
     * Right by default; onInflate may change it before onCreateView applies it.
     */
    private int scrollViewPosition = View.SCROLLBAR_POSITION_RIGHT;
    private OnContentClickListener onContentClickListener;

    /**
     * Receiver of content taps; when none is set, tapping a row does nothing, not even change the
     * selection.
     */
    public interface OnContentClickListener {
        public void onContentClick(Content content);
    }

    public static TopicContentFragment newInstance(Topic topic) {
        TopicContentFragment fragment = new TopicContentFragment();
        Bundle args = new Bundle();
        args.putParcelable(TOPIC_KEY, topic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast at attach time when the fragment was not created through newInstance with a
        // non-null topic.
        if (getArguments() == null || getArguments().getParcelable(TOPIC_KEY) == null) {
            throw new IllegalArgumentException(activity.toString() + " must pass a Topic in argument using TopicContentFragment.newInstance(Topic topic)");
        }

        mTopic = getArguments().getParcelable(TOPIC_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.fragment_topic_content, container, false);

        scrollView = (ScrollView) fragmentLayout.findViewById(R.id.scroll_view);
        scrollView.setVerticalScrollbarPosition(scrollViewPosition);

        layoutContainer = (LinearLayout) fragmentLayout.findViewById(R.id.layout_container);

        return fragmentLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Rows are built only once the activity exists, because every view is created with
        // getActivity().
        initGUI(mTopic);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        // The first attribute of the FragmentArguments styleable chooses the scrollbar side.
        TypedArray a = activity.obtainStyledAttributes(attrs, R.styleable.FragmentArguments);

        // 1 selects left and 2 selects right; any other value, including the default 0 when the
        // attribute is missing, keeps the current side.
        int position = a.getInt(0, 0);
        switch (position) {
            case 1:
                scrollViewPosition = View.SCROLLBAR_POSITION_LEFT;
                break;
            case 2:
                scrollViewPosition = View.SCROLLBAR_POSITION_RIGHT;
                break;
        }

        // Returns the TypedArray to the system; it must not be read after this.
        a.recycle();
    }

    public void setOnContentClickListener(OnContentClickListener listener) {
        onContentClickListener = listener;
    }

    private void initGUI(Topic topic) {
        // Tracks the first section actually shown, not the first in the list, so with sections
        // [empty, A, B] only A gets the top margin.
        boolean isFirstSection = true;

        for (final Section section : topic.getSectionsList()) {
            // Sections with a null or empty content list are skipped whole, header included.
            if (section.getContentsList() != null && !section.getContentsList().isEmpty()) {

                TextView sectionTextView = initSectionTextView(section.getTitle(), isFirstSection);
                isFirstSection = false;
                layoutContainer.addView(sectionTextView);

                for (int i = 0; i < section.getContentsList().size(); i++) {

                    /** Initialize the List Item for each content */
                    boolean isLastItem = i == section.getContentsList().size() -1;
                    TextView itemTextView = initItemTextView((Content) section.getContentsList().get(i), isLastItem);
                    layoutContainer.addView(itemTextView);
                }
            }
        }
    }

    private TextView initSectionTextView(String text, boolean firstSection) {

        /** Initialize textView for a section */
        TextView textView = new CustomFontTextView(getActivity(), CustomFontTextView.FETTE);
        // Upper-casing uses the default locale.
        textView.setText(text.toUpperCase());
        textView.setTextColor(Color.WHITE);
        // The dimension is already in pixels, so it is applied as pixels and not scaled again.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.topic_content_section_text_size));
        int paddingSide = getResources().getDimensionPixelOffset(R.dimen.topic_content_section_side_padding);
        int paddingVertical = getResources().getDimensionPixelOffset(R.dimen.small_padding);
        textView.setPadding(paddingSide, paddingVertical, paddingSide, paddingVertical);

        /** Initialize layout parameters */
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        textView.setMinHeight(getResources().getDimensionPixelSize(R.dimen.topic_content_section_height));

        if (firstSection) {
            // Only the first header gets a top margin, equal to the side padding, so the gap above
            // the list matches the side inset.
            layoutParams.topMargin = paddingSide;
        }

        textView.setLayoutParams(layoutParams);

        /** Gravity for vertical centering in parent.*/
        textView.setGravity(Gravity.CENTER_VERTICAL);

        /** Color the section title background. */
        textView.setBackgroundColor(getResources().getColor(R.color.dark_grey));

        return textView;
    }

    private TextView initItemTextView(final Content content, boolean lastItem) {

        /** Initialize textView for a list item */
        TextView textView;
        // Every row except the last one of a section is drawn with an underline separator, so no
        // line follows a section's final row.
        if (!lastItem) {

            textView = new UnderlinedTextView(getActivity());
            ((UnderlinedTextView)textView).setUnderlineColor(getResources().getColor(R.color.dark_blue));
            ((UnderlinedTextView)textView).setUnderlineHeight(getResources().getDimensionPixelSize(R.dimen.topic_content_item_sepline_height));
        } else {
            textView = new TextView(getActivity());
        }

        textView.setText(content.getTitle());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.topic_content_item_text_size));

        // A null typeface leaves the default font on the row.
        Typeface typeface = CustomFontTextView.getTypeface(App.getAppContext(), CustomFontTextView.ANT_B5);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }

        textView.setBackgroundResource(R.drawable.topic_item);

        Drawable right = getResources().getDrawable(R.drawable.arrow_list);
        // The arrow sits at the right end at its own size.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);

        /** Initialize layout parameters */
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setMinHeight(getResources().getDimensionPixelSize(R.dimen.topic_content_item_height));

        int sideMargin = getResources().getDimensionPixelOffset(R.dimen.topic_content_item_side_margin);
        layoutParams.rightMargin = sideMargin;
        layoutParams.leftMargin = sideMargin;

        textView.setLayoutParams(layoutParams);

        int paddingLeft = getResources().getDimensionPixelOffset(R.dimen.topic_content_item_side_padding);
        // The right padding is twice the left, so 8 px on the left gives 16 px on the right,
        // leaving room beside the arrow.
        int paddingRight = 2 * paddingLeft;
        int paddingVertical = getResources().getDimensionPixelOffset(R.dimen.small_padding);
        textView.setPadding(paddingLeft, paddingVertical, paddingRight, paddingVertical);

        /** Gravity for vertical centering in parent. */
        textView.setGravity(Gravity.CENTER_VERTICAL);

        // A final copy lets the click handler select this exact row.
        final TextView view = textView;
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onContentClickListener != null) {
                    onContentClickListener.onContentClick(content);
                    // Clears the selection on every row and header in the container, then selects
                    // this one, giving a single selection across all sections.
                    layoutContainer.dispatchSetSelected(false);
                    view.setSelected(true);
                }
            }
        });

        return textView;
    }
}
