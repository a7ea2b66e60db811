/*
 * A TextView whose constructor applies plain bold style to its inherited typeface, just as
 * BodyTextViewBold does.
 */
package com.dalbefen.healthyhost.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class BodyTextViewSemiBold extends TextView {

    public BodyTextViewSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
