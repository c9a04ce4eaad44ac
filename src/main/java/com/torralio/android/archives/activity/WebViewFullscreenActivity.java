/*
 * Takes the page to show from the launching intent and keeps no state of its own; the action bar's
 * up arrow is its only way out besides back, and it just finishes.
 */
package com.torralio.android.archives.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.torralio.android.archives.R;

/**
 * Shows the HTML passed under the "html" extra (the terms of use) full screen in a WebView.
 */
public class WebViewFullscreenActivity extends FragmentActivity {

	// --------------------------------------------------------------------------------------------
	// --- CLASS ACTIVITY
	// --------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_webview_fullscreen);

		// GUI
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.ic_ab_home);

		WebView webView = (WebView) findViewById(R.id.web_view);
		// The base URL is null, so relative links in the HTML resolve against nothing; the string
		// is read as UTF-8 text/html.
		webView.loadDataWithBaseURL(null, getIntent().getStringExtra("html"), "text/html", "utf-8", null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean itemChecked = true;

		switch (item.getItemId()) {
		// No result is set, so the caller only learns that the activity ended.
		case android.R.id.home:
			finish();
			break;
		default:
			// Any other item goes to the superclass, whose answer is returned as is.
			itemChecked = super.onOptionsItemSelected(item);
			break;
		}
		return itemChecked;

	}
}
