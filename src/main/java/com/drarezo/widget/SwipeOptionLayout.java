package com.drarezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

/** The option buttons a row swipes open. */
public class SwipeOptionLayout extends LinearLayout {

    public SwipeOptionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Blinks the option, to show it now asks for a second tap. */
    public void flash(View option) {
        AlphaAnimation blink = new AlphaAnimation(1, 0.3f);
        blink.setDuration(150);
        blink.setRepeatCount(1);
        blink.setRepeatMode(Animation.REVERSE);
        option.startAnimation(blink);
    }
}
