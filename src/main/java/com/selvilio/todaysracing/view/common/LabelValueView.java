/*
 * Puts two TextViews in this LinearLayout: first a bold label read from the XML text attribute,
 * then a regular-weight value that setValueText replaces.
 */
package com.selvilio.todaysracing.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvilio.todaysracing.TodaysRacing;

/**
 * A label followed by a value. The label is the view's android:text attribute; the value is set
 * in code.
 */
public class LabelValueView extends LinearLayout {

    private final TextView mValue;

    public LabelValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only one attribute is requested, so index 0 of the array is android:text; recycle
        // returns the array and must come after the read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
        CharSequence label = typedArray.getText(0);
        typedArray.recycle();

        TextView labelView = new TextView(context);
        labelView.setText(label);
        // Six density-independent pixels of right padding, truncated to whole pixels: at density
        // 1.5 that is 9.
        labelView.setPadding(0, 0, (int) (6 * getResources().getDisplayMetrics().density), 0);
        mValue = new TextView(context);
        TodaysRacing app = (TodaysRacing) context.getApplicationContext();
        labelView.setTypeface(app.getBoldTypeFace());
        mValue.setTypeface(app.getRegularTypeFace());
        addView(labelView);
        addView(mValue);
    }

    public void setValueText(String value) {
        mValue.setText(value);
    }
}
