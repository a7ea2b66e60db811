/*
 * A Button that adds nothing, with only the constructor that layout inflation calls.
 */
package com.dalbefen.healthyhost.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class BodyFontButton extends Button {

    public BodyFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
