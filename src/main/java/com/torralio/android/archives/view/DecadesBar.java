/*
 * A vertical column of decade labels, newest at the top, running from the decade of a last year
 * down to the decade of the configured timeline first year. onMeasure splits the exact height it
 * is given among the labels. The touch listener maps a release point, or a drag position, to a
 * label and passes its text as an int to the registered listener. updateLastYear replaces every
 * label when the year differs from the current one.
 */
package com.torralio.android.archives.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torralio.android.archives.App;
import com.torralio.android.archives.R;
import com.torralio.android.archives.common.ConfigurationProperties;

import java.util.ArrayList;
import java.util.List;

public class DecadesBar extends LinearLayout{
    /**
     * The last year of the labels that init builds.
     */
    private static final int DEFAULT_LAST_YEAR = 1985;

    /**
     * The last year of the labels shown; updateLastYear ignores this value, whose labels are there.
     */
    private int mLastYear = DEFAULT_LAST_YEAR;

    /**
     * 0 means not loaded yet; onMeasure fills it on its first pass.
     */
    private float textSizeRatio = 0;
	/**
	 * lasty is the y of the last processed touch; height is the first row's height, recorded on
	 * ACTION_DOWN and used as the minimum drag distance.
	 */
	private int lasty, height = 0;
	/**
	 * The label last reported during a drag, so that a drag over one label fires once; a release
	 * resets it.
	 */
	private TextView lastLabel = null;

	private List<String> mDecadesList;

    private OnDecadesCLickListener mOnDecadesCLickListener = null;

	public DecadesBar(Context context){
		super(context);
        init(DEFAULT_LAST_YEAR);
	}

	public DecadesBar(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(DEFAULT_LAST_YEAR);
	}

    public void updateLastYear(int lastYear){
        if(lastYear != mLastYear) {
            mLastYear = lastYear;
            removeAllViews();
            List<String> newDecadesList = getDecadesList(lastYear);
            for (String addedDecade : newDecadesList) {
                //Add all TextViews
                addDecadeTextView(addedDecade);
            }
        }
    }
	
