/*
 * Shows a portfolio's title, authors, caption, pitch and intro text above a pager of its
 * illustrations, with a page counter and a source line for each page. The arguments checked in
 * onAttach supply the portfolio, the folder for local files and an optional list of high-quality
 * images; onActivityCreated fills the views and builds the pager. Each page selection updates the
 * labels, queues a download of that illustration's high-quality image when one is listed and not
 * yet on disk, and sends an analytics hit. A click on a page opens a fullscreen activity at the
 * current page, and a returned page index moves the pager there.
 */
package com.torralio.android.archives.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torralio.android.archives.App;
import com.torralio.android.archives.R;
import com.torralio.android.archives.activity.PortfolioFullscreenActivity;
import com.torralio.android.archives.adapter.PortfolioFragmentAdapter;
import com.torralio.android.archives.model.Illustration;
import com.torralio.android.archives.model.ImageHQ;
import com.torralio.android.archives.model.PortFolio;
import com.torralio.android.archives.net.FileRequest;
import com.torralio.android.archives.net.RequestsStack;
import com.torralio.android.archives.util.AnalyticsUtils;
import com.torralio.android.archives.view.CustomFontTextView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class PortfolioFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final String PORTFOLIO_KEY = "portfolio_key";
    public static final String IMAGES_HQ_LIST_KEY = "images_hq_list_key";
    public static final String RESOURCE_FOLDER_PATH_KEY = "resource_folder_path_key";
    public static final String CURRENT_PAGE_KEY = "current_page_key";

    /**
     * Request code for the fullscreen activity, matched again in onActivityResult.
     */
    private static final int FULLSCREEN_CALLBACK = 1;

    private ViewPager mViewPager;
    private TextView textViewTitle;
    private TextView textViewAutors;
    private TextView textViewCaption;
    private TextView textViewPitch;
    private TextView textViewSource;
    private TextView textViewPageNumber;
    private TextView textViewContent;

    private PortFolio mPortfolio;
    private ArrayList<ImageHQ> mImagesHQList;
    private PortfolioFragmentAdapter mPortfolioFragmentAdapter;

    private String mResourceFolderPath;
    /**
     * Set before the first onPageSelected call so the counter's denominator is right; it stays 0
     * when there are no illustrations.
     */
    private int mIllustrationsListSize;
    /**
     * Tracks the selected page so startFullScreen can open the fullscreen view at the same
     * illustration.
     */
    private int mCurrentPage = 0;

    private boolean isInHighlightFragment;

    private String mAnalyticsPrefix;
    private int mAnalyticsPrefixSize;
    private String mAnalyticsPage;

    /**
     * The analytics prefix and its size are stored so the page path can be built later; the
     * highlight flag read in onAttach is not put here.
     */
    public static PortfolioFragment newInstance(PortFolio portFolio, ArrayList<ImageHQ> imagesHQList,
            String resourceFolderPath, String analyticsPrefix, int analyticsPrefixSize) {
        PortfolioFragment f = new PortfolioFragment();

        Bundle args = new Bundle();
        args.putParcelable(PORTFOLIO_KEY, portFolio);
        args.putParcelableArrayList(IMAGES_HQ_LIST_KEY, imagesHQList);
        args.putString(RESOURCE_FOLDER_PATH_KEY, resourceFolderPath);
        args.putString(AnalyticsUtils.PREFIX_KEY, analyticsPrefix);
        args.putInt(AnalyticsUtils.PREFIX_SIZE_KEY, analyticsPrefixSize);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The portfolio and folder path are required; the high-quality image list may be absent,
        // and then no high-quality downloads are queued.
        if ((getArguments() == null) || (getArguments().getParcelable(PORTFOLIO_KEY) == null)
                || (getArguments().getString(RESOURCE_FOLDER_PATH_KEY) == null)) {
            throw new IllegalArgumentException(activity.toString()
                    + " must pass a Porfolio and a resourceFolderPath in argument using "
                    + "PortfolioFragment.newInstance(PortFolio portFolio, ArrayList<ImageHQ> imagesHQList, String resourceFolderPath)");
        }

        mPortfolio = getArguments().getParcelable(PORTFOLIO_KEY);
        mResourceFolderPath = getArguments().getString(RESOURCE_FOLDER_PATH_KEY);
        mImagesHQList = getArguments().getParcelableArrayList(IMAGES_HQ_LIST_KEY);
        // getBoolean returns false when the key is absent, so the default title typeface is kept.
        isInHighlightFragment = getArguments().getBoolean(HighlightFragment.IS_IN_HIGHLIGHT_FRAGMENT_KEY);
        // A missing prefix becomes an empty string rather than null, so the later string
        // concatenation starts from empty text.
        mAnalyticsPrefix = getArguments().getString(AnalyticsUtils.PREFIX_KEY, "");
        mAnalyticsPrefixSize = getArguments().getInt(AnalyticsUtils.PREFIX_SIZE_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.fragment_portfolio, container, false);

        textViewTitle = (TextView)fragmentLayout.findViewById(R.id.text_view_title);
        textViewAutors = (TextView)fragmentLayout.findViewById(R.id.text_view_autors);
        textViewCaption = (TextView)fragmentLayout.findViewById(R.id.text_view_caption);
        textViewPitch = (TextView)fragmentLayout.findViewById(R.id.text_view_pitch);
        textViewSource = (TextView)fragmentLayout.findViewById(R.id.text_view_source);
        textViewPageNumber = (TextView)fragmentLayout.findViewById(R.id.text_view_page_number);
        textViewContent = (TextView)fragmentLayout.findViewById(R.id.text_view_content);
        mViewPager = (ViewPager)fragmentLayout.findViewById(R.id.view_pager);

        return fragmentLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initPortfolioGUI(mPortfolio);

        mAnalyticsPage = mAnalyticsPrefix;
        // Pads the analytics path to AnalyticsUtils.REQUIRED_SIZE segments by appending the title
        // once per missing level. With a prefix size two below the required size, "::Title" is
        // added twice; at or above it, nothing is added.
        for (int i = mAnalyticsPrefixSize; i < AnalyticsUtils.REQUIRED_SIZE; i++) {
            mAnalyticsPage += "::" + mPortfolio.getTitle();
        }
        AnalyticsUtils.sendHit(mAnalyticsPage);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unhooks this fragment from the pager so that page events no longer reach a fragment
        // whose views are gone.
        mViewPager.setOnPageChangeListener(null);
    }

    @Override
    public void onClick(View v) {
        // Any click reported by the pager adapter opens the fullscreen view.
        startFullScreen();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        // Shows a counter that starts at 1: position 0 of 5 illustrations reads "1/5".
        String pageNumber = position + 1 + "/" + mIllustrationsListSize;
        textViewPageNumber.setText(pageNumber);

        Illustration illustration = mPortfolio.getIllustationsList().get(position);
        if (StringUtils.isNotBlank(illustration.getSource())) {
            String source = getString(R.string.source_prefix) + " : " + illustration.getSource();
            textViewSource.setText(source);
            textViewSource.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the source line's space, so the layout does not
            // shift between pages.
            textViewSource.setVisibility(View.INVISIBLE);
        }

        // download the HQ image of the selected illustration if it is not already on disk and the
        // portfolio was given a HQ image list
        if (illustration != null && mImagesHQList != null && !ImageHQ.isAlreadyDownload(mResourceFolderPath, illustration.getId())) {
            // Queues at most one request, for the first high-quality entry whose id matches the
            // illustration.
            for (ImageHQ imageHQ : mImagesHQList) {
                if (imageHQ.getId() == illustration.getId()) {
                    FileRequest imageRequest = new FileRequest(imageHQ.getUrl(), imageHQ.getFile(mResourceFolderPath));
                    RequestsStack.pushRequest(imageRequest);
                    break;
                }
            }
        }

        // Appends the page number, counted from 1, to the portfolio path; page index 2 gives
        // "..._-_Photo_3".
        String page = mAnalyticsPage + "_-_Photo_" + (position + 1);
        AnalyticsUtils.sendHit(page);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void initPortfolioGUI(PortFolio portfolio) {
        // The title font is the only thing that changes when the portfolio is shown inside a
        // highlight.
        if (isInHighlightFragment) {
            textViewTitle.setTypeface(CustomFontTextView.getTypeface(App.getAppContext(), CustomFontTextView.ANT_B5));
        }

        // Each optional text is hidden with GONE when blank, so empty labels take no space.
        if (StringUtils.isNotBlank(portfolio.getTitle())) {
            textViewTitle.setText(portfolio.getTitle());
        } else {
            textViewTitle.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(portfolio.getCaption())) {
            // Caption and author list may carry HTML markup and are rendered through
            // Html.fromHtml; title, pitch and intro are set as plain text.
            textViewCaption.setText(Html.fromHtml(portfolio.getCaption()));
        } else {
            textViewCaption.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(portfolio.getAuthorsListFormatted())) {
            textViewAutors.setText(Html.fromHtml(portfolio.getAuthorsListFormatted()));
        } else {
            textViewAutors.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(portfolio.getPitch())) {
            textViewPitch.setText(portfolio.getPitch());
        } else {
            textViewPitch.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(portfolio.getIntroText())) {
            textViewContent.setText(portfolio.getIntroText());
        } else {
            textViewContent.setVisibility(View.GONE);
        }

        if (portfolio.getIllustationsList() != null && !portfolio.getIllustationsList().isEmpty()) {
            // Order matters here. The size must be known before onPageSelected(0) fills in the
            // first page's counter, source and download. That call is made by hand because
            // ViewPager fires no page-selected event for its initial page.
            mIllustrationsListSize = portfolio.getIllustationsList().size();
            onPageSelected(0);
            initViewPager();
        } else {
            mViewPager.setVisibility(View.GONE);
        }

    }

    private void initViewPager() {
        // Pages are managed by the activity's fragment manager, not this fragment's child manager.
        mPortfolioFragmentAdapter = new PortfolioFragmentAdapter(getActivity()
                .getSupportFragmentManager(), mPortfolio.getIllustationsList(), null,
                mResourceFolderPath);
        mPortfolioFragmentAdapter.setOnClickListener(this);

        // Setting the adapter is posted to the pager's message queue, so it runs after the work
        // now under way on the UI thread, not inside onActivityCreated.
        mViewPager.post(new Runnable() {

            @Override
            public void run() {
                mViewPager.setAdapter(mPortfolioFragmentAdapter);
                mPortfolioFragmentAdapter.notifyDataSetChanged();
            }
        });

        mViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from intercepting horizontal swipes; returning false still lets
                // the pager handle the touch itself.
                mViewPager.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Registered last, after the first page's labels were already set directly.
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FULLSCREEN_CALLBACK && resultCode == Activity.RESULT_OK) {
            // The fullscreen activity returns its last page, and the pager jumps there without a
            // smooth scroll; a missing extra falls back to page 0.
            mViewPager.setCurrentItem(data.getIntExtra(CURRENT_PAGE_KEY, 0), false);
        }
    }

    private void startFullScreen() {
        // Guards against clicks that arrive after the fragment has been detached.
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(PORTFOLIO_KEY, mPortfolio);
        intent.putParcelableArrayListExtra(IMAGES_HQ_LIST_KEY, mImagesHQList);
        intent.putExtra(RESOURCE_FOLDER_PATH_KEY, mResourceFolderPath);
        intent.putExtra(CURRENT_PAGE_KEY, mCurrentPage);
        // The analytics page built in onActivityCreated becomes the fullscreen activity's prefix,
        // so its hits continue the same path.
        intent.putExtra(AnalyticsUtils.PREFIX_KEY, mAnalyticsPage);
        intent.setClass(getActivity(), PortfolioFullscreenActivity.class);
        getActivity().startActivityForResult(intent, FULLSCREEN_CALLBACK);
    }
}
