/*
 * Stand-in for the Smart AdServer SDK's SASInterstitialView (the interstitial ad SDK): an ad view
 * that, like every view of the stand-in, answers "no ad" (see SASAdView).
 */
package com.smartadserver.android.library;

import android.content.Context;

import com.smartadserver.android.library.ui.SASAdView;

public class SASInterstitialView extends SASAdView {

    public SASInterstitialView(Context context) {
        super(context);
    }
}