	private void init(int lastYear){
		this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		this.setOrientation(VERTICAL);
        
        mDecadesList = getDecadesList(lastYear);
		
		for (String decade : mDecadesList) {
            //Add all TextViews
            addDecadeTextView(decade);
		}

		//OnTouchListener of the DecadesBar
		//If the user moves the finger on the bar, the list go to the decade
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				
				int x = (int) event.getX();
				int y = (int) event.getY();
				int count = getChildCount();
				boolean handled = false;
				TextView label = null;
				
				switch(action){
				case MotionEvent.ACTION_DOWN:
						// Taken from the first child, so at least one label must exist before a
						// touch arrives.
						height = getChildAt(0).getMeasuredHeight();
						handled = true;
						break;
				case MotionEvent.ACTION_UP:
						//The touch is released, for each TextView, we test if the finger is position on one
						//if it is, sends the callback with the decade
						lastLabel = null;
						lasty = y;
						for (int t = 0; t < count; t++) {
							TextView lbl = (TextView) getChildAt(t);
							Rect hit = new Rect();
							lbl.getHitRect(hit);
							// The hit rect is in this view's coordinates, the same space as the
							// event's x and y; the loop stops at the first label hit.
							if (hit.contains(x, y)) {
								if(mOnDecadesCLickListener != null)
								{
								    int intValueOfDecades = 0;
								    try{
								        // Non-numeric text leaves the value at 0, and the finally
								        // block treats 0 as "no decade" and skips the callback.
								        intValueOfDecades = Integer.parseInt((String) lbl.getText());
								    } catch(NumberFormatException e){
								        e.printStackTrace();
								    } finally {
								        if(intValueOfDecades != 0)
								        {
								            mOnDecadesCLickListener.onDecadeClick(intValueOfDecades);
								        }
									}
								}
								handled = true;
								break;
							}
						}	
						break;
				case MotionEvent.ACTION_MOVE:
					//Test if the user is moving his finger enough to be noticed
					if (Math.abs(lasty - y) < height) {
						handled = true;
					} else {
						lasty = y;
                        int intValueOfDecades = 0;
						for (int h = 0; h < count; h ++) {
							label = (TextView) getChildAt(h);

							// Strict bounds, so a y that lies exactly on a border between two
							// labels matches neither.
							if (lasty > label.getTop() && lasty < label.getBottom())
                            {
                                if(label != lastLabel)
    							{
    								if(mOnDecadesCLickListener != null)
    								{
    								    try{
    								        intValueOfDecades = Integer.parseInt((String) label.getText());
    								    } catch(NumberFormatException e){
    								        e.printStackTrace();
    								    } finally {
    								        if(intValueOfDecades != 0)
    								        {
    								            mOnDecadesCLickListener.onDecadeClick(intValueOfDecades);
    								        }
									    }
    								}
    		
    								lastLabel = label;
    								break;
    							}
    							else{
    								handled = true;
    							}
                            }
						}
						// Any move past the threshold is reported as handled, whether or not it
						// reached a label.
						handled = true;
					}
				}

				
				
				
				return handled;
			}
		});
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		//If no background has been set 
		if (getBackground() == null) {
		    setBackgroundResource(R.drawable.decades_bar_bkg);
		}
		
		int count = getChildCount();
		int maxWidth = 0;
		int paddingWidth = 0;
		int childHeight = 0;
		
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		assert(heightMode == MeasureSpec.EXACTLY);	
				
		// Remainder pixels go one each to the first children: a height of 100 over 3 labels gives
		// childHeight 33 and variance 1, so the rows are 34, 33 and 33.
		int variance = heightSize - getPaddingTop() - getPaddingBottom();
     	childHeight = variance / count;
        variance -= childHeight * count;

        paddingWidth = getPaddingLeft() + getPaddingRight();
        
        // Check width & set height for all children
        if (textSizeRatio == 0) { 
        	// The integer resource is divided by 10, so a value of 12 gives a ratio of 1.2.
        	textSizeRatio = ((float) getResources().getInteger(R.integer.decades_bar_text_size_ratio)) / 10; 
        }

        for (int i = 0; i < count; i++){
			TextView child = (TextView)getChildAt(i);
			int thisHeight = childHeight;
			if (variance > 0) {
				thisHeight += 1;
				variance--;
			}
			
			// Each child gets the same exact width from this dimension, so maxWidth ends up as
			// that width plus the horizontal padding.
			int textSizePx = App.getAppContext().getResources().getDimensionPixelOffset(R.dimen.decades_bar_text_width);
			
			child.measure(MeasureSpec.makeMeasureSpec(textSizePx, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(thisHeight, MeasureSpec.EXACTLY));
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
		}               		
		maxWidth += paddingWidth;
		// resolveSize fits the width to the parent's spec; the height is used exactly as given.
		setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), heightSize);
		
		
	}
	
	public void setOnDecadesClickListener(OnDecadesCLickListener decadeCLickListener){
		this.mOnDecadesCLickListener = decadeCLickListener;
	}

    private void addDecadeTextView(String decade){
        TextView yearLabel = new TextView(this.getContext());
        yearLabel.setText(decade);
        yearLabel.setTextColor(App.getAppContext().getResources().getColor(R.color.dark_blue));
        yearLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        yearLabel.setFocusable(true);
        yearLabel.setTag(decade);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(yearLabel, viewParams);
    }

    private List<String> getDecadesList(int lastYear) {
        List<String> res = new ArrayList<String>();
        // Both ends are rounded down to their decade: if the first year is 1942 and lastYear is
        // 1985, the labels are 1980, 1970, 1960, 1950 and 1940.
        int firstDecades = ConfigurationProperties.getTimeLineFirstYear() - (ConfigurationProperties.getTimeLineFirstYear()%10);
        int lastDecades = lastYear - (lastYear%10);
        for (int decade = lastDecades; decade >= firstDecades; decade-=10) {
            res.add(Integer.toString(decade));
        }
        return res;
    }
	
	/**
	 * Receives the starting year of the touched decade, for example 1970.
	 */
	public interface OnDecadesCLickListener {
		public void onDecadeClick(int year);
	}
}
