/*
 * Stand-in for the Smart AdServer SDK's ui.SASAdView (the interstitial ad SDK). No ad service is
 * reached: every ad load answers "no ad" (adLoadingFailed, on the main thread), so no ad is shown
 * and no state change happens.
 */
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;

public abstract class SASAdView extends FrameLayout {

    /** Told the outcome of an ad load, on the main thread. */
    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement adElement);

        void adLoadingFailed(Exception exception);
    }

    /** Told each state change of a shown ad. */
    public interface OnStateChangeListener {
        void onStateChanged(StateChangeEvent event);
    }

    /** A state change of a shown ad. */
    public static class StateChangeEvent {
        private final int mType;

        StateChangeEvent(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SASAdView(Context context) {
        super(context);
    }

    /**
     * Has no effect: nothing loads visibly.
     */
    public void setLoaderView(View loaderView) {
    }

    /**
     * Has no effect: with no ad shown, there is no state change.
     */
    public void addStateChangeListener(OnStateChangeListener listener) {
    }

    /**
     * Answers that no ad is available.
     */
    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target,
            final AdResponseHandler handler) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.adLoadingFailed(new Exception("No ad available"));
            }
        });
    }

    /**
     * @return false: with no ad shown, no key is handled
     */
    public boolean handleKeyUpEvent(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Drops an answer not yet delivered.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
