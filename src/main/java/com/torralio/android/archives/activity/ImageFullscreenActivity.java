/*
 * Shows one Atom or Infographic image full screen inside a WebView, reading it as a local file
 * from the resource folder passed in the Intent extras. The already-downloaded HQ file is used
 * when present, otherwise the regular file. A short tap on the image fades the caption and source
 * overlay in or out. The SpiceManager is started in onStart, where any requests still queued in
 * RequestsStack are restarted on it, and it is stopped in onStop.
 */
package com.torralio.android.archives.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torralio.android.archives.Config;
import com.torralio.android.archives.R;
import com.torralio.android.archives.model.Atom;
import com.torralio.android.archives.model.ImageHQ;
import com.torralio.android.archives.model.Infographic;
import com.torralio.android.archives.net.RequestsStack;
import com.torralio.android.archives.net.SampleSpiceService;
import com.octo.android.robospice.SpiceManager;

import org.apache.commons.lang3.StringUtils;

public class ImageFullscreenActivity extends FragmentActivity implements
View.OnTouchListener {

	/**
	 * The bundle parameters of the activity
	 */
	public static final String INFOGRAPHIC_KEY 		     = "infographic_key";
	/**
	 * Required String extra: the folder that every image file URI is built from.
	 */
	public static final String RESOURCE_FOLDER_PATH_KEY  = "resource_folder_path_key";
	/**
	 * When both an Atom and an Infographic are passed, the Atom is shown and the Infographic is
	 * ignored.
	 */
	public static final String ATOM_KEY 		     	 = "atom_key";
	/**
	 * The event Activity manages several Requests arising from Fragments &
	 * Downloads.
	 */
	private final SpiceManager mSpiceManager = new SpiceManager(
	    SampleSpiceService.class);

	/**
	 * The Infographic to enlarge
	 */
	private Infographic mInfographic;


	/**
	 * The Atom to enlarge
	 */
	private Atom mAtom;


	/**
	 * Assigned only in initWebView; onTouch relies on it being set by then.
	 */
	private RelativeLayout mLayoutCaption;
	private String mResourceFolderPath;

	/**
	 * Position of the last ACTION_DOWN; onDown stays true only while the gesture still counts as a
	 * tap.
	 */
	private float x;
	private float y;
	private boolean onDown = false;

	// --------------------------------------------------------------------------------------------
	// --- CLASS ACTIVITY
	// --------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ARGUMENTS
		if (getIntent().getExtras() == null
		        || getIntent().getExtras().getParcelable(INFOGRAPHIC_KEY) == null && getIntent().getExtras().getParcelable(ATOM_KEY) == null
		        || getIntent().getExtras().getString(RESOURCE_FOLDER_PATH_KEY) == null) {
			// Because && binds tighter than ||, this is thrown when the extras are null, when both
			// parcelables are null, or when the folder path is null.
			throw new IllegalArgumentException(
			    "An infographic or an Atom and a resourceFolderPath must be passed in argument of "
			            + ImageFullscreenActivity.class.getSimpleName());
		} else {
			mAtom = getIntent().getExtras().getParcelable(ATOM_KEY);
			mInfographic = getIntent().getExtras().getParcelable(INFOGRAPHIC_KEY);
			mResourceFolderPath = getIntent().getExtras().getString(
			    RESOURCE_FOLDER_PATH_KEY);

		}

		// The layout has to be in place before initContentView looks up its views.
		setContentView(R.layout.activity_image_fullscreen);

		// GUI
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.ic_ab_home);

		// The check above guarantees that at least one of the two is non-null.
		if (mAtom != null) {
			initContentView(mAtom);
		} else if (mInfographic != null) {
			initContentView(mInfographic);
		}
	}

	/**
	 * The manager is started before the queued RequestsStack requests are restarted, since they
	 * run through it.
	 */
	protected void onStart() {
		mSpiceManager.start(this);

		if (!RequestsStack.isEmpty()) {
			RequestsStack.start(mSpiceManager);
		}

		super.onStart();
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Paired with start in onStart.
		mSpiceManager.shouldStop();
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean itemChecked = true;

		switch (item.getItemId()) {
		// The ActionBar home arrow closes this screen.
		case android.R.id.home:
			finish();
			break;
		default:
			itemChecked = super.onOptionsItemSelected(item);
			break;
		}
		return itemChecked;

	}


	/**
	 * Init the Activity content with the corresponding Atom passed as parameter.
	 * 
	 * @param Atom to display
	 */
	private void initContentView(Atom atom) {

		// Define which image used, HQ or tiles
		String imageUri;
		// If the HQ file for this id exists in the folder, its file name comes from
		// ImageHQ.getFileName(id); otherwise the Atom's own file name is used. Either way the URI
		// is the prefix, the folder path, "/" and that name.
		if (ImageHQ.isAlreadyDownload(mResourceFolderPath, atom.getId())) {
			imageUri = Config.FILE_URI_PREFIX + mResourceFolderPath + "/"
			    + ImageHQ.getFileName(atom.getId());

		} else {
			imageUri = Config.FILE_URI_PREFIX + mResourceFolderPath + "/" + atom.getFileName();
		}

		// Init webview
		initWebView(imageUri, atom.getSource(), atom.getCaption());

	}

	/**
	 * Init the Activity content with the corresponding Infographic passed as parameter.
	 *
	 * @param Infographic to display
	 */
	private void initContentView(Infographic infographic) {

		String imageUri;
		// The same choice as for an Atom, but the HQ lookup uses the illustration id rather than
		// the infographic itself.
		if (ImageHQ.isAlreadyDownload(mResourceFolderPath, infographic.getIllustrationId())) {
			imageUri = Config.FILE_URI_PREFIX + mResourceFolderPath + "/"
			    + ImageHQ.getFileName(infographic.getIllustrationId());

		} else {
			imageUri = Config.FILE_URI_PREFIX + mResourceFolderPath + "/" + infographic.getFileName();
		}

		// Init webview
		initWebView(imageUri, infographic.getSource(), infographic.getTitle());
	}

	/**
	 * Initialize the Webview for an image
	 * 
	 * @param imageUri File's path to display into the Webview
	 * @param source Infographic's source to display into a TextView
	 * @param title Infographic's title to display into a TextView
	 */
	private void initWebView(String imageUri, String source, String title) {

		mLayoutCaption = (RelativeLayout) findViewById(R.id.layout_caption);
		TextView textViewSource  = (TextView) findViewById(R.id.text_view_source);
		TextView textViewCaption  = (TextView) findViewById(R.id.text_view_caption);

		if (StringUtils.isNotBlank(source)) {
			// Example: a source "X" is displayed as the source_prefix string followed by " : X".
			textViewSource.setText(getString(R.string.source_prefix) + " : " + source);
			if (textViewSource.getVisibility() == View.GONE) {
				textViewSource.setVisibility(View.VISIBLE);
			}
		} else {
			textViewSource.setVisibility(View.GONE);
		}

		if (StringUtils.isNotBlank(title)) {
			textViewCaption.setText(title);
			if (textViewCaption.getVisibility() == View.GONE) {
				textViewCaption.setVisibility(View.VISIBLE);
			}
		} else {
			textViewCaption.setVisibility(View.GONE);
		}
		// Web View instantiation
		WebView webView = (WebView) findViewById(R.id.web_view);
		// Kept hidden until CustomWebViewClient fades it in, once the page has loaded.
		webView.setVisibility(View.INVISIBLE);
		webView.setWebViewClient(new CustomWebViewClient());
		// The image is referenced as a file URI from the CSS, so file access must be allowed.
		webView.getSettings().setAllowFileAccess(true);

		// Keep only the RGB part of the background color
		int color = getResources().getColor(R.color.dark_blue) & 0xFFFFFF;
		// Example: a color of 0xFF1A2B3C, masked to 0x1A2B3C, gives "#1A2B3C". Dropping the alpha
		// fits the six-digit CSS hex form.
		String sColor = String.format("#%06X", color);

		// HTML page showing the image as a centered background
		final String mimeType = "text/html";
		final String encoding = "utf-8";
		// With "contain", the whole image is scaled to fit and centered, and the background color
		// fills the remaining space.
		String html = "<html style=\"width:100%;height:100%;background:"
		        + sColor
		        + " url('"
		        + imageUri
		        + "') center center no-repeat fixed;"
		        + "-webkit-background-size: contain\"/>";
		webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Pinch zoom stays enabled, but the on-screen zoom buttons are hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// Together with overview mode, this makes the page start zoomed out to fit the screen.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// onTouch always returns false, so the WebView still receives every event for zooming and
		// panning.
		webView.setOnTouchListener(this);

	}


	/**
	 * Web view client on page finished - Make the web view visible.
	 * 
	 */
	private class CustomWebViewClient extends WebViewClient {
		public void onPageFinished(final WebView view, String url) {
			// Waits 250 ms, then fades the WebView in over the system short animation time.
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
					animation.setDuration(getResources().getInteger(
					    android.R.integer.config_shortAnimTime));
					view.setAnimation(animation);
					view.setVisibility(View.VISIBLE);
				}
			}, 250);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			onDown = true;
			x = event.getX();
			y = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Example: a press at (100,100) that moves to (130,105) has dx = 30 > 25, so the
			// gesture is no longer a tap.
			if (Math.abs(x - event.getX()) > 25 || Math.abs(y - event.getY()) > 25) {
				onDown = false;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A completed tap toggles the caption overlay, fading it out if visible and in
			// otherwise.
			if (onDown) {
				if (mLayoutCaption.getVisibility() == View.VISIBLE) {
					AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
					animation.setDuration(getResources().getInteger(
					    android.R.integer.config_shortAnimTime));
					mLayoutCaption.setAnimation(animation);
					mLayoutCaption.setVisibility(View.INVISIBLE);
				} else {
					AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
					animation.setDuration(getResources().getInteger(
					    android.R.integer.config_shortAnimTime));
					mLayoutCaption.setAnimation(animation);
					mLayoutCaption.setVisibility(View.VISIBLE);
				}
			}
		}
		// Any second pointer, as in a pinch, cancels the tap so that zooming never toggles the
		// caption.
		if (event.getPointerCount() > 1) {
			onDown = false;
		}
		return false;
	}
}
