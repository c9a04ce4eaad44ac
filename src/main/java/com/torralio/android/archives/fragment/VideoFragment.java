/*
 * Shows one Video with its title, caption, authors, a duration and credits line, a pitch, and an
 * embedded player in a WebView. newInstance packs the video with an analytics prefix and its size,
 * onAttach unpacks them, onCreateView binds the views, and onActivityCreated fills them and sends
 * a page hit. The WebView follows the fragment through pause, resume and view destruction.
 * CustomWebChromeClient lays the embed's full-screen view over the activity content, and
 * onBackPressed leaves full screen before the host handles Back.
 */
package com.torralio.android.archives.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.torralio.android.archives.App;
import com.torralio.android.archives.R;
import com.torralio.android.archives.interfaces.OnBackPressedListener;
import com.torralio.android.archives.model.Video;
import com.torralio.android.archives.util.AnalyticsUtils;
import com.torralio.android.archives.view.CustomFontTextView;

import java.lang.ref.WeakReference;

import org.apache.commons.lang3.StringUtils;

public class VideoFragment extends Fragment implements OnBackPressedListener {

    public static final String VIDEO_KEY = "video_key";

    private Video mVideo;
    /**
     * Read from a key that newInstance never writes, so it stays false unless a caller adds that
     * key to the arguments.
     */
    private boolean isInHighlightFragment;
    /**
     * The number of levels the prefix already holds; onActivityCreated adds the title for each
     * level still missing.
     */
    private int mAnalyticsPrefixSize;
    private String mAnalyticsPrefix;

    private WebView mWebView;
    private CustomWebChromeClient mCustomWebChromeClient;

    private TextView textViewTitle;
    private TextView textViewCaption;
    private TextView textViewAutors;
    private TextView textViewCopyright;
    private TextView textViewPitch;

