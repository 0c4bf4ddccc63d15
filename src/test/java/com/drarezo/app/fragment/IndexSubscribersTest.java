/*
 * Posts EventBus events and broadcasts to three receivers and checks how each reacts. AppFragment
 * is hosted in a plain FragmentActivity. The ConnectionChangeReceiver observer is attached to a
 * bare Activity. SettingLockActivity reads a sticky event when it is created. Each test builds and
 * tears down its own screen, and sticky events, which live on the shared default bus, are cleared
 * after each one.
 */
package com.drarezo.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.activity.SettingLockActivity;
import com.branoro.events.ConnectionChangeEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.receiver.ConnectionChangeReceiver;
import com.drarezo.egxt.R;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Subscribers the EventBus index names, reacting to the events it gives them. */
@RunWith(RobolectricTestRunner.class)
public class IndexSubscribersTest {

    /**
     * Sticky events stay on the default bus across tests, so a leftover GestureTrainEvent would
     * change how SettingLockActivity starts in a later test.
     */
    @After
    public void clearSticky() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void appListFollowsDownloadsRemovalAndNetwork() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        AppFragment apps = new AppFragment();
        // commitNow attaches the fragment synchronously, so its views and rows exist before the
        // first event is posted.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, apps).commitNow();
        ModuleInfo mail = new ModuleInfo();
        mail.setIdentifier("com.example.mail");
        mail.setName("Mail");

        // A progress event at 45 makes the module's row read its name, two spaces, then "45%".
        EventBus.getDefault().post(new RefreshModuleProgressEvent(mail, 45));
        assertEquals("Mail  45%", apps.rows.text(0));
        // A delete event naming the same module removes its row, which leaves the list empty.
        EventBus.getDefault().post(new MdEvent.ModuleDeleteEvent(Collections.singletonList(mail), true));
        assertEquals(0, apps.rows.getCount());
        EventBus.getDefault().post(new ConnectionChangeEvent(false));
        assertEquals(View.VISIBLE, apps.offlineTip.getVisibility());
        // Destroying the host ends the fragment's lifecycle before the next test posts on the same
        // bus.
        host.destroy();
    }

    @Test
    public void lostNetworkIsToldOnTheAttachedScreen() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The observer is a singleton, and the receiver reports the lost network on whichever
        // screen is attached to it.
        ConnectionChangeReceiver.Observer.getInstance().attach(screen);
        // A null active network is what the receiver treats as no connection when
        // CONNECTIVITY_ACTION arrives.
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        new ConnectionChangeReceiver().onReceive(screen, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(screen.getString(R.string.index_network_unavailable), ShadowToast.getTextOfLatestToast());
        // The singleton outlives the test, so it is reset here before another test attaches a
        // screen.
        ConnectionChangeReceiver.Observer.getInstance().onDestroy();
    }

    @Test
    public void gestureSavedBeforeTheLockSettingsOpenTurnsTheLockOn() {
        // The event is posted sticky before the activity exists, so the activity can pick it up
        // when it is created; the null check below shows it also removes it.
        EventBus.getDefault().postSticky(new MdEvent.GestureTrainEvent());
        ActivityController<SettingLockActivity> settings = Robolectric.buildActivity(SettingLockActivity.class).setup();

        ViewGroup content = settings.get().findViewById(android.R.id.content);
        // The lock switch is the first child of the first view in the content frame.
        assertTrue(((SwitchCompat) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).isChecked());
        assertNull(EventBus.getDefault().getStickyEvent(MdEvent.GestureTrainEvent.class));
        settings.destroy();
    }
}
