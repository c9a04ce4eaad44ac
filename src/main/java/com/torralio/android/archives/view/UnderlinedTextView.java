package com.torralio.android.archives.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView qui dessine une ligne de la couleur et de la hauteur donnees le long de son bord bas.
 */
public class UnderlinedTextView extends TextView {

    /**
     * la hauteur de la ligne, 0 tant qu'elle n'est pas donnee.
     */
    private int mUnderlineHeight = 0;

    /**
     * paint de la ligne.
     */
    private final Paint mPaintUnderline = new Paint();

    public UnderlinedTextView(Context context) {
        super(context);
    }

    public UnderlinedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnderlinedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //on dessine la ligne le long du bord bas.
        canvas.drawRect(0, getHeight() - mUnderlineHeight, getWidth(), getHeight(), mPaintUnderline);
    }

    public void setUnderlineColor(int color) {
        mPaintUnderline.setColor(color);
        invalidate();
    }

    public void setUnderlineHeight(int height) {
        mUnderlineHeight = height;
        invalidate();
    }
}
