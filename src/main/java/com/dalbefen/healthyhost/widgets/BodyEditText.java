/*
 * An EditText that adds nothing, with only the constructor that layout inflation calls.
 */
package com.dalbefen.healthyhost.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class BodyEditText extends EditText {

    public BodyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
