/*
 * Lays out three child views side by side and slides all three by the left column's width to hide
 * or reveal it, animating each view's X translation. The first hideLeft call records the natural
 * widths and pins them in the layout params, so later layout passes keep the same sizes. After a
 * slide, the left view is set GONE and the translation is undone, so the layout itself carries the
 * new position; showLeft uses the width recorded by hideLeft.
 */
package com.torralio.android.archives.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.torralio.android.archives.App;

/**
 * 3 panneaux.
 * Le panneau de gauche peut etre masque ou affiche par translation des trois panneaux.
 *
 */
public class ThreePaneLayout extends LinearLayout {
    /**
     * Read once when the class initialises, so the application context must already be available
     * by then.
     */
    private static final int ANIM_DURATION = App.getAppContext().getResources().getInteger(android.R.integer.config_mediumAnimTime);

    // Column views
    private View leftView   = null;
    private View middleView = null;
    private View rightView  = null;

    // Column natural width
    private int leftWidth = -1;
    private int middleWidthNormal = -1;

    public ThreePaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Children are read by index as left, middle and right.
        leftView = getChildAt(0);
        middleView = getChildAt(1);
        rightView = getChildAt(2);
    }

    public View getLeftView() {
        return leftView;
    }

    public View getMiddleView() {
        return middleView;
    }

    public View getRightView() {
        return rightView;
    }

    public void hideLeft() {
        if (leftWidth == -1) {
            // Getting starting width
            leftWidth = leftView.getWidth();
            middleWidthNormal = middleView.getWidth();

            // Need to do this as we'll actually set the width statically
            resetWidget(leftView, leftWidth);
            resetWidget(middleView, middleWidthNormal);
            // The right column is pinned to the left column's width, not to its own.
            resetWidget(rightView, leftWidth);
            ThreePaneLayout.this.requestLayout();
        }
        translateLeft(-leftWidth, leftView, middleView, rightView);
    }

    public void showLeft() {
        translateRight(leftWidth, leftView, middleView, rightView);
    }

    private void translateRight(int deltaX, View... views) {
        for (final View v : views) {
            v.setVisibility(View.VISIBLE);
            // With the left view visible again, the layout pushes the others right by deltaX;
            // shifting back first and then animating by deltaX keeps them from jumping.
            v.setX(v.getX() - deltaX);
            v.animate().translationXBy(deltaX).setDuration(ANIM_DURATION).setListener(null);
        }
    }

    private void translateLeft(final int deltaX, View... views) {
        for (final View v : views) {

            v.setVisibility(View.VISIBLE);
            v.animate().translationXBy(deltaX).setDuration(ANIM_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Log.v("set", v.toString());
                            // Only a view that slid past the left edge is hidden; undoing the
                            // translation then leaves the others placed by the layout without it.
                            if (v.getX() < 0) {
                                v.setVisibility(View.GONE);
                            }
                            v.setX(v.getX() - deltaX);
                        }
                    });
        }
    }

    private void resetWidget(View v, int width) {
        LinearLayout.LayoutParams p = (LayoutParams) v.getLayoutParams();
        p.width = width;
        p.weight = 0;
    }
}
