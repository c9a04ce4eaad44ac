package com.torralio.android.archives.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.AccelerateInterpolator;
import android.widget.HorizontalScrollView;

import com.torralio.android.archives.common.ConfigurationProperties;
import com.torralio.android.archives.model.TimeLineZoomLevel;

import java.util.List;

/**
 * Un HorizontalScrollView qui expose un listener pour savoir quand le scroll a change.
 * <p/>
 * Elle possede egalement des listeners pour repondre aux mouvements de zoom et defilement.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {
    //coefficient de la transformation courante
    private float mScaleFactor = 1f;
    //listener sur le zoom
    private OnScaleChangedListener mScaleChangedListener;
    //listener sur le defilement
    private OnScrollChangedListener mScrollChangedListener;
    //listener sur le lancement d'un zoom
    private OnStartPinchingListener mOnStartPinching;

    //listener gerant le detecteur sur les zooms
    private final ScaleListener scaleListener = new ScaleListener();
    //detecteur de zoom
    private final ScaleGestureDetector mScaleDetector;

    /**
     * Listener pour etre notifie sur les evenements de zoom sur l'horizontal scroll.
     *
     */
    public interface OnScaleChangedListener {
        /**
         * Appelle quand le niveau de zoom est en plein evolution
         *
         * @param scale niveau de zoom
         */
        void onScaleChanged(float scale);

        /**
         * Appelle quand l'utilisateur a arrete de zoomer
         *
         * @param zoomLevel niveau de zoom final
         */
        void onScaleFinished(TimeLineZoomLevel zoomLevel);
    }

    /**
     * Listener pour etre notifie sur les evenements de scroll sur l'horizontal scroll.
     */
    public interface OnScrollChangedListener {
        /**
         * Appelle quand la position du scroll a change
         *
         * @param view  la vue
         * @param l     la valeur actuelle de "scrollX"
         * @param t     la valeur actuelle de "scrollY"
         * @param oldl  la valeur precedente de "scrollX"
         * @param oldt  la valeur precedente de "scrollY"
         */
        void onScrollChanged(ObservableHorizontalScrollView view, int l, int t, int oldl, int oldt);
    }

    /**
     * Listener pour notifier quand un zoom demarre
     *
     */
    public interface OnStartPinchingListener {
        /**
         * Fonction appelle quand l'utilisateur commence a zoomer
         *
         * @param x position du point focal du zoom
         */
        void onStartPinching(float x);
    }

    /**
     * listener de gestion des gestes de zoom
     *
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        //le facteur minimum permit pour le zoom
        static final float MIN_SCALE_FACTOR = 1.0f;
        //le facteur maximum permit pour le zoom
        static final float MAX_SCALE_FACTOR = 5.0f;

        /**
         * The pending snap animation step. It reposts itself each frame and is null when no snap
         * is running.
         */
        Runnable mZoomAdjustRunnable;
        /**
         * Set on the first onScale of a gesture and cleared only when the snap animation ends.
         * While set, scroll callbacks are muted and touches bypass the scroll handling.
         */
        boolean isInScale = false;
        /**
         * Length of the snap animation in milliseconds.
         */
        float mDuration = 350;
        AccelerateInterpolator mInterpolator = new AccelerateInterpolator();

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // A new pinch cancels a snap still running, so only one source writes mScaleFactor.
            if (mZoomAdjustRunnable != null) {
                removeCallbacks(mZoomAdjustRunnable);
            }
            // Fires once per gesture. mOnStartPinching is called without a null check, so it has
            // to be set before the first pinch.
            if(!isInScale) {
                mOnStartPinching.onStartPinching(detector.getFocusX());
                isInScale = true;
            }
            // The detector reports the ratio since the previous event, so the factors multiply.
            // For example 1.2 then 1.5 gives 1.8. The result is then held within 1 to 5.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(MIN_SCALE_FACTOR, Math.min(mScaleFactor, MAX_SCALE_FACTOR));

            if (mScaleChangedListener != null) {

                mScaleChangedListener.onScaleChanged(mScaleFactor);
            }

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Start scale and start time are captured once, and each frame interpolates from them
            // toward the nearest level.
            final float initialScale = mScaleFactor;
            final long t0 = System.currentTimeMillis();
            final TimeLineZoomLevel toScale = getClosestZoomLevel(initialScale);

            if (mZoomAdjustRunnable != null) {
                removeCallbacks(mZoomAdjustRunnable);
            }

            mZoomAdjustRunnable = new Runnable() {
                @Override
                public void run() {
                    long elapsedTime = System.currentTimeMillis() - t0;
                    // The fraction is capped at 1 so the last frame lands on the target. With the
                    // default AccelerateInterpolator the curve is t squared. Going from 2.6 to 2.0
                    // at half the duration gives 2.6 - 0.6 * 0.25 = 2.45.
                    float newScale = initialScale + (-initialScale + toScale.scaleFactor) *
                            mInterpolator.getInterpolation(Math.min(elapsedTime / mDuration, 1));
                    // Don't let the object get too small or too large.
                    mScaleFactor = Math.max(MIN_SCALE_FACTOR, Math.min(newScale, MAX_SCALE_FACTOR));
                    if (mScaleChangedListener != null) {
                        // The listener gets newScale before clamping. It differs from mScaleFactor
                        // only when the target lies outside 1 to 5.
                        mScaleChangedListener.onScaleChanged(newScale);
                    }
                    if (elapsedTime < mDuration) {
                        post(mZoomAdjustRunnable);
                    } else {
                        if (mScaleChangedListener != null) {
                            mScaleChangedListener.onScaleFinished(toScale);
                        }
                        isInScale = false;
                        mZoomAdjustRunnable = null;
                    }
                }
            };
            post(mZoomAdjustRunnable);
        }

        /**
         * Va chercher un ZoomLevel dans le ConfigurationFile.
         *
         * @param currentScale le zoom actuel
         * @return le niveau de zoom le plus proche via la ponderation
         */
        public TimeLineZoomLevel getClosestZoomLevel(float currentScale) {
            // A level's scale is the plage of level 0 divided by its own plage. For example, 120 /
            // 30 gives 4.0. On ties the earlier level wins because the comparison is strict. An
            // empty list returns null.
            TimeLineZoomLevel res = null;
            List<TimeLineZoomLevel> zooms = ConfigurationProperties.getPonderations();
            int initalPlage = ConfigurationProperties.getPonderationsByZoomLevel(0).plage;
            for (TimeLineZoomLevel zoom : zooms) {
                if (res == null) {
                    res = zoom;
                    // scaleFactor is written onto the level object taken from the returned list.
                    res.scaleFactor = (float) initalPlage / zoom.plage;
                } else {
                    float new_scale = (float) initalPlage / zoom.plage;
                    if (Math.abs(currentScale - new_scale) < Math.abs(currentScale - res.scaleFactor)) {
                        res = zoom;
                        res.scaleFactor = (float) initalPlage / zoom.plage;
                    }
                }
            }
            return res;
        }
    }

    public ObservableHorizontalScrollView(Context context) {
        super(context);
        // The detector must be built in every constructor because the field is final.
        mScaleDetector = new ScaleGestureDetector(context, scaleListener);

    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, scaleListener);

    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScaleDetector = new ScaleGestureDetector(context, scaleListener);

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scroll changes during a pinch or its snap animation are not reported.
        if (mScrollChangedListener != null && !scaleListener.isInScale) {
            mScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(ev);
        // While scaling, the event is consumed without reaching the scroll handling, so the
        // content does not pan. An IllegalArgumentException from it reports the event as not
        // handled.
        try {
            return scaleListener.isInScale || super.onTouchEvent(ev);

        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * specifie l'implementation de OnScaleChangedListener.
     *
     * @param onScaleChangedListener listener du zoom
     */
    public void setOnScaleChangedListener(OnScaleChangedListener onScaleChangedListener) {
        this.mScaleChangedListener = onScaleChangedListener;
    }

    /**
     * specifie l'implementation de OnScrollListener.
     *
     * @param scrollListener listener du scroll
     */
    public void setOnScrollListener(OnScrollChangedListener scrollListener){
        this.mScrollChangedListener = scrollListener;
    }

    /**
     * specifie l'implementation de onStartPinchingListener.
     *
     * @param onStartPinchingListener listener du start a zoom
     */
    public void setOnStartPinchingListener(OnStartPinchingListener onStartPinchingListener){
        this.mOnStartPinching = onStartPinchingListener;
    }

}
