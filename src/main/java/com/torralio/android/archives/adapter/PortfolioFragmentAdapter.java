/*
 * Feeds a view pager with one full-screen image page per illustration, each page being an
 * ImageFragment that loads a local file URI. For each position, getItem uses the high-quality
 * image if a high-quality list was given and that file is already downloaded in the resource
 * folder. Otherwise it uses the illustration's regular file. The URI is passed to the fragment
 * through its arguments, and an optional click listener is handed to each fragment it creates.
 */
package com.torralio.android.archives.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torralio.android.archives.Config;
import com.torralio.android.archives.model.Illustration;
import com.torralio.android.archives.model.ImageHQ;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PortfolioFragmentAdapter extends FragmentStatePagerAdapter {
    
    private View.OnClickListener mOnClickListener;
    
    private final List<Illustration> mIllustrationsList;
    private final List<ImageHQ> mImagesHQList;
    private final String mResourceFolderPath;
    
    /**
     * illustrationsList and resourceFolderPath are required, and null throws at construction.
     * imagesHQList may be null, in which case only regular files are shown.
     */
    public PortfolioFragmentAdapter(FragmentManager fm, List<Illustration> illustrationsList, List<ImageHQ> imagesHQList, String resourceFolderPath) {
        super(fm);
        
        if (illustrationsList == null || resourceFolderPath == null) {
            throw new NullPointerException();
        }
        
        mIllustrationsList = illustrationsList;
        mResourceFolderPath = resourceFolderPath;
        mImagesHQList = imagesHQList;
    }
    
    @Override
    public Fragment getItem(int position) {
        
        Illustration illustration = mIllustrationsList.get(position);
        
        final String imageUri;
        if (mImagesHQList != null && ImageHQ.isAlreadyDownload(mResourceFolderPath, illustration.getId())) {
            // The URI is built as the file prefix, then the folder, then "/", then the file name,
            // so the folder path should not end with a slash.
            imageUri = Config.FILE_URI_PREFIX + mResourceFolderPath + "/" + ImageHQ.getFileName(illustration.getId());
        } else {
            imageUri = Config.FILE_URI_PREFIX + mResourceFolderPath + "/" + illustration.getFileName();
        }
        
        ImageFragment imageFragment = ImageFragment.newInstance(imageUri);
        
        if (mOnClickListener != null) {
            imageFragment.setOnClickListener(mOnClickListener);
        }
        
        return imageFragment;
    }
    
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged, so getItem runs again and picks up newly downloaded high-quality
        // images.
        return POSITION_NONE;
    }
    
    @Override
    public int getCount() {
        return mIllustrationsList.size();
    }
    
    /**
     * This affects only fragments created by later calls to getItem.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
    
    public static class ImageFragment extends Fragment {
        
        private final static String IMAGE_URI_KEY = "image_uri";
        
        private String imageUri;
        private View.OnClickListener mOnClickListener;
        
        /**
         * The URI goes into the arguments bundle rather than a field, so it is still there when
         * the fragment is recreated from saved state.
         */
        static ImageFragment newInstance(String imageUri) {
            ImageFragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            args.putString(IMAGE_URI_KEY, imageUri);
            fragment.setArguments(args);
            return fragment;
        }
        
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // A fragment attached without a URI argument fails here, before any view is created.
            if (getArguments() != null && getArguments().getString(IMAGE_URI_KEY) != null) {
                imageUri = getArguments().getString(IMAGE_URI_KEY);
            } else {
                throw new IllegalArgumentException(activity.toString() + " must pass an image URI in argument using ImageFragment.newInstance(String imageUri)");
            }
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            
            RelativeLayout layoutFragment = new RelativeLayout(getActivity());
            layoutFragment.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            layoutFragment.setBackgroundColor(Color.BLACK);
            
            ImageView imageView = new ImageView(getActivity());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutFragment.addView(imageView, layoutParams);
            
            // The view is built in code: a black full-size container with the image centred.
            // Loading is left to the shared ImageLoader.
            ImageLoader.getInstance().displayImage(imageUri, imageView);
            
            // The listener is held only in a field, not in the arguments. It is present only on
            // instances that received it through setOnClickListener, and is null otherwise.
            imageView.setOnClickListener(mOnClickListener);
            
            return layoutFragment;
        }
        
        void setOnClickListener(View.OnClickListener onClickListener) {
            this.mOnClickListener = onClickListener;
        }
        
    }
    
}