    public static VideoFragment newInstance(Video video, String analyticsPrefix, int analyticsPrefixSize) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putParcelable(VIDEO_KEY, video);
        args.putString(AnalyticsUtils.PREFIX_KEY, analyticsPrefix);
        args.putInt(AnalyticsUtils.PREFIX_SIZE_KEY, analyticsPrefixSize);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getArguments() == null || getArguments().getParcelable(VIDEO_KEY) == null) {
            throw new IllegalArgumentException(activity.toString() + " must pass a Video in argument using VideoFragment.newInstance(Video video)");
        }

        mVideo = getArguments().getParcelable(VIDEO_KEY);
        isInHighlightFragment = getArguments().getBoolean(HighlightFragment.IS_IN_HIGHLIGHT_FRAGMENT_KEY);
        // Falls back to an empty prefix; the size falls back to 0.
        mAnalyticsPrefix = getArguments().getString(AnalyticsUtils.PREFIX_KEY, "");
        mAnalyticsPrefixSize = getArguments().getInt(AnalyticsUtils.PREFIX_SIZE_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.fragment_video, container, false);

        textViewTitle = (TextView) fragmentLayout.findViewById(R.id.text_view_title);
        textViewCaption = (TextView) fragmentLayout.findViewById(R.id.text_view_caption);
        textViewAutors = (TextView) fragmentLayout.findViewById(R.id.text_view_autors);
        textViewCopyright = (TextView) fragmentLayout.findViewById(R.id.text_view_copyright);
        textViewPitch = (TextView) fragmentLayout.findViewById(R.id.text_view_pitch);

        mWebView = (WebView) fragmentLayout.findViewById(R.id.web_view);

        return fragmentLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initVideoGUI(mVideo);

        String page = mAnalyticsPrefix;
        // Appends "::" plus the title once per missing level; with a prefix "A::B", a size of 2
        // and a REQUIRED_SIZE of 4, the page is "A::B::T::T". When the size is at or above
        // REQUIRED_SIZE, the prefix is sent alone.
        for (int i = mAnalyticsPrefixSize ; i < AnalyticsUtils.REQUIRED_SIZE ; i++) {
            page += "::" + mVideo.getTitle();
        }
        AnalyticsUtils.sendHit(page);
    }

    @Override
    public void onPause() {
        // An IllegalStateException from the WebView is caught and printed, so super.onPause still
        // runs.
        try {
            mWebView.onPause();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes what onPause paused, so the embed plays again on return.
        mWebView.onResume();
    }

    @Override
    public void onDestroyView() {
        // Releases the WebView; onCreateView builds a new one.
        mWebView.destroy();
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when it closed full screen; otherwise the host handles Back.
        boolean handled = false;

        if (mCustomWebChromeClient != null && mCustomWebChromeClient.isInFullscreen()) {
            mCustomWebChromeClient.onHideCustomView();
            handled = true;
        }
        return handled;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initVideoGUI(Video video) {
        if (isInHighlightFragment) {
            // In the highlight context, the title uses the same custom font as the topic rows.
            textViewTitle.setTypeface(CustomFontTextView.getTypeface(App.getAppContext(), CustomFontTextView.ANT_B5));
        }

        // A blank title leaves the layout's own text in place; a blank caption or author list
        // hides its view.
        if (StringUtils.isNotBlank(video.getTitle())) {
            textViewTitle.setText(video.getTitle());
        }
        if (StringUtils.isNotBlank(video.getCaption())) {
            textViewCaption.setText(Html.fromHtml(video.getCaption()));
        } else {
            textViewCaption.setVisibility(View.GONE);
        }
        if (StringUtils.isNotBlank(video.getAuthorsListFormatted())) {
            textViewAutors.setText(Html.fromHtml(video.getAuthorsListFormatted()));
        } else {
            textViewAutors.setVisibility(View.GONE);
        }
        if (StringUtils.isNotBlank(video.getCopyright()) || StringUtils.isNotBlank(video.getDuree())) {
            textViewCopyright.setText(getResources().getString(R.string.video_legende_length)
                    .replaceFirst("\\%s", StringUtils.defaultString(video.getDuree())) + " | "
                    + getResources().getString(R.string.video_legende_images)
                    .replaceFirst("\\%s", StringUtils.defaultString(video.getCopyright())));
        }

        if (StringUtils.isNotBlank(video.getPitch())) {
            textViewPitch.setText(video.getPitch());
        }

        // With no embed source, the WebView stays empty and no chrome client is set, so
        // onBackPressed always returns false.
        if (StringUtils.isNotBlank(video.getEmbedSource())) {

            // JavaScript is needed both for the embed itself and for the iframe-resizing script
            // added below.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

            mCustomWebChromeClient = new CustomWebChromeClient(this);
            mWebView.setWebChromeClient(mCustomWebChromeClient);

            // Wraps the embed in a centered page, and the script sets the width of every iframe in
            // it to 200%.
            String content = "<html><head></head><body style='width:100%;text-align:center'>" + video.getEmbedSource() + "<script>var iframes = document.getElementsByTagName('iframe');" +
                    "if(iframes){for (var i = 0; i < iframes.length; i++)" +
                    "iframes[i].style.width='200%';}</script></body></html>";

            // The video URL is the base, so relative references in the embed resolve against it.
            mWebView.loadDataWithBaseURL(video.getUrl(), content, "text/html", "utf-8", null);
        }
    }

    /**
     * A static class holding only a weak reference, so the client does not keep the fragment
     * alive.
     */
    private static final class CustomWebChromeClient extends WebChromeClient {
        private final ViewGroup mLayoutContainer;
        private final WeakReference<VideoFragment> mFragmentRef;

        private CustomViewCallback mCustomViewCallback;
        private View mFullScreenView;

        CustomWebChromeClient(VideoFragment fragment) {
            mFragmentRef = new WeakReference<VideoFragment>(fragment);
            // The activity's content root is captured here, so the fragment must already be
            // attached; it is built from onActivityCreated.
            mLayoutContainer = (ViewGroup) fragment.getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

            // If the fragment is gone, the request is ignored.
            if (mFragmentRef.get() != null) {
                // Only one full-screen view at a time: a second request is refused at once by
                // calling its callback.
                if (mFullScreenView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                mFullScreenView = view;
                mCustomViewCallback = callback;

                mFragmentRef.get().getActivity().getActionBar().hide();
                mFullScreenView.setBackgroundColor(Color.BLACK);

                // Added last to the content root, so it draws on top of the whole screen.
                mLayoutContainer.addView(mFullScreenView);
            }
        }

        @Override
        public void onHideCustomView() {
            // Does nothing when not in full screen; otherwise it restores the action bar, removes
            // the view and clears the field before telling the WebView it is hidden.
            if (mFullScreenView != null) {
                mFragmentRef.get().getActivity().getActionBar().show();
                mLayoutContainer.removeView(mFullScreenView);
                mFullScreenView = null;

                mCustomViewCallback.onCustomViewHidden();
            }
        }

        boolean isInFullscreen() {
            return mFullScreenView != null;
        }
    }
}
