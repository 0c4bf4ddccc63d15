/*
 * A Robolectric test of ChatListPullDownBehavior, the CoordinatorLayout behavior attached to
 * SessionPageActivity's session list. After a module is opened, the app bar's header shows that
 * module's name. The test lays the coordinator out at 480×800 and calls the behavior's
 * nested-scroll callbacks directly, as the list would. It then steps the paused Choreographer with
 * pass and reads the list's translationY as it animates.
 */
package com.drarezo.session.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.TestConnectApplication;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.map.sdk.model.ModuleInfo;
import com.drarezo.egxt.R;
import com.drarezo.session.activity.SessionPageActivity;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import stubserver.ImFixture;

/** apptest1001's session list pulled down by a nested scroll, over the app bar that shows the module opened last. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestConnectApplication.class)
public class ChatListPullDownBehaviorTest {

    @Rule
    public ImFixture im = new ImFixture();

    /** Lets the time pass, a frame each 10 ms. */
    private static void pass(int millis) {
        // The main looper is stepped in 10 ms slices so that each paused Choreographer frame
        // actually runs. millis rounds up to a multiple of 10; for example, 1000 gives 100 frames.
        for (int i = 0; i < millis; i += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void aPullPastTheSlopOpensTheListUnderTheAppBarThenItSlidesBack() {
        SessionPageActivity page = Robolectric.buildActivity(SessionPageActivity.class).setup().get();
        ModuleUIHelper.openModule(page, new Gson().fromJson("{\"identifier\":\"com.drarezo.mail\",\"name\":\"Mail\"}", ModuleInfo.class));
        View bar = page.findViewById(R.id.appbar);
        assertEquals("Mail", ((TextView) ((SessionRefreshHeader) ((ViewGroup) bar).getChildAt(0)).getChildAt(0)).getText().toString());
        CoordinatorLayout parent = (CoordinatorLayout) bar.getParent();
        View list = page.findViewById(R.id.session_list);
        ChatListPullDownBehavior behavior = (ChatListPullDownBehavior) ((CoordinatorLayout.LayoutParams) list.getLayoutParams()).getBehavior();
        // frames come only as the clock is moved on
        ShadowChoreographer.setPaused(true);
        // Only after a layout does the app bar have a height. It must be over 30 px so that the 30
        // px pull and the fully open position can be told apart.
        parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 480, 800);
        int height = bar.getHeight();
        assertTrue(height > 30);

        // Returning true accepts vertical nested scrolls, and the pre-scroll calls below rely on
        // that.
        assertTrue(behavior.onStartNestedScroll(parent, list, list, list, ViewCompat.SCROLL_AXIS_VERTICAL));
        int[] consumed = new int[2];
        // A 5 px downward pull stays within the slop: nothing is consumed and the list does not
        // move. The next 30 px pull goes past it, is consumed in full and moves the list down 30
        // px. consumed is reused, so its second slot is simply overwritten.
        behavior.onNestedPreScroll(parent, list, list, 0, -5, consumed);
        assertEquals(0, consumed[1]);
        behavior.onNestedPreScroll(parent, list, list, 0, -30, consumed);
        assertEquals(-30, consumed[1]);
        assertEquals(30f, list.getTranslationY(), 0f);

        // On release the list settles at the full app-bar height within one second of frames, then
        // slides back to 0 within a further 1.5 s.
        behavior.onStopNestedScroll(parent, list, list);
        pass(1000);
        assertEquals(height, list.getTranslationY(), 0f);
        pass(1500);
        assertEquals(0f, list.getTranslationY(), 0f);
    }
}
