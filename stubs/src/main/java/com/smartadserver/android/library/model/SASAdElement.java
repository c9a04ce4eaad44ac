/*
 * Stand-in for the Smart AdServer SDK's model.SASAdElement (the interstitial ad SDK): a loaded ad,
 * never made, since the stand-in has no ads.
 */
package com.smartadserver.android.library.model;

public class SASAdElement {
}
