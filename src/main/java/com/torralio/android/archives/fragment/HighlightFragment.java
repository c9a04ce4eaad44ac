/*
 * Shows one highlight as a row of tabs, with one child fragment for each article, video, portfolio
 * or infographic in its contents list. On attach it reads the highlight and the display flags from
 * the arguments and resolves the highlight's resource folder from its id. It then adds the
 * highlight's high-quality image requests to the shared RequestsStack and starts that stack
 * through the host activity's spice manager. onCreateView builds the tabs, extending the analytics
 * prefix by the highlight title and raising its depth by one for every child. Back presses and
 * activity results are passed on to the fragment shown in the current tab.
 */
package com.torralio.android.archives.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torralio.android.archives.App;
import com.torralio.android.archives.R;
import com.torralio.android.archives.interfaces.IRobospiceActivity;
import com.torralio.android.archives.interfaces.OnBackPressedListener;
import com.torralio.android.archives.model.Article;
import com.torralio.android.archives.model.Highlight;
import com.torralio.android.archives.model.ImageHQ;
import com.torralio.android.archives.model.Infographic;
import com.torralio.android.archives.model.PortFolio;
import com.torralio.android.archives.model.Resource;
import com.torralio.android.archives.model.Video;
import com.torralio.android.archives.net.RequestsStack;
import com.torralio.android.archives.util.AnalyticsUtils;
import com.torralio.android.archives.view.CustomFontTextView;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class HighlightFragment extends Fragment implements OnBackPressedListener {

    public static final String HIGHLIGHT_KEY = "highlight_key";
    public static final String SHOULD_DISPLAY_TITLE_KEY = "title_key";
    /**
     * Put into every child tab's arguments; InfographicFragment reads it to switch its title font
     * when it is shown inside a highlight.
     */
    public static final String IS_IN_HIGHLIGHT_FRAGMENT_KEY = "is_in_highlight_fragment_key";
    private FragmentTabHost mTabHost;
    private Highlight mHighlight;
    private boolean shouldDisplayTitle = false;
    private File mResourceFolder;

    private TextView textViewTitle;
    private String mAnalyticsPrefix;
    private int mAnalyticsPrefixSize;

    /**
     * Packs every value into the argument bundle so that the values are restored with the
     * fragment; onAttach rejects a bundle without a highlight.
     */
    public static HighlightFragment newInstance(Highlight highlight, boolean shouldDisplayTitle,
            String analyticsPrefix, int analyticsPrefixSize) {
        HighlightFragment f = new HighlightFragment();
        Bundle args = new Bundle();
        args.putParcelable(HIGHLIGHT_KEY, highlight);
        args.putBoolean(SHOULD_DISPLAY_TITLE_KEY, shouldDisplayTitle);
        args.putString(AnalyticsUtils.PREFIX_KEY, analyticsPrefix);
        args.putInt(AnalyticsUtils.PREFIX_SIZE_KEY, analyticsPrefixSize);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Covers both a fragment built without arguments and one built without a highlight,
        // failing at attach time rather than later on a null field.
        if (getArguments() == null || getArguments().getParcelable(HIGHLIGHT_KEY) == null) {
            throw new IllegalArgumentException(
                    activity.toString()
                            + " must pass an Highlight in argument using HighlightFragment.newInstance(Highlight highlight)");
        }

        mHighlight = getArguments().getParcelable(HIGHLIGHT_KEY);
        shouldDisplayTitle = getArguments().getBoolean(SHOULD_DISPLAY_TITLE_KEY);
        // Must run before the download requests are added on the next step, because
        // addDownloadImagesHQRequestsToRequestsStack reads mResourceFolder.
        mResourceFolder = Resource.getFolder(mHighlight.getId());
        // Create requests to download all the images associated to the highlight
        addDownloadImagesHQRequestsToRequestsStack(mHighlight);

        // A missing prefix becomes "" and a missing size becomes 0, which initTabs treats as the
        // top level.
        mAnalyticsPrefix = getArguments().getString(AnalyticsUtils.PREFIX_KEY, "");
        mAnalyticsPrefixSize = getArguments().getInt(
                AnalyticsUtils.PREFIX_SIZE_KEY);

        // The cast to IRobospiceActivity only happens when the stack has requests, so the rethrown
        // ClassCastException with its explanatory message only fires in that case.
        try {
            // Start the download stack using RoboSpice

            if(!RequestsStack.isEmpty())
                RequestsStack.start(((IRobospiceActivity) activity).getSpiceManager());

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IRobospiceActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.fragment_highlight, container, false);

        // The title view is looked up and made visible only when the caller asked for a title and
        // the title has text; otherwise textViewTitle stays null.
        if (shouldDisplayTitle && StringUtils.isNotBlank(mHighlight.getTitle())) {
            textViewTitle = (TextView) fragmentLayout.findViewById(R.id.text_view);
            textViewTitle.setText(mHighlight.getTitle());
            textViewTitle.setVisibility(View.VISIBLE);
        }

        // setup must run before any addTab call; the tab fragments are placed in realtabcontent by
        // the child fragment manager.
        mTabHost = (FragmentTabHost) fragmentLayout.findViewById(android.R.id.tabhost);
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

        // With an empty contents list, no tabs are added and the tab widget styling is skipped.
        if (!mHighlight.getContentsList().isEmpty()) {
            initTabs(mTabHost, mHighlight);
            initTabHostGUI();
        }

        return fragmentLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to the destroyed view hierarchy; onCreateView sets it again.
        mTabHost = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to whichever child fragment currently sits in the tab content
        // container, if there is one.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.realtabcontent);
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        // The fragment in the current tab handles the back press first (the video's full screen).
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.realtabcontent);
        // Returns false when there is no current fragment or it does not implement
        // OnBackPressedListener, leaving the back press to the caller.
        return fragment instanceof OnBackPressedListener && ((OnBackPressedListener) fragment).onBackPressed();
    }

    /**
     * Initialize the TabHost using the list of contents contained in a highlight
     */
    private void initTabs(FragmentTabHost tabHost, Highlight highlight) {

        String analyticsPrefix;

        // At depth 0 the prefix is the bare title, for example "Wars"; with prefix "Home" at depth
        // 1 it becomes "Home::Wars", and the children receive depth 2.
        if (mAnalyticsPrefixSize == 0)
            analyticsPrefix = mHighlight.getTitle();
        else
            analyticsPrefix = mAnalyticsPrefix + "::" + mHighlight.getTitle();

        int analyticsPrefixSize = mAnalyticsPrefixSize + 1;

        // Contents of any other type are ignored. A tab is skipped when its name is null or equals
        // the text form of JSONObject.NULL. Articles, portfolios and infographics also need an
        // existing resource folder, while videos do not.
        for (Object content : highlight.getContentsList()) {
            if (content instanceof Article) {
                Article article = (Article) content;
                String tab = article.getTab();
                if (tab != null && !tab.equals(JSONObject.NULL.toString()) && mResourceFolder != null
                        && mResourceFolder.exists()) {

                    Bundle params = new Bundle();
                    params.putParcelable(ArticleFragment.ARTICLE_KEY, article);
                    params.putString(ArticleFragment.RESOURCE_FOLDER_PATH_KEY, mResourceFolder.getPath());
                    params.putBoolean(IS_IN_HIGHLIGHT_FRAGMENT_KEY, true);
                    params.putString(AnalyticsUtils.PREFIX_KEY, analyticsPrefix);
                    params.putInt(AnalyticsUtils.PREFIX_SIZE_KEY,
                            analyticsPrefixSize);

                    // The tab text serves both as the tab spec tag and as the indicator label.
                    tabHost.addTab(
                            tabHost.newTabSpec(tab).setIndicator(createIndicatorTextView(tab)),
                            ArticleFragment.class, params);
                }
            } else if (content instanceof Video) {
                Video video = (Video) content;
                String tab = video.getTab();
                if (tab != null && !tab.equals(JSONObject.NULL.toString())) {

                    Bundle params = new Bundle();
                    params.putParcelable(VideoFragment.VIDEO_KEY, video);
                    params.putBoolean(IS_IN_HIGHLIGHT_FRAGMENT_KEY, true);
                    params.putString(AnalyticsUtils.PREFIX_KEY, analyticsPrefix);
                    params.putInt(AnalyticsUtils.PREFIX_SIZE_KEY,
                            analyticsPrefixSize);

                    tabHost.addTab(
                            tabHost.newTabSpec(tab).setIndicator(createIndicatorTextView(tab)),
                            VideoFragment.class, params);
                }
            } else if (content instanceof PortFolio) {
                PortFolio portFolio = (PortFolio) content;
                String tab = portFolio.getTab();
                if (tab != null && !tab.equals(JSONObject.NULL.toString()) && mResourceFolder != null
                        && mResourceFolder.exists()) {

                    Bundle params = new Bundle();
                    params.putParcelable(PortfolioFragment.PORTFOLIO_KEY, portFolio);
                    // The portfolio receives the highlight's whole high-quality image list, not
                    // only its own images.
                    params.putParcelableArrayList(PortfolioFragment.IMAGES_HQ_LIST_KEY, mHighlight.getImagesHQList());
                    params.putString(PortfolioFragment.RESOURCE_FOLDER_PATH_KEY, mResourceFolder.getPath());
                    params.putBoolean(IS_IN_HIGHLIGHT_FRAGMENT_KEY, true);
                    params.putString(AnalyticsUtils.PREFIX_KEY, analyticsPrefix);
                    params.putInt(AnalyticsUtils.PREFIX_SIZE_KEY,
                            analyticsPrefixSize);

                    tabHost.addTab(
                            tabHost.newTabSpec(tab).setIndicator(createIndicatorTextView(tab)),
                            PortfolioFragment.class, params);
                }
            } else if (content instanceof Infographic) {
                Infographic infographic = (Infographic) content;
                String tab = infographic.getTab();
                if (tab != null && !tab.equals(JSONObject.NULL.toString()) && mResourceFolder != null
                        && mResourceFolder.exists()) {

                    // The chosen ImageHQ may be null; InfographicFragment checks for null before
                    // queueing a download for it.
                    ImageHQ infographicImageHQ = ImageHQ.getImageHQToDownload(mHighlight.getImagesHQList(),
                            infographic.getIllustrationId(), mResourceFolder);

                    Bundle params = new Bundle();
                    params.putParcelable(InfographicFragment.INFOGRAPHIC_KEY, infographic);
                    params.putParcelable(InfographicFragment.IMAGE_HQ_KEY, infographicImageHQ);
                    params.putString(InfographicFragment.RESOURCE_FOLDER_PATH_KEY, mResourceFolder.getPath());
                    params.putBoolean(IS_IN_HIGHLIGHT_FRAGMENT_KEY, true);
                    params.putString(AnalyticsUtils.PREFIX_KEY, analyticsPrefix);
                    params.putInt(AnalyticsUtils.PREFIX_SIZE_KEY,
                            analyticsPrefixSize);

                    tabHost.addTab(
                            tabHost.newTabSpec(tab).setIndicator(createIndicatorTextView(tab)),
                            InfographicFragment.class, params);
                }
            }
        }
    }

    /**
     * Custom the TabHost UI
     */
    private void initTabHostGUI() {
        // Each tab is sized to its text: measure(0, 0) gives the natural text width, and side
        // padding is added twice. For example, 120px of text with 16px padding gives a 152px-wide
        // tab at the fixed tab height.
        mTabHost.getTabWidget().setBackgroundResource(R.drawable.tab_unselected);

        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_indicator);

            // Only TextView indicators are resized; every tab added in initTabs uses one from
            // createIndicatorTextView.
            if (mTabHost.getTabWidget().getChildTabViewAt(i) instanceof TextView) {
                TextView textView = (TextView) mTabHost.getTabWidget().getChildTabViewAt(i);
                textView.measure(0, 0);
                int textWidth = textView.getMeasuredWidth();
                int sidePadding = getResources().getDimensionPixelOffset(
                        R.dimen.highlight_tab_side_padding) * 2;
                int tabWidth = textWidth + sidePadding;

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tabWidth,
                        getResources().getDimensionPixelSize(R.dimen.highlight_tab_height));
                mTabHost.getTabWidget().getChildAt(i).setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Create a TabHost indicator
     *
     * @return The customised indicator
     */
    private TextView createIndicatorTextView(String tabText) {
        // The label is upper-cased, and its text size is set in raw pixels from a dimension
        // resource, so it does not scale a second time.
        TextView textView = new TextView(getActivity());
        textView.setText(tabText.toUpperCase());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.highlight_tab_text_size));
        textView.setTypeface(CustomFontTextView.getTypeface(App.getAppContext(), CustomFontTextView.FETTE));
        textView.setTextColor(getResources().getColor(R.color.dark_blue));
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Create and add all the ImageHQ download requests to the RequestsStack
     */
    private void addDownloadImagesHQRequestsToRequestsStack(Highlight highlight) {
        // Depends on mResourceFolder already being set, which onAttach does just before calling
        // this.
        RequestsStack.addImagesHQRequests(highlight.getImagesHQList(), mResourceFolder);
    }
}
