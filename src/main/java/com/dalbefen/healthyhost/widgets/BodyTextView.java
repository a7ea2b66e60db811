/*
 * A TextView that adds nothing, with only the constructor that layout inflation calls.
 */
package com.dalbefen.healthyhost.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BodyTextView extends TextView {

    public BodyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
