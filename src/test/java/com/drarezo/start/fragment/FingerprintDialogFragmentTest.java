/*
 * Robolectric tests of the fingerprint lock, all hosted on a plain AppCompatActivity. sensor()
 * makes Robolectric's fingerprint shadow report hardware with one enrolled print. Each test then
 * feeds failures or successes to that shadow and drains the main looper, so the callbacks reach
 * the dialog. lockPage() adds FingerprintFragment, which opens its identification dialog by
 * itself; prompt() finds that dialog by its class-name tag. The last test follows the lock from
 * the settings screens to LockBean's checks on the main page, including a return from the
 * background.
 */
package com.drarezo.start.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.TestConnectApplication;
import com.branoro.activity.AccountAndSafeActivity;
import com.branoro.activity.SettingLockActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.SettingBean;
import com.drarezo.egxt.R;
import com.drarezo.start.activity.LockActivity;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.bean.LockBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * The fingerprint lock: the identification dialog on the framework's fingerprint sensor (driven
 * through Robolectric's shadow of it), and the lock page: it closes on the enrolled print, stays
 * when the prints fail, and offers another login; and the app lock that the settings turn on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestConnectApplication.class)
public class FingerprintDialogFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh, resumed host activity.
     */
    private final ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
    private final FragmentActivity host = screen.get();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's sensor, with one print enrolled. */
    private ShadowFingerprintManager sensor() {
        // Both the system feature and hardware detection are set; a test that skips sensor() gets
        // a device without a sensor.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(host.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    private FingerprintFragment lockPage() {
        FingerprintFragment lock = FingerprintFragment.newInstance();
        // commitNow attaches the fragment at once, and idle() then lets it open its prompt.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lock).commitNow();
        idle();
        return lock;
    }

    private FingerprintDialogFragment prompt() {
        // Returns null when no prompt is showing.
        return (FingerprintDialogFragment) host.getSupportFragmentManager().findFragmentByTag(FingerprintDialogFragment.class.getName());
    }

    @Test
    public void aPrintThatDoesNotMatchCostsATryAndTheEnrolledOneUnlocks() {
        ShadowFingerprintManager sensor = sensor();
        // An array, because the anonymous listener cannot assign to a local variable.
        boolean[] unlocked = {false};
        FingerprintDialogFragment dialog = FingerprintDialogFragment.newInstance().listener(new FingerprintDialogFragment.IdentifyListener() {
            @Override
            public void onSuccess() {
                unlocked[0] = true;
            }

            @Override
            public void onFailed() {
            }
        });
        dialog.show(host);
        idle();

        sensor.authenticationFails();
        idle();
        // One failed try leaves 4 of the 5 tries; the next test uses up all 5.
        assertEquals(app.getString(R.string.fingerprint_not_match, 4), dialog.authTipTV.getText().toString());
        sensor.authenticationSucceeds();
        idle();
        assertEquals(app.getString(R.string.fingerprint_succeed), dialog.authTipTV.getText().toString());
        assertTrue(unlocked[0]);
    }

    @Test
    public void theLockPageStaysWhenThePrintsFailAndClosesOnTheEnrolledOne() {
        ShadowFingerprintManager sensor = sensor();
        FingerprintFragment lock = lockPage();
        // Five failures use up every try; the tip then shows the final failure text.
        for (int i = 0; i < 5; i++) {
            sensor.authenticationFails();
        }
        idle();
        assertEquals(app.getString(R.string.fingerprint_failed), prompt().authTipTV.getText().toString());
        ((AlertDialog) prompt().getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(host.isFinishing());

        // Tapping the logo opens a new prompt; the enrolled print then closes the host.
        lock.getView().findViewById(R.id.iv_finger_logo).performClick();
        idle();
        sensor.authenticationSucceeds();
        idle();
        assertTrue(host.isFinishing());
    }

    @Test
    public void theLockPageOffersAnotherLogin() {
        FingerprintFragment lock = lockPage();
        // the prompt opens by itself; this device has no sensor
        assertEquals(app.getString(R.string.fingerprint_not_support), prompt().authTipTV.getText().toString());

        // Other login asks for confirmation first; the positive button opens the login screen and
        // finishes the host.
        lock.getView().findViewById(R.id.tv_other_login).performClick();
        idle();
        assertEquals(app.getString(R.string.p_start_change_account_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(host.isFinishing());
    }

    private String next() {
        // Takes the entry off the shared queue, so each call returns the next started screen, or
        // null when none is waiting.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theLockTurnedOnWithAFingerGuardsTheMainPageAndAReturnFromTheBackground() {
        ShadowFingerprintManager sensor = sensor();
        // create() alone is enough for the click handler to start the lock settings screen.
        Robolectric.buildActivity(AccountAndSafeActivity.class).create().get().findViewById(R.id.account_lock).performClick();
        assertEquals(SettingLockActivity.class.getName(), next());
        ActivityController<SettingLockActivity> settings = Robolectric.buildActivity(SettingLockActivity.class).setup();
        // The switches sit in the first child of the content view, and the fingerprint switch is
        // its second child.
        ViewGroup switches = (ViewGroup) ((ViewGroup) settings.get().findViewById(android.R.id.content)).getChildAt(0);
        SwitchCompat fingerprintLock = (SwitchCompat) switches.getChildAt(1);
        fingerprintLock.performClick();
        idle();
        // Turning the switch on needs a print first; it stays off until the enrolled print
        // succeeds.
        assertFalse(fingerprintLock.isChecked());
        sensor.authenticationSucceeds();
        idle();
        assertTrue(fingerprintLock.isChecked());
        settings.pause().stop();

        // the main page opens unlocked right after a login; locked after a stay in the background
        SettingBean.getInstance().setSkipLockPattern(true);
        // Right after a login the skip flag is used up: it is reset to false and no lock screen
        // starts.
        LockBean.getInstance(app).startInMainPage(host, new Intent());
        assertFalse(ConfigBean.getInstance().getBoolean("user_skip_lock_pattern"));
        assertNull(next());
        screen.pause().stop();
        // Stopping and restarting the host counts as a return from the background, and that starts
        // the lock screen.
        screen.restart();
        assertEquals(LockActivity.class.getName(), next());
        ActivityController<LockActivity> lock = Robolectric.buildActivity(LockActivity.class).setup();
        sensor.authenticationSucceeds();
        idle();
        assertTrue(lock.get().isFinishing());
        // Once unlocked, opening the main page again starts nothing.
        LockBean.getInstance(app).startInMainPage(host, new Intent());
        assertNull(next());

        // Turning the lock off needs no print.
        fingerprintLock.performClick();
        assertFalse(LockBean.getInstance(app).isFingerprintLock());
    }
}
