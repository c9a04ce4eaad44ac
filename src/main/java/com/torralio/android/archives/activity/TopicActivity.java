package com.torralio.android.archives.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.at.ATParams;
import com.torralio.android.archives.App;
import com.torralio.android.archives.R;
import com.torralio.android.archives.common.ConfigurationProperties;
import com.torralio.android.archives.fragment.ArticleFragment;
import com.torralio.android.archives.fragment.HighlightFragment;
import com.torralio.android.archives.fragment.InfographicFragment;
import com.torralio.android.archives.fragment.PortfolioFragment;
import com.torralio.android.archives.fragment.TopicContentFragment;
import com.torralio.android.archives.fragment.VideoFragment;
import com.torralio.android.archives.interfaces.IRobospiceActivity;
import com.torralio.android.archives.interfaces.OnBackPressedListener;
import com.torralio.android.archives.model.Article;
import com.torralio.android.archives.model.Content;
import com.torralio.android.archives.model.Highlight;
import com.torralio.android.archives.model.ImageHQ;
import com.torralio.android.archives.model.Infographic;
import com.torralio.android.archives.model.PortFolio;
import com.torralio.android.archives.model.Resource;
import com.torralio.android.archives.model.TimeLineEvent;
import com.torralio.android.archives.model.Topic;
import com.torralio.android.archives.model.Video;
import com.torralio.android.archives.net.RequestsStack;
import com.torralio.android.archives.net.SampleSpiceService;
import com.torralio.android.archives.util.AnalyticsUtils;
import com.torralio.android.archives.view.CustomFontTextView;
import com.octo.android.robospice.SpiceManager;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * This class displays a Topic in the full app screen, identified thanks to the TimeLineEvent
 * passed in argument which has launched the activity: the list of its sections on the left, and
 * the content chosen in that list beside it.
 */
