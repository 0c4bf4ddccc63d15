package com.drarezo.start.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.TextView;

import com.branoro.TestConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.SettingBean;
import com.drarezo.egxt.R;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.bean.LockBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * The fingerprint lock: the identification dialog on the framework's fingerprint sensor (driven
 * through Robolectric's shadow of it), and the lock page: it closes on the enrolled print, stays
 * when the prints fail, and offers another login; and the app lock at the main page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestConnectApplication.class)
public class FingerprintDialogFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FragmentActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's sensor, with one print enrolled. */
    private ShadowFingerprintManager sensor() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(host.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    private FingerprintFragment lockPage() {
        FingerprintFragment lock = FingerprintFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lock).commitNow();
        idle();
        return lock;
    }

    private FingerprintDialogFragment prompt() {
        return (FingerprintDialogFragment) host.getSupportFragmentManager().findFragmentByTag(FingerprintDialogFragment.class.getName());
    }

    @Test
    public void aPrintThatDoesNotMatchCostsATryAndTheEnrolledOneUnlocks() {
        ShadowFingerprintManager sensor = sensor();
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
        for (int i = 0; i < 5; i++) {
            sensor.authenticationFails();
        }
        idle();
        assertEquals(app.getString(R.string.fingerprint_failed), prompt().authTipTV.getText().toString());
        ((AlertDialog) prompt().getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(host.isFinishing());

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

    /** Nothing in the app sets a lock yet: the main page only uses up the skip a login gives. */
    @Test
    public void theMainPageUsesUpTheSkipALoginGives() {
        SettingBean.getInstance().setSkipLockPattern(true);
        assertTrue(ConfigBean.getInstance().getBoolean("user_skip_lock_pattern"));
        LockBean.getInstance(app).startInMainPage(host, new Intent());
        assertFalse(ConfigBean.getInstance().getBoolean("user_skip_lock_pattern"));
    }
}
