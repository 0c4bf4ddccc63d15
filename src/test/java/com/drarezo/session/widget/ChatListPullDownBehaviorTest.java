package com.drarezo.session.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.drarezo.egxt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** A list under a 200 px app bar, pulled down by a nested scroll. */
@RunWith(RobolectricTestRunner.class)
public class ChatListPullDownBehaviorTest {

    /** Lets the time pass, a frame each 10 ms. */
    private static void pass(int millis) {
        for (int i = 0; i < millis; i += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void aPullPastTheSlopOpensTheListUnderTheAppBarThenItSlidesBack() {
        // frames come only as the clock is moved on
        ShadowChoreographer.setPaused(true);
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat);
        CoordinatorLayout parent = new CoordinatorLayout(context);
        AppBarLayout bar = new AppBarLayout(context);
        bar.setId(R.id.appbar);
        parent.addView(bar, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        View list = new View(context);
        ChatListPullDownBehavior behavior = new ChatListPullDownBehavior(context, Robolectric.buildAttributeSet().build());
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setBehavior(behavior);
        parent.addView(list, params);
        parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 480, 800);

        assertTrue(behavior.onStartNestedScroll(parent, list, list, list, ViewCompat.SCROLL_AXIS_VERTICAL));
        int[] consumed = new int[2];
        behavior.onNestedPreScroll(parent, list, list, 0, -5, consumed);
        assertEquals(0, consumed[1]);
        behavior.onNestedPreScroll(parent, list, list, 0, -30, consumed);
        assertEquals(-30, consumed[1]);
        assertEquals(30f, list.getTranslationY(), 0f);

        behavior.onStopNestedScroll(parent, list, list);
        pass(1000);
        assertEquals(200f, list.getTranslationY(), 0f);
        pass(1500);
        assertEquals(0f, list.getTranslationY(), 0f);
    }
}
