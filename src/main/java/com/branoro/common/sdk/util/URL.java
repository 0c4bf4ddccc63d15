package com.branoro.common.sdk.util;

import android.content.Context;

import com.branoro.map.sdk.MapSDK;
import com.drarezo.util.AppUtils;

import java.io.File;

import okhttp3.HttpUrl;

/**
 * The app's identity and its folders, set by {@link #init(Context)} when the app starts: version,
 * build and package; downloads and the camera's pictures on external storage where there is
 * some; the web runtime and the app-store modules in the app's own files.
 */
public final class URL {
    public static String APP_VERSION;
    public static int APP_BUILD;
    public static String APP_PACKAGE_NAME;
    public static String CACHE_PATH;
    public static String CROP_IMAGES_PATH;
    public static String WWW_PATH;
    public static String CORDOVA_PATH;
    private static String MODULES_PATH;
    private static String BUNDLES_PATH;

    private URL() {
    }

    public static void init(Context context) {
        APP_VERSION = AppUtils.getVersionName(context);
        APP_BUILD = (int) AppUtils.getVersionCode(context);
        APP_PACKAGE_NAME = context.getPackageName();
        File external = context.getExternalFilesDir(null);
        File shared = external != null ? external : context.getFilesDir();
        File files = context.getFilesDir();
        CACHE_PATH = new File(shared, "cache").getPath();
        CROP_IMAGES_PATH = new File(shared, "crop").getPath();
        BUNDLES_PATH = new File(shared, "bundles").getPath();
        WWW_PATH = new File(files, "www").getPath();
        CORDOVA_PATH = new File(files, "cordova").getPath();
        MODULES_PATH = new File(files, "modules").getPath();
        new File(CACHE_PATH).mkdirs();
        new File(CROP_IMAGES_PATH).mkdirs();
    }

    /**
     * Where a web module is unpacked.
     */
    public static String getModulePath(String identifier) {
        return MODULES_PATH + File.separator + identifier;
    }

    /**
     * Where a web module's download is kept.
     */
    public static String getModuleZipPath(String identifier, String version) {
        return BUNDLES_PATH + File.separator + identifier + "_" + version + ".zip";
    }

    /**
     * Where a native module's download (an APK) is kept.
     */
    public static String getModuleNativePath(String identifier, String version) {
        return BUNDLES_PATH + File.separator + identifier + "_" + version + ".apk";
    }

    /**
     * The address a download from the app store is fetched at. A link on the MAM server's own host
     * is fetched through the server's address in the app's settings (its scheme and port), as the
     * app reaches the server there; other links stay as they are.
     */
    public static String getDownloadUrl(String url) {
        HttpUrl link = HttpUrl.parse(url);
        HttpUrl mam = MapSDK.getDefault_mam_url() == null ? null : HttpUrl.parse(MapSDK.getDefault_mam_url());
        if (link == null || mam == null || !link.host().equals(mam.host())) {
            return url;
        }
        return link.newBuilder().scheme(mam.scheme()).port(mam.port()).build().toString();
    }
}
