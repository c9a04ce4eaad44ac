package com.torralio.android.archives.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.at.ATParams;
import com.torralio.android.archives.App;
import com.torralio.android.archives.R;
import com.torralio.android.archives.common.ConfigurationProperties;
import com.torralio.android.archives.fragment.HighlightFragment;
import com.torralio.android.archives.interfaces.IRobospiceActivity;
import com.torralio.android.archives.model.Highlight;
import com.torralio.android.archives.model.Resource;
import com.torralio.android.archives.model.TimeLineEvent;
import com.torralio.android.archives.net.RequestsStack;
import com.torralio.android.archives.net.SampleSpiceService;
import com.torralio.android.archives.util.AnalyticsUtils;
import com.torralio.android.archives.view.CustomFontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.SpiceManager;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * This class displays a Highlight in the full app screen, identified thanks to
 * the TimeLineEvent passed in argument which has launched the activity.
 * 
 */
public class HighlightActivity extends FragmentActivity implements
IRobospiceActivity {

	// --------------------------------------------------------------------------------------------
	// --- ATTRIBUTES
	// --------------------------------------------------------------------------------------------	

	/**
	 * The Event Activity manages several Requests arising from Fragments &
	 * Downloads.
	 */
	private final SpiceManager mSpiceManager = new SpiceManager(SampleSpiceService.class);


	/**
	 * ImageView displaying the Highlight defining image.
	 */
	private ImageView mImageView;

	/**
	 * TextView in which the Highlight title is displayed.
	 */
	private TextView mTextView;

	/**
	 * The TimeLineEvent to be displayed and which has launched the activity.
	 */
	private TimeLineEvent mTimeLineEvent;

	/**
	 * The Highlight corresponding to the TimeLineEvent passed in argument.
	 */
	private Highlight mHighlight;

	/**
	 * The resource folder to store information on the requests stack which will be triggered.
	 */
	private File mResourceFolder;

	/**
	 * The fragment displaying the Highlight.
	 */
	private HighlightFragment mHighlightFragment;

	// --------------------------------------------------------------------------------------------
	// --- CLASS ACTIVITY
	// --------------------------------------------------------------------------------------------	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retrieve the TimeLineEvent from the Intent extras
		Bundle arguments = getIntent().getExtras();
		// A TimeLineEvent under the "time_line_event" extra is required. A missing extras Bundle
		// or a null value throws here instead of finishing the activity.
		if (arguments == null || arguments.getParcelable(TimeLineEvent.KEY) == null) {
			throw new IllegalArgumentException("A TimeLineEvent has to be passed in parameters of HighlightActivity");
		} else {
			mTimeLineEvent = arguments.getParcelable(TimeLineEvent.KEY);
		}

		// Retrieve the Highlight corresponding to the TimeLineEvent
		boolean dataRetrieved = false;
		if (mTimeLineEvent != null) {
			// The Highlight is looked up by the event id. If none is found, dataRetrieved stays
			// false and the activity only shows a Toast and finishes, with no layout, fragment or
			// download requests.
			mHighlight = Highlight.getHighlightFromResources(mTimeLineEvent.getId());
			if (mHighlight != null) {
				mResourceFolder = Resource.getFolder(mHighlight.getId());
				dataRetrieved = true;
			}
		}

		// If the highlight is available, initialize the activity
		if (dataRetrieved) {

			// The layout must be set before initGUI, because initGUI looks up the views inside it.
			setContentView(R.layout.activity_highlight);

			// GUI initialization
			initGUI();

			// FRAGMENT ATTACH AND COMMIT 
			mHighlightFragment = initHighlightFragment(mHighlight);

			// Display cover Highlight
			displayHighlightCover(mTimeLineEvent);

			// Add tiles/images HQ in a queue
			addDownloadImagesHQRequestsToRequestsStack(mHighlight);
		} else {

			//Display a Toast for error.
			Toast.makeText(App.getAppContext(), R.string.resource_not_available, Toast.LENGTH_SHORT).show();

			// When finish() is called from onCreate, Android skips onStart, so the SpiceManager is
			// never started for this instance and mHighlightFragment stays null.
			finish();

		}
	}

	protected void onStart() {
		// onCreate has already run, so the HQ image requests it queued are in RequestsStack. The
		// SpiceManager has to be started before the stack is handed to it.
		mSpiceManager.start(this);
		if (!RequestsStack.isEmpty()) {
			RequestsStack.start(mSpiceManager);
		}

		// POST INIT FOR SERVICE START
		super.onStart();
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		// This pairs with start() in onStart, so the service binding lasts only while the activity
		// is visible.
		mSpiceManager.shouldStop();
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This is null when onCreate finished early, because no fragment was created then.
		if (mHighlightFragment != null) {
			mHighlightFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if (mHighlightFragment == null || !mHighlightFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.activity_share, menu);

		return true;

	}

	/**
	 * If the user clicks the arrow on the ActionBar, the Activty is finished to go back to the Event list activity.
	 * If the user clicks the share icon on the ActionBar, an intent to share is generated.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home and share are consumed here. Any other item returns whatever the superclass
		// decides.
		boolean itemChecked = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_share:
			displayShareIntent();
			break;
		default:
			itemChecked = super.onOptionsItemSelected(item);
			break;
		}
		return itemChecked;
	}

	@Override
	public SpiceManager getSpiceManager() {
		return mSpiceManager;
	}

	// --------------------------------------------------------------------------------------------
	// --- PRIVATE METHODS
	// --------------------------------------------------------------------------------------------

	/**
	 * Display an intent to share the Highlight.
	 */
	private void displayShareIntent() {

		// The subject is the configured prefix followed by the title. The body is made of the
		// date, title, text content, social link and signature, separated by blank lines.
		String shareIntentSubject = ConfigurationProperties.getSharingSubject() + mHighlight.getTitle();
		String shareIntentText = "Example Gazette Vault\n\n" + mTimeLineEvent.getStartDateFormatted() + "\n" + mHighlight.getTitle() + "\n\n";
		shareIntentText += mTimeLineEvent.getTextContent() + "\n\n";
		shareIntentText += mHighlight.getSocialLink() + "\n\n";
		shareIntentText += ConfigurationProperties.getSharingSignature();

		// Set share intent
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareIntentText);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareIntentSubject);

		// Start Activity -> Intent
		startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)));

		// Send click of action in AT-Internet
		String atAction = "Partage::" + mHighlight.getTitle() + "::Partage";
		// The click label has the form "Partage::<title>::Partage".
		AnalyticsUtils.sendClick(atAction, ATParams.clicType.action);
	}



	/**
	 * The method initializing the global GUI.
	 */
	private void initGUI() {
		initActionBar();
		mImageView = (ImageView) findViewById(R.id.image_view);
		mTextView = (TextView) findViewById(R.id.text_view);
	}

	/**
	 * This method initializes the ActionBar, whose custom view contains the
	 * event start date.
	 */
	private void initActionBar() {

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setIcon(R.drawable.ic_ab_home);

		// Create a TextView containing the event time line date
		CustomFontTextView actionBarTextView = new CustomFontTextView(this, CustomFontTextView.FETTE);
		// The upper-cased start date is shown in a custom view, because the standard title is
		// turned off above.
		actionBarTextView.setText(mTimeLineEvent.getStartDateFormatted().toUpperCase());
		// getDimensionPixelSize already converts to pixels, so the size is given in PX. The
		// default SP unit would scale it a second time.
		actionBarTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.action_bar_text_size));
		actionBarTextView.setTextColor(Color.WHITE);

		// Set the TextView in ActionBar
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.normal_padding);
		getActionBar().setCustomView(actionBarTextView, layoutParams);

	}


	/**
	 * Add HighlightFragment to the UI
	 * 
	 * @param Highlight to add as a HighlightFragment
	 * @return HighlightFragment added
	 */
	private HighlightFragment initHighlightFragment(Highlight highlight){

		HighlightFragment highlightFragment = HighlightFragment.newInstance(highlight, false, StringUtils.EMPTY, 0);

		// Transaction
		FragmentTransaction transactionFr = getSupportFragmentManager().beginTransaction();
		transactionFr.add(R.id.layout_fragment_hightlight_content, highlightFragment);
		// commit() is asynchronous. The fragment's views do not exist yet when this reference is
		// returned.
		transactionFr.commit();

		return highlightFragment;
	}

	/**
	 * This method displays the Highlight cover if it exists, else nothing is displayed.
	 * 
	 * @param timeLineEvent
	 *            the event which has to be used to display the image
	 */
	private void displayHighlightCover(TimeLineEvent timeLineEvent) {

		// Display of the image if it is not blank
		if (StringUtils.isNotBlank(timeLineEvent.getImageTimeLineUrl())) {
			// This returns at once; the image is filled in later by ImageLoader. A blank URL
			// leaves whatever the layout shows.
			ImageLoader.getInstance().displayImage(timeLineEvent.getImageTimeLineUrl(), mImageView);
		}

		// Display of the title if it is not blank
		if (StringUtils.isNotBlank(timeLineEvent.getTitle())) {
			mTextView.setText(timeLineEvent.getTitle());
			if (mTextView.getVisibility() == View.GONE) {
				mTextView.setVisibility(View.VISIBLE);
			}
		} else {
			mTextView.setVisibility(View.GONE);
		}

	}

	/**
	 * Add all download images HQ requests to RequestsStack
	 * @param Highlight Object
	 */
	private void addDownloadImagesHQRequestsToRequestsStack(Highlight highlight) {

		// Both the list and the folder are required. HQ images already present in the folder are
		// skipped, so only missing files are queued, and onStart starts them.
		RequestsStack.addImagesHQRequests(highlight.getImagesHQList(), mResourceFolder);

	}

}
