/*
 * Stand-in for the float label library's FloatLabelEditText: a layout view holding a label (the
 * android:hint it is given) above an EditText.
 */
package com.micromobs.android.floatlabel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FloatLabelEditText extends LinearLayout {

    private final EditText mEditText;

    public FloatLabelEditText(Context context) {
        this(context, null);
    }

    public FloatLabelEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatLabelEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        TextView label = new TextView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.hint });
        label.setText(a.getText(0));
        a.recycle();
        mEditText = new EditText(context);
        addView(label);
        addView(mEditText);
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * @return the typed text
     */
    public String getText() {
        return mEditText.getText().toString();
    }
}
