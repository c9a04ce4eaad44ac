package com.torralio.android.archives.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * SeplineWithVerticalDashesView est composee d'un rectangle et d'une serie de rectange taille
 * de maniere regulieres.
 */
public class SeplineWithVerticalDashesView extends View {

    /**
     * la distance entre deux rectangles de petite taille;
     */
    private int mDistanceBetweenVerticalDashes = 0;

    /**
     * la hauteur du rectangle.
     */
    private int mSeplineHeight = 0;

    /**
     * la hauteur des rectangles de petites tailles.
     */
    private int mVerticalSmallDashHeight = 0;

    /**
     * la hauteur du grand rectangle.
     */
    private int mVerticalLongDashHeight = 0;

    /**
     * la largeur des rectangles de petites tailles.
     */
    private int mVerticalDashForMonthWidth = 0;

    /**
     * la position du premier rectangle de petite taille.
     */
    private int mLeftPositionOfFirstVerticalDash = 0;

    /**
     * le facteur de transformation actuel de SeplineWithVerticalDashesView
     */
    private float mScaleFactorX = 1f;

    /**
     * paint sur le rectange
     */
    private final Paint mPaintSepline = new Paint();

    /**
     * paint sur les rectanges de petites tailles
     */
    private final Paint mPaintVerticalDashForMonth = new Paint();

    public SeplineWithVerticalDashesView(Context context) {
        super(context);
    }

    public SeplineWithVerticalDashesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeplineWithVerticalDashesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //on dessine le grand rectangle.
        canvas.drawRect(0, mVerticalLongDashHeight, getWidth(), mVerticalLongDashHeight + mSeplineHeight, mPaintSepline);

        //On dessine une serie de rectange en commencant par l'indice i
        float i = mDistanceBetweenVerticalDashes * mScaleFactorX - mLeftPositionOfFirstVerticalDash % (mDistanceBetweenVerticalDashes * mScaleFactorX);
        // With spacing s = distance * scale, the first dash sits at s - (left % s). Stepping back
        // one s also draws a dash cut by the left edge. Distance 20 at scale 1.5 gives s = 30. A
        // left of 70 then gives 20, stepped back to -10, so dashes fall at -10, 20, 50 and so on.
        // A zero distance makes i NaN, and nothing is drawn.
        i -= mDistanceBetweenVerticalDashes * mScaleFactorX;
        // Dashes continue until their left edge passes the view width.
        while (i <= getWidth()) {
            float left = i;
            float right = i + mVerticalDashForMonthWidth;
            float top = 0;
            // Each dash spans the long dash zone, the sepline and the small dash height, from the
            // top down.
            float bottom = mVerticalSmallDashHeight + mSeplineHeight + mVerticalLongDashHeight;

            canvas.drawRect(left, top, right, bottom, mPaintVerticalDashForMonth);
            i += (mDistanceBetweenVerticalDashes * mScaleFactorX);
        }
    }

    /**
     * Donne a SeplineWithVerticalDashesView la distance en les rectangles de petites tailles.
     *
     * @param distanceBetweenVerticalDashes distance entre les deux dashes en pixel
     */
    public void setDistanceBetweenVerticalDashes(int distanceBetweenVerticalDashes) {
        this.mDistanceBetweenVerticalDashes = distanceBetweenVerticalDashes;
        invalidate();
    }

    /**
     * Donne a SeplineWithVerticalDashesView la hauteur des rectangles.
     *
     * @param seplineHeight hauteur de la ligne horizontale en pixel
     */
    public void setSeplineHeigth(int seplineHeight) {
        this.mSeplineHeight = seplineHeight;
        invalidate();
    }

    /**
     * Donne a SeplineWithVerticalDashesView la hauteur des retactangles de petites tailles.
     *
     * @param verticalDashHeight hauteur des petits tirets en pixel
     */
    public void setVerticalSmallDashHeight(int verticalDashHeight) {
        this.mVerticalSmallDashHeight = verticalDashHeight;
        invalidate();
    }

    /**
     * Donne a SeplineWithVerticalDashesView la hauteur du grand rectangle.
     *
     * @param verticalDashHeight hauteur du grand tiret
     */
    public void setVerticalLongDashHeight(int verticalDashHeight) {
        this.mVerticalLongDashHeight = verticalDashHeight;
        invalidate();
    }

    /**
     * Donne a SeplineWithVerticalDashesView la largeur des rectangles de petites tailles.
     *
     * @param verticalDashForMonthWidth largeur des tirets qui indiquent un mois en pixel
     */
    public void setVerticalDashForMonthWidth(int verticalDashForMonthWidth) {
        this.mVerticalDashForMonthWidth = verticalDashForMonthWidth;
        invalidate();
    }

    /**
     * Donne la couleur du rectangle.
     *
     * @param spelineColor la couleur de la ligne horizontale.
     */
    public void setSeplineColor(int spelineColor) {
        // The view is only invalidated when the color actually changes.
        if (mPaintSepline.getColor() != spelineColor) {
            mPaintSepline.setColor(spelineColor);
            invalidate();
        }
    }

    /**
     * Donne la couleur des rectangles de petites tailles.
     *
     * @param verticalDashForMonthColor la couleur du rectangle de quelque pixel de large.
     */
    public void setVerticalDashForMonthColor(int verticalDashForMonthColor) {
        if (mPaintVerticalDashForMonth.getColor() != verticalDashForMonthColor) {
            mPaintVerticalDashForMonth.setColor(verticalDashForMonthColor);
            invalidate();
        }
    }

    /**
     * fixe la position ou on va commencer a dessiner les rectangles.
     *
     * @param scaleFactorX                 le zoom courant
     * @param leftPositionOfFirstVerticalDash la position voulue en pixels
     */
    public synchronized void updateVerticalDashesPositions(float scaleFactorX, int leftPositionOfFirstVerticalDash) {
        // Position and scale are set together so that a redraw never mixes values from two
        // updates.
        this.mLeftPositionOfFirstVerticalDash = leftPositionOfFirstVerticalDash;
        this.mScaleFactorX = scaleFactorX;
        invalidate();
    }
}
