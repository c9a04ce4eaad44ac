package com.torralio.android.archives.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.torralio.android.archives.R;
import com.torralio.android.archives.adapter.PortfolioFragmentAdapter;
import com.torralio.android.archives.fragment.PortfolioFragment;
import com.torralio.android.archives.model.Illustration;
import com.torralio.android.archives.model.ImageHQ;
import com.torralio.android.archives.model.PortFolio;
import com.torralio.android.archives.net.RequestsStack;
import com.torralio.android.archives.net.SampleSpiceService;
import com.torralio.android.archives.util.AnalyticsUtils;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows the illustrations of a portfolio full screen in a pager, with the page number and the
 * source. Leaving it (back or home) returns RESULT_OK with the page shown under CURRENT_PAGE_KEY.
 */
public class PortfolioFullscreenActivity extends FragmentActivity implements
ViewPager.OnPageChangeListener {

	/**
	 * The event Activity manages several Requests arising from Fragments &
	 * Downloads.
	 */
	private final SpiceManager mSpiceManager = new SpiceManager(
	    SampleSpiceService.class);

	private ViewPager mViewPager;
	private TextView textViewPageNumber;
	private TextView textViewSource;

	private PortFolio mPortfolio;
	private ArrayList<ImageHQ> mImagesHQList;
	private String mResourceFolderPath;
	private int mCurrentPage;

	/**
	 * The full analytics page of the portfolio, the page number is added to it.
	 */
	private String mAnalyticsPage;

	// --------------------------------------------------------------------------------------------
	// --- CLASS ACTIVITY
	// --------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ARGUMENTS
		Bundle arguments = getIntent().getExtras();
		mPortfolio = arguments.getParcelable(PortfolioFragment.PORTFOLIO_KEY);
		mImagesHQList = arguments.getParcelableArrayList(PortfolioFragment.IMAGES_HQ_LIST_KEY);
		mResourceFolderPath = arguments.getString(PortfolioFragment.RESOURCE_FOLDER_PATH_KEY);
		mCurrentPage = arguments.getInt(PortfolioFragment.CURRENT_PAGE_KEY);
		mAnalyticsPage = arguments.getString(AnalyticsUtils.PREFIX_KEY, "");

		setContentView(R.layout.activity_portfolio_fullscreen);

		// GUI
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.ic_ab_home);

		textViewPageNumber = (TextView) findViewById(R.id.text_view_page_number);
		textViewSource = (TextView) findViewById(R.id.text_view_source);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);

		PortfolioFragmentAdapter portfolioFragmentAdapter = new PortfolioFragmentAdapter(getSupportFragmentManager(),
		    mPortfolio.getIllustationsList(), mImagesHQList, mResourceFolderPath);
		mViewPager.setAdapter(portfolioFragmentAdapter);
		mViewPager.setCurrentItem(mCurrentPage, false);

		// The listener is set after the first page is chosen, and the first page is reported here,
		// so it is shown and sent once.
		mViewPager.setOnPageChangeListener(this);
		onPageSelected(mCurrentPage);
	}

	protected void onStart() {
		mSpiceManager.start(this);

		if (!RequestsStack.isEmpty()) {
			RequestsStack.start(mSpiceManager);
		}

		super.onStart();
	};

	@Override
	protected void onStop() {
		mSpiceManager.shouldStop();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		setCurrentPageResult();
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean itemChecked = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			setCurrentPageResult();
			finish();
			break;
		default:
			itemChecked = super.onOptionsItemSelected(item);
			break;
		}
		return itemChecked;

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		// Position is zero-based, so page 0 of 5 displays "1/5".
		String pageNumber = position + 1 + "/" + mPortfolio.getIllustationsList().size();
		textViewPageNumber.setText(pageNumber);

		Illustration illustration = mPortfolio.getIllustationsList().get(position);
		if (StringUtils.isNotBlank(illustration.getSource())) {
			textViewSource.setText(getString(R.string.source_prefix) + " : " + illustration.getSource());
			textViewSource.setVisibility(View.VISIBLE);
		} else {
			textViewSource.setVisibility(View.INVISIBLE);
		}

		// Position 2 gives the suffix "_-_Photo_3".
		AnalyticsUtils.sendHit(mAnalyticsPage + "_-_Photo_" + (position + 1));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Returns the page shown to the PortfolioFragment which started the activity.
	 */
	private void setCurrentPageResult() {
		Intent data = new Intent();
		data.putExtra(PortfolioFragment.CURRENT_PAGE_KEY, mCurrentPage);
		setResult(RESULT_OK, data);
	}
}
