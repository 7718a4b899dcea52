package com.selvilio.todaysracing.view.common;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that does not wrap between words: every space it is given becomes a no-break space.
 * Styled text keeps its spans.
 */
public class NonBreakingTextView extends TextView {

    public NonBreakingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text != null && TextUtils.indexOf(text, ' ') >= 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            for (int i = 0; i < builder.length(); i++) {
                if (builder.charAt(i) == ' ') {
                    builder.replace(i, i + 1, "\u00A0");
                }
            }
            text = builder;
        }
        super.setText(text, type);
    }
}