public class TopicActivity extends FragmentActivity implements
IRobospiceActivity, TopicContentFragment.OnContentClickListener {

	// --------------------------------------------------------------------------------------------
	// --- ATTRIBUTES
	// --------------------------------------------------------------------------------------------

	/**
	 * The Topic Activity manages several Requests arising from Fragments &
	 * Downloads.
	 */
	private final SpiceManager mSpiceManager = new SpiceManager(SampleSpiceService.class);

	/**
	 * The TimeLineEvent to be displayed and which has launched the activity.
	 */
	private TimeLineEvent mTimeLineEvent;

	/**
	 * The Topic corresponding to the TimeLineEvent passed in argument.
	 */
	private Topic mTopic;

	/**
	 * The resource folder of the Topic, given to the contents and used for the HQ images.
	 */
	private File mResourceFolder;

	// --------------------------------------------------------------------------------------------
	// --- CLASS ACTIVITY
	// --------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retrieve the TimeLineEvent from the Intent extras
		Bundle arguments = getIntent().getExtras();
		if (arguments == null || arguments.getParcelable(TimeLineEvent.KEY) == null) {
			throw new IllegalArgumentException("A TimeLineEvent has to be passed in parameters of TopicActivity");
		} else {
			mTimeLineEvent = arguments.getParcelable(TimeLineEvent.KEY);
		}

		// Retrieve the Topic corresponding to the TimeLineEvent
		boolean dataRetrieved = false;
		if (mTimeLineEvent != null) {
			mTopic = Topic.getTopicFromResources(mTimeLineEvent.getId());
			if (mTopic != null) {
				mResourceFolder = Resource.getFolder(mTopic.getId());
				dataRetrieved = true;
			}
		}

		// If the topic is available, initialize the activity
		if (dataRetrieved) {

			setContentView(R.layout.activity_topic);

			// GUI initialization
			initActionBar();

			// FRAGMENT ATTACH AND COMMIT
			initTopicContentFragment(mTopic);

			// Add tiles/images HQ in a queue
			addDownloadImagesHQRequestsToRequestsStack(mTopic);
		} else {

			//Display a Toast for error.
			Toast.makeText(App.getAppContext(), R.string.resource_not_available, Toast.LENGTH_SHORT).show();

			finish();

		}
	}

	protected void onStart() {
		// The SpiceManager has to be started before the stack queued in onCreate is handed to it.
		mSpiceManager.start(this);
		if (!RequestsStack.isEmpty()) {
			RequestsStack.start(mSpiceManager);
		}

		// POST INIT FOR SERVICE START
		super.onStart();
	};

	@Override
	protected void onStop() {
		mSpiceManager.shouldStop();
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The shown content receives the result (the page a full screen portfolio ended on).
		Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.middle);
		if (contentFragment != null) {
			contentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * A shown content that is an OnBackPressedListener handles the press first (the video leaves
	 * its full screen); otherwise the activity is left.
	 */
	@Override
	public void onBackPressed() {
		Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.middle);
		if (!(contentFragment instanceof OnBackPressedListener)
				|| !((OnBackPressedListener) contentFragment).onBackPressed()) {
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

	/**
	 * Shows the chosen content beside the list, with the fragment of its type.
	 */
	@Override
	public void onContentClick(Content content) {

		// The topic is the first level of the analytics page of its contents.
		String analyticsPrefix = mTopic.getTitle();
		int analyticsPrefixSize = 1;
		String resourceFolderPath = mResourceFolder.getPath();

		Fragment contentFragment = null;
		if (content instanceof Article) {
			contentFragment = ArticleFragment.newInstance((Article) content, resourceFolderPath, analyticsPrefix, analyticsPrefixSize);
		} else if (content instanceof Video) {
			contentFragment = VideoFragment.newInstance((Video) content, analyticsPrefix, analyticsPrefixSize);
		} else if (content instanceof PortFolio) {
			contentFragment = PortfolioFragment.newInstance((PortFolio) content, mTopic.getImagesHQList(), resourceFolderPath,
					analyticsPrefix, analyticsPrefixSize);
		} else if (content instanceof Infographic) {
			Infographic infographic = (Infographic) content;

			// Stays null when the matching image is already on disk, so nothing is queued for it.
			ImageHQ infographicImageHQ = null;
			if (mTopic.getImagesHQList() != null) {
				infographicImageHQ = ImageHQ.getImageHQToDownload(mTopic.getImagesHQList(), infographic.getIllustrationId(),
						mResourceFolder);
			}
			contentFragment = InfographicFragment.newInstance(infographic, infographicImageHQ, resourceFolderPath,
					analyticsPrefix, analyticsPrefixSize);
		} else if (content instanceof Highlight) {
			contentFragment = HighlightFragment.newInstance((Highlight) content, true, analyticsPrefix, analyticsPrefixSize);
		}

		if (contentFragment != null) {
			FragmentTransaction transactionFr = getSupportFragmentManager().beginTransaction();
			transactionFr.replace(R.id.middle, contentFragment);
			transactionFr.commit();
		}
	}

	// --------------------------------------------------------------------------------------------
	// --- PRIVATE METHODS
	// --------------------------------------------------------------------------------------------

	/**
	 * Display an intent to share the Topic.
	 */
	private void displayShareIntent() {

		String shareIntentSubject = ConfigurationProperties.getSharingSubject() + mTopic.getTitle();
		String shareIntentText = "Example Gazette Vault\n\n" + mTimeLineEvent.getStartDateFormatted() + "\n" + mTopic.getTitle() + "\n\n";
		shareIntentText += mTimeLineEvent.getTextContent() + "\n\n";
		shareIntentText += mTopic.getSocialLink() + "\n\n";
		shareIntentText += ConfigurationProperties.getSharingSignature();

		// Set share intent
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareIntentText);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareIntentSubject);

		// Start Activity -> Intent
		startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)));

		// Send click of action in AT-Internet
		String atAction = "Partage::" + mTopic.getTitle() + "::Partage";
		AnalyticsUtils.sendClick(atAction, ATParams.clicType.action);
	}

	/**
	 * This method initializes the ActionBar, whose custom view contains the
	 * event start date and title.
	 */
	private void initActionBar() {

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setIcon(R.drawable.ic_ab_home);

		// Create a TextView containing the event time line date, followed by its title
		String actionBarText = mTimeLineEvent.getStartDateFormatted().toUpperCase();
		if (StringUtils.isNotBlank(mTimeLineEvent.getTitle())) {
			actionBarText += " - " + mTimeLineEvent.getTitle().toUpperCase();
		}
		CustomFontTextView actionBarTextView = new CustomFontTextView(this, CustomFontTextView.FETTE);
		actionBarTextView.setText(actionBarText);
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
	 * Add TopicContentFragment, the list of the Topic sections, to the UI
	 *
	 * @param topic to list
	 */
	private void initTopicContentFragment(Topic topic) {

		TopicContentFragment topicContentFragment = TopicContentFragment.newInstance(topic);
		topicContentFragment.setOnContentClickListener(this);

		// Transaction
		FragmentTransaction transactionFr = getSupportFragmentManager().beginTransaction();
		transactionFr.add(R.id.left, topicContentFragment);
		transactionFr.commit();
	}

	/**
	 * Add all download images HQ requests to RequestsStack
	 * @param topic Object
	 */
	private void addDownloadImagesHQRequestsToRequestsStack(Topic topic) {

		// HQ images already present in the folder are skipped, so only missing files are queued,
		// and onStart starts them.
		RequestsStack.addImagesHQRequests(topic.getImagesHQList(), mResourceFolder);

	}

}
