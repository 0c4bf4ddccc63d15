package com.drarezo.start.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.drarezo.egxt.LoginTestApplication;
import com.drarezo.egxt.R;
import com.drarezo.muc.api.MucOption;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.start.activity.LoginActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The fingerprint lock: the identification dialog on the framework's fingerprint sensor, and the
 * lock page's way out to another login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginTestApplication.class)
public class FingerprintDialogFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FragmentActivity host() {
        FragmentActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        idle();
        return host;
    }

    @Test
    public void aPrintThatDoesNotMatchCostsATryAndTheEnrolledOneUnlocks() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FragmentActivity host = host();
        ShadowFingerprintManager sensor = Shadow.extract(host.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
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

    /** FingerprintFragment comes into the build with LockBean, which the start brings. */
    @Test
    public void theLockPageOffersAnotherLogin() throws Exception {
        Class<?> page;
        try {
            page = Class.forName("com.drarezo.start.fragment.FingerprintFragment");
        } catch (ClassNotFoundException notInTheBuild) {
            assumeTrue("FingerprintFragment is not in the build", false);
            return;
        }
        for (String name : new String[]{"mucCore", "mucSdk", "mucAuthListeners"}) {
            Field field = MucSdk.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("mucAuthListeners") ? new ArrayList<>() : null);
        }
        MucOption option = new MucOption();
        option.appKey = "egxt";
        option.host = "http://localhost/muc/";
        MucSdk.init(app, option);
        MucSdk.storageLogin(new Gson().fromJson("{\"accessToken\":\"t\",\"userInfo\":{\"uid\":\"alice\",\"empId\":\"E001\"}}", LoginInfo.class), "alice");
        FragmentActivity host = host();
        Fragment lock = (Fragment) page.getMethod("newInstance").invoke(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lock).commitNow();
        idle();
        // the prompt opens by itself; this device has no sensor
        FingerprintDialogFragment prompt = (FingerprintDialogFragment) host.getSupportFragmentManager().findFragmentByTag(FingerprintDialogFragment.class.getName());
        assertEquals(app.getString(R.string.fingerprint_not_support), prompt.authTipTV.getText().toString());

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
}
