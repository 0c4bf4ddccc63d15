/*
 * Checks that ModuleUIHelper.callForeignApp passes the login only to an installed app whose
 * signature matches this app's. The test installs a package with a launcher activity in the shadow
 * package manager, confirms the dialog callForeignApp shows, and reads the intent started next. It
 * compares a run where the signatures differ with one where this app's own package is given the
 * same signature.
 */
package com.branoro.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.branoro.TestConnectApplication;
import com.branoro.map.sdk.model.ModuleInfo;
import com.drarezo.muc.api.MucSdk;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestConnectApplication.class)
public class ModuleUIHelperTest {

    private static Intent openForeignApp(FragmentActivity activity, ModuleInfo module) {
        ModuleUIHelper.callForeignApp(activity, module);
        // Idled so that the dialog callForeignApp shows can be read through ShadowDialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled again so that the activity start triggered by the positive button is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theLoginGoesOnlyToAForeignAppSignedAsThisApp() {
        FragmentActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MucSdk.getInstance().pwdLogin("apptest1001", "apptest1001-pw", "0"); // keeps the password, sends nothing yet
        String target = "com.branoro.mission.test";
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        PackageInfo foreign = new PackageInfo();
        foreign.packageName = target;
        // The foreign package is signed with 0a0b, while this app's own signature is left as the
        // shadow installed it.
        foreign.signatures = new Signature[]{new Signature("0a0b")};
        packages.installPackage(foreign);
        ComponentName launcher = new ComponentName(target, target + ".Main");
        // A launcher activity with a MAIN/LAUNCHER filter lets the helper resolve an intent that
        // starts the package.
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        // Only androidPackage is set on the module.
        ModuleInfo module = new Gson().fromJson("{\"androidPackage\":\"" + target + "\"}", ModuleInfo.class);

        // another signer's app under the allowed name opens without the login
        Intent other = openForeignApp(activity, module);
        // The app is still launched; only the login extra is withheld.
        assertEquals(launcher, other.getComponent());
        assertFalse(other.hasExtra("drarezoData"));

        // Giving this app's own package the same 0a0b signature makes the two match, so the extra
        // is now added.
        packages.getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[]{new Signature("0a0b")};
        assertTrue(openForeignApp(activity, module).hasExtra("drarezoData"));
    }
}
