/*
 * Displays one infographic's title, authors, caption, pitch and image, with the image loaded from
 * files in a local resource folder; tapping the image opens ImageFullscreenActivity. The arguments
 * carry the infographic, an optional high-quality image and the folder path. onAttach checks and
 * reads them, and onCreateView binds the views. onActivityCreated fills the views, queues the
 * high-quality image when it is not yet on disk, and sends an analytics page hit.
 */
package com.torralio.android.archives.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torralio.android.archives.App;
import com.torralio.android.archives.Config;
import com.torralio.android.archives.R;
import com.torralio.android.archives.activity.ImageFullscreenActivity;
import com.torralio.android.archives.model.ImageHQ;
import com.torralio.android.archives.model.Infographic;
import com.torralio.android.archives.net.FileRequest;
import com.torralio.android.archives.net.RequestsStack;
import com.torralio.android.archives.util.AnalyticsUtils;
import com.torralio.android.archives.view.CustomFontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

public class InfographicFragment extends Fragment implements View.OnClickListener {

    public static final String INFOGRAPHIC_KEY = "infographic_key";
    public static final String RESOURCE_FOLDER_PATH_KEY = "resource_folder_path_key";
    public static final String IMAGE_HQ_KEY = "image_hq_key";
    private Infographic mInfographic;
    private ImageHQ mImageHQ;
    private String mResourceFolderPath;

    private TextView textViewTitle;
    private TextView textViewAutors;
    private TextView textViewCaption;
    private TextView textViewPitch;
    private ImageView mImageView;
    private boolean isInHighlightFragment;

    private String mAnalyticsPrefix;
    private int mAnalyticsPrefixSize;

    public static InfographicFragment newInstance(Infographic infographic, ImageHQ imageHQ,
            String resourceFolderPath, String analyticsPrefix, int analyticsPrefixSize) {

        InfographicFragment f = new InfographicFragment();
        Bundle args = new Bundle();
        args.putParcelable(INFOGRAPHIC_KEY, infographic);
        args.putParcelable(IMAGE_HQ_KEY, imageHQ);
        args.putString(RESOURCE_FOLDER_PATH_KEY, resourceFolderPath);
        args.putString(AnalyticsUtils.PREFIX_KEY, analyticsPrefix);
        args.putInt(AnalyticsUtils.PREFIX_SIZE_KEY, analyticsPrefixSize);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only the infographic and the folder path are required; the ImageHQ may be absent, which
        // leaves mImageHQ null.
        if (getArguments() == null || getArguments().getParcelable(INFOGRAPHIC_KEY) == null
                || getArguments().getString(RESOURCE_FOLDER_PATH_KEY) == null) {
            throw new IllegalArgumentException(
                    activity.toString()
                            + " must pass an Infographic and a resourceFolderPath in argument using InfographicFragment.newInstance(Infographic infographic,ImageHQ imageHQ, String resourceFolderPath)");
        }

        mInfographic = getArguments().getParcelable(INFOGRAPHIC_KEY);
        mResourceFolderPath = getArguments().getString(RESOURCE_FOLDER_PATH_KEY);
        mImageHQ = getArguments().getParcelable(IMAGE_HQ_KEY);
        // Set only by HighlightFragment's tabs; when the key is missing it reads as false.
        isInHighlightFragment = getArguments().getBoolean(HighlightFragment.IS_IN_HIGHLIGHT_FRAGMENT_KEY);

        mAnalyticsPrefix = getArguments().getString(AnalyticsUtils.PREFIX_KEY, "");
        mAnalyticsPrefixSize = getArguments().getInt(
                AnalyticsUtils.PREFIX_SIZE_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.fragment_infographic, container, false);

        textViewTitle = (TextView) fragmentLayout.findViewById(R.id.text_view_title);
        textViewAutors = (TextView) fragmentLayout.findViewById(R.id.text_view_autors);
        textViewCaption = (TextView) fragmentLayout.findViewById(R.id.text_view_caption);
        textViewPitch = (TextView) fragmentLayout.findViewById(R.id.text_view_pitch);
        mImageView = (ImageView) fragmentLayout.findViewById(R.id.image_view);
        mImageView.setOnClickListener(this);

        return fragmentLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so every view field has already been bound.
        initInfographicGUI(mInfographic);

        // The request is only pushed onto the shared RequestsStack; this method does not start the
        // stack.
        if (mImageHQ != null && !mImageHQ.isAlreadyDownload(mResourceFolderPath)) {
            FileRequest imageRequest = new FileRequest(mImageHQ.getUrl(),
                    mImageHQ.getFile(mResourceFolderPath));
            RequestsStack.pushRequest(imageRequest);
        }

        // Pads the page name to AnalyticsUtils.REQUIRED_SIZE levels by appending the title once
        // for each missing level. With prefix "Home::Wars" at two levels below the required size
        // and title "Map", the page is "Home::Wars::Map::Map". At or above the required size, the
        // page is just the prefix.
        String page = mAnalyticsPrefix;
        for (int i = mAnalyticsPrefixSize; i < AnalyticsUtils.REQUIRED_SIZE; i++) {
            page += "::" + mInfographic.getTitle();
        }

        AnalyticsUtils.sendHit(page);
    }

    @Override
    public void onClick(View v) {
        // The image view is the only view registered with this listener.
        if (v == mImageView)
            startFullScreen();
    }

    private void initInfographicGUI(Infographic infographic) {
        // Only tabs inside a highlight switch the title font; otherwise the layout's own font is
        // kept.
        if (isInHighlightFragment)
            textViewTitle.setTypeface(CustomFontTextView.getTypeface(App.getAppContext(), CustomFontTextView.ANT_B5));

        // A blank title or pitch leaves the layout's text untouched, while a blank caption or
        // author list hides its view. Caption and authors are rendered as HTML.
        if (StringUtils.isNotBlank(infographic.getTitle())) {
            textViewTitle.setText(infographic.getTitle());
        }

        if (StringUtils.isNotBlank(infographic.getCaption())) {
            textViewCaption.setText(Html.fromHtml(infographic.getCaption()));
        } else {
            textViewCaption.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(infographic.getAuthorsListFormatted())) {
            textViewAutors.setText(Html.fromHtml(infographic.getAuthorsListFormatted()));
        } else {
            textViewAutors.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(infographic.getPitch())) {
            textViewPitch.setText(infographic.getPitch());
        }

        if (StringUtils.isNotBlank(infographic.getFileName())) {
            // The URI is FILE_URI_PREFIX plus the folder path, a slash and the file name, and
            // ImageLoader loads it into mImageView.
            String imageUri = Config.FILE_URI_PREFIX + mResourceFolderPath + "/" + infographic.getFileName();
            ImageLoader.getInstance().displayImage(imageUri, mImageView);
        } else {
            mImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the infographic and the folder path are passed on; the ImageHQ is not.
     */
    private void startFullScreen() {
        Intent intent = new Intent();
        intent.putExtra(INFOGRAPHIC_KEY, mInfographic);
        intent.putExtra(RESOURCE_FOLDER_PATH_KEY, mResourceFolderPath);
        intent.setClass(getActivity(), ImageFullscreenActivity.class);
        startActivity(intent);
    }
}
