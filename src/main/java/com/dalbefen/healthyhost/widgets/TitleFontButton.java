/*
 * A Button that adds nothing, with only the constructor that layout inflation calls.
 */
package com.dalbefen.healthyhost.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TitleFontButton extends Button {

    public TitleFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
