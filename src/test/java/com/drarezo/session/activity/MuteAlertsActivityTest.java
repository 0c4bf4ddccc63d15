/*
 * Checks MuteAlertsActivity under the ImUi rule: with the PC mocked online its switch starts
 * checked, unchecking it turns SettingManager's mute flag on, and mocking the PC offline closes
 * the screen.
 */
package com.drarezo.session.activity;

import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.branoro.commonui.UtilTestApplication;
import com.drarezo.egxt.R;
import com.drarezo.im.api.manager.SettingManager;
import com.drarezo.im.api.manager.UserManager;
import com.drarezo.session.ImUi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = UtilTestApplication.class)
public class MuteAlertsActivityTest {

    @Rule
    public ImUi user = new ImUi();

    @Test
    public void switchShowsAndSavesTheSettingAndThePcGoingOfflineCloses() {
        // Set before the activity is built, so the screen opens while the PC counts as online.
        UserManager.get().mockPcOnline(true);
        MuteAlertsActivity screen = Robolectric.buildActivity(MuteAlertsActivity.class).setup().get();
        Switch alerts = screen.findViewById(R.id.mute_alert_switch);
        assertTrue(alerts.isChecked());

        // The checked switch means alerts on, so unchecking it stores mute as true.
        alerts.setChecked(false);
        assertTrue(SettingManager.get().isMuteAlerts());
        UserManager.get().mockPcOnline(false);
        ImUi.await(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }
}
