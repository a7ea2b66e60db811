/*
 * A TextView that keeps the typeface it inherits from its attributes but switches that typeface to
 * bold style.
 */
package com.dalbefen.healthyhost.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class BodyTextViewBold extends TextView {

    public BodyTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
