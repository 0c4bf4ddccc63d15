package com.drarezo.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * The app's check box, as lists show it in multi-select.
 */
public class McCheckBox extends AppCompatCheckBox {

    public McCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
