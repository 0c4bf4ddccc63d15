/*
 * Robolectric tests of AppUtils. They cover the app's version, label and installed-package checks
 * read from the package manager, and handing an APK to the system installer. One install path has
 * install permission already granted, so the APK goes out at once as a FileProvider content URI.
 * The other has no permission, so a dialog sends the user to the unknown-sources settings, and
 * either the settings result or a permission result, even after the activity is recreated, then
 * starts the installer.
 */
package com.drarezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    /**
     * MIME type the installer intent must carry; each install test checks the started intent
     * against it.
     */
    private static final String APK = "application/vnd.android.package-archive";

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider caches its roots for the process, but each test has its own data folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Makes an empty update.apk in the activity's cache folder. createNewFile returns false when
     * the file already exists, so the assert also proves the folder starts empty; the cache folder
     * is what gives the URI path /cache/update.apk checked below.
     */
    private File apk(FragmentActivity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "update.apk");
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void appInfoComesFromTheManifest() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        assertEquals("1.0", AppUtils.getVersionName(activity));
        // The version code is compared as a long, 1L, not an int.
        assertEquals(1L, AppUtils.getVersionCode(activity));
        assertEquals("egxt", AppUtils.getAppName(activity));
        // a label given as plain text has no resource
        ApplicationInfo own = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        own.labelRes = 0;
        own.nonLocalizedLabel = "Plain egxt";
        assertEquals("Plain egxt", AppUtils.getAppName(activity));
        assertTrue(AppUtils.isPkgInstalled(activity, activity.getPackageName()));
        // An unknown package must give false rather than an exception.
        assertEquals(false, AppUtils.isPkgInstalled(activity, "no.such.app"));
    }

    @Test
    public void installHandsTheApkToTheInstallerThroughTheFileProvider() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // With install permission granted, installApk should start the installer straight away,
        // with no dialog.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Removed external storage selects the branch checked by the last assert of this test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        File file = apk(activity);

        AppUtils.installApk(activity, file.getPath(), "need permission", "allow", "cancel");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(APK, intent.getType());
        // The URI is built from the provider authority com.drarezo.egxt.fileProvider and the
        // "cache" root, followed by the file name.
        assertEquals("content://com.drarezo.egxt.fileProvider/cache/update.apk", intent.getData().toString());
        // Without this flag the installer could not open the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // without external storage the file is made readable for the installer
        assertTrue(file.canRead() && new File(file.getPath()).exists());
    }

    @Test
    public void withoutInstallPermissionTheUserIsSentToSettingsFirst() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        File file = apk(activity);

        AppUtils.installApk(activity, file.getPath(), "need permission", "allow", "cancel");
        // Idling the main looper runs the work installApk queued, so the fragment and its dialog
        // exist before they are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(AppUtils.existsInstallFragment(activity, new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"},
                new int[]{PackageManager.PERMISSION_DENIED}));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("need permission", shadowOf(dialog).getMessage().toString());
        // Pressing the positive button must start the unknown-sources settings screen for a
        // result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.drarezo.egxt", settings.getDataString());

        // Permission is granted before the result comes back, so the result handler finds it
        // allowed and starts the installer.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        assertEquals(APK, shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void aScreenTurnedWhileInstallPermissionIsAskedInstallsOnceGranted() throws Exception {
        // A controller is kept so that the same activity can be recreated below.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        shadowOf(controller.get().getPackageManager()).setCanRequestPackageInstalls(false);
        File file = apk(controller.get());

        AppUtils.installApk(controller.get(), file.getPath(), "need permission", "allow", "cancel");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity, as a screen rotation does.
        controller.recreate();
        FragmentActivity turned = controller.get();
        // The rebuilt activity has requested no permission of its own.
        assertNull(shadowOf(turned).getLastRequestedPermission());

        // A granted result delivered to the rebuilt activity must still start the install, so the
        // APK path has to survive recreation.
        assertTrue(AppUtils.existsInstallFragment(turned, new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"},
                new int[]{PackageManager.PERMISSION_GRANTED}));
        assertEquals(APK, shadowOf(turned).getNextStartedActivity().getType());
    }
}
