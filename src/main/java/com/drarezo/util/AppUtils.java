/*
 * Small static helpers that read the app's own package data (version, label, icon, debuggable
 * flag), check whether another package is installed, and install an APK file. installApk installs
 * at once when it may; on Android O and later without install permission it adds a headless
 * InstallFragment. That fragment requests REQUEST_INSTALL_PACKAGES and installs on grant. On
 * denial it offers the unknown-sources settings screen and installs when the user comes back with
 * the permission granted. The host activity must forward its permission results through
 * existsInstallFragment so the fragment receives them.
 */
package com.drarezo.util;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.pm.PackageInfoCompat;
import android.text.TextUtils;

import com.drarezo.log.MLog;

import java.io.File;

public final class AppUtils {

	/**
	 * Request codes that route the permission answer and the settings screen's return back to
	 * InstallFragment.
	 */
	private static final int REQUEST_INSTALL_PACKAGES = 10011;
	private static final int REQUEST_GET_UNKNOWN_APP_SOURCES = 10012;

	@Nullable
	public static String getVersionName(@NonNull Context context) {
		try {
			String packageName = context.getPackageName();
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Function: 获取appname.
	 */
	@Nullable
	public static String getAppName(@NonNull Context context) {
		try {
			String packageName = context.getPackageName();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
			// The label as the launcher shows it: its resource, or the plain string when labelRes is 0.
			return context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * PackageInfoCompat folds the major version into the high 32 bits on newer platforms; 0 means
	 * the lookup failed.
	 */
	public static long getVersionCode(@NonNull Context context){
		try {
			String packageName = context.getPackageName();
			return PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(packageName, 0));
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
	/**
	 * Function: 获取应用图标.
	 */
	public static int getAppIconRes(@NonNull Context context) {
		// Returns the icon's resource ID, or 0 when none is set or the lookup fails.
		try {
			String packageName = context.getPackageName();
			return context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.icon;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static boolean isPkgInstalled(Context context, String pkgStr) {
		// A null or empty name is reported as not installed without querying the package manager.
		if (TextUtils.isEmpty(pkgStr)) {
			return false;
		}
		try {
			context.getPackageManager().getApplicationInfo(pkgStr, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 判断当前软件是否是非正式发布(apk标记)
	 */
	public static boolean isApkDebugable(Context context) {
		// Tests one bit: flags holding FLAG_DEBUGGABLE (0x2) among others give true, any flags
		// without it give false.
		return (((Application) context.getApplicationContext()).getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void installApk(@NonNull FragmentActivity activity, @NonNull String apkPath, @NonNull String notPermissionString,
								  @NonNull String text_authorization,@NonNull String text_cancel) {
		if(TextUtils.isEmpty(apkPath)){
			return;
		}
		// The check runs only from O on, because canRequestPackageInstalls and the per-app install
		// permission exist only from that level.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O&&!activity.getPackageManager().canRequestPackageInstalls()) {
			InstallFragment installFragment = new InstallFragment();
			installFragment.filePath=apkPath;
			installFragment.message=notPermissionString;
			installFragment.positiveText=text_authorization;
			installFragment.negativeText=text_cancel;
			// The class simple name is the tag that existsInstallFragment searches for.
			activity.getSupportFragmentManager().beginTransaction().add(installFragment,InstallFragment.class.getSimpleName()).commit();
		} else {
			installApk(activity,apkPath);
		}
	}
	@RequiresApi(api = Build.VERSION_CODES.O)
	public static class InstallFragment extends Fragment {
		String filePath,message,positiveText,negativeText;
		@Override
		public void onActivityCreated(@Nullable Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Recreated (a rotation): the path and texts come back, and the request already sent
			// answers this fragment.
			if (savedInstanceState != null) {
				filePath = savedInstanceState.getString("filePath");
				message = savedInstanceState.getString("message");
				positiveText = savedInstanceState.getString("positiveText");
				negativeText = savedInstanceState.getString("negativeText");
				return;
			}
			requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},REQUEST_INSTALL_PACKAGES);
		}

		@Override
		public void onSaveInstanceState(@NonNull Bundle outState) {
			super.onSaveInstanceState(outState);
			// These keys must match the ones read back in onActivityCreated.
			outState.putString("filePath", filePath);
			outState.putString("message", message);
			outState.putString("positiveText", positiveText);
			outState.putString("negativeText", negativeText);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
			if(REQUEST_INSTALL_PACKAGES==requestCode){
				// An empty result array, as when the request is interrupted, counts as a denial
				// and shows the dialog.
				if(grantResults.length> 0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
					installApk(getContext(),filePath);
				}else {
					new AlertDialog.Builder(getActivity())
							.setMessage(message)
							.setPositiveButton(positiveText, (dialog, which) -> {
								Uri uri = Uri.parse("package:" + getContext().getPackageName());
								// Opens this app's own unknown-sources settings page;
								// onActivityResult checks again on return.
								startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri), REQUEST_GET_UNKNOWN_APP_SOURCES);
							})
							.setNegativeButton(negativeText,null)
							.create()
							.show();
				}
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// The result code is ignored; only the live permission state decides whether to
			// install, so backing out without granting does nothing.
			if(REQUEST_GET_UNKNOWN_APP_SOURCES==requestCode&&getContext().getPackageManager().canRequestPackageInstalls()){
				installApk(getContext(),filePath);
			}
		}
	}
	private static void installApk(@NonNull Context context,String filePath) {
		File file = new File(filePath);
		// A missing file ends the call silently with no error shown.
		if (!file.exists()) return;
		if (!SDCardUtils.isSDCardEnable(context)) {
			FileUtils.chmod("604",filePath);
		}
		// The FileProvider authority is the package name plus ".fileProvider", for example
		// "com.example.app.fileProvider".
		context.startActivity(IntentUtils.getInstallAppIntent(context,file, context.getPackageName() + ".fileProvider"));
	}

	/**
	 * Call this from the activity's own onRequestPermissionsResult. It forwards the result under
	 * REQUEST_INSTALL_PACKAGES whatever code the activity received, and returns true only when an
	 * InstallFragment was found.
	 */
	public static boolean existsInstallFragment(FragmentActivity activity,@NonNull String[] permissions, @NonNull int[] grantResults) {
		try {
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag(InstallFragment.class.getSimpleName());
			if(f!=null){
				f.onRequestPermissionsResult(REQUEST_INSTALL_PACKAGES,permissions,grantResults);
				return true;
			}
		}catch (Exception e){
			// Any failure is logged and reported as not handled.
			MLog.e(e);
		}
		return false;
	}
}
