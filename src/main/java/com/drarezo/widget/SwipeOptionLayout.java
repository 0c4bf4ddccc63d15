package com.drarezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of actions a list row shows when it is swiped open.
 */
public class SwipeOptionLayout extends LinearLayout {

    public SwipeOptionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
