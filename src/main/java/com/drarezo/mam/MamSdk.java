/*
 * Static facade over MapSDK. A Builder collects settings and pushes them into MapSDK on init,
 * while the static methods pass auth, REST clients, feedback and download control straight to
 * MapSDK. builder() keeps the new Builder in a static field that refresh, restClient, sysClient,
 * empId, useFileDownloader and isDebug read later, so builder() must run before any of them. App
 * updates are downloaded either as a MapSDK task or through MamBundleHelper, which reports
 * progress as EventBus events; both paths re-encode the URL first.
 */
package com.drarezo.mam;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.drarezo.http.result.Result;
import com.drarezo.http.util.MamBundleHelper;
import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.map.sdk.rest.MapRestClient;
import com.branoro.map.sdk.rest.SysRestClient;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MamSdk {
    /**
     * Last non-null version handed to refreshAppVersion; null until the first such call.
     */
    private static VersionInfo versionInfo;
    /**
     * The most recent Builder from builder(); each call replaces it, so the getters read only the
     * latest configuration.
     */
    private static Builder builder;

    public static final String IDENTIFIER_NATIVE_APP = "com.drarezo.native.app";
    public static final String IDENTIFIER_NATIVE_EMPTY = "com.drarezo.native.empty";
    public static final String IDENTIFIER_NATIVE_AD = "com.drarezo.native.ad";

    /**
     * Only the ad and app identifiers count as native cards; IDENTIFIER_NATIVE_EMPTY and null both
     * give false, since null never equals either constant.
     */
    public static boolean isNativeCard(String identifier) {
        if (TextUtils.equals(identifier, IDENTIFIER_NATIVE_AD)) {
            return true;
        }
        if (TextUtils.equals(identifier, IDENTIFIER_NATIVE_APP)) {
            return true;
        }
        return false;
    }

    public static Builder builder() {
        builder = new Builder();
        return builder;
    }

    public static void refresh(String empId, String accessToken, String uid, String password) {
        // empId is kept on the Builder, not in MapSDK, so a later builder() call discards it.
        builder.empId = empId;
        MapSDK.setAccessToken(accessToken);
        MapSDK.setUid(uid);
        MapSDK.setPassword(password);
    }

    public static void refreshUid(String uid) {
        MapSDK.setUid(uid);
    }

    public static void refreshAppVersion(VersionInfo versionInfo) {
        // A null argument is ignored and the previous version stays in place.
        if (versionInfo != null) {
            MamSdk.versionInfo = versionInfo;
        }
    }

    public static VersionInfo appVersion() {
        return versionInfo;
    }

    public static MapRestClient restClient() {
        // Uses the context held by the current Builder, so it depends on builder() having been
        // called and context() set.
        return MapSDK.provideMapRestClient(builder.context);
    }

    public static SysRestClient sysClient() {
        return MapSDK.provideSysRestClient(builder.context);
    }

    public static void clearAuth() {
        MapSDK.clearAuth();
    }

    public static void clearAccessToken() {
        // Clears only the token, while clearAuth leaves all clearing to MapSDK.
        MapSDK.setAccessToken(null);
    }

    public static long accessTokenUpdateTime() {
        return MapSDK.getAccessTokenUpdateTime();
    }

    public static boolean useFileDownloader() {
        // True unless the Builder turned it off, since the Builder field defaults to true.
        return getBuilder().useFileDownloader;
    }


    @Deprecated
    public static BaseDownloadTask getUpdateAppTask(String url, String path, String fileName) {
        return MapSDK.getUpdateAppTask(url, path, fileName);
    }

    public static void startUpdateAppTask(String url, String path, String fileName) {
        // The FileDownloader path hands the download to a MapSDK task. The other path downloads
        // through MamBundleHelper into URL.CACHE_PATH under fileName.
        if (MamSdk.useFileDownloader()) {
            MapSDK.getUpdateAppTask(encodeUrl(url), path, fileName).start();
        } else {
            String filePath = URL.CACHE_PATH + File.separator + fileName;
            MamBundleHelper.Companion.builder()
                    .url(encodeUrl(url))
                    .filePath(filePath)
                    .printLog(isDebug())
                    .scheduler(Schedulers.newThread())
                    .listener(new MamBundleHelper.Companion.DownloadListener() {

                        @Override
                        public void start() {
                            // Progress -1 marks the start, before any real progress value arrives.
                            EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(-1, filePath, ""));
                        }

                        @Override
                        public void progress(int progress, @Nullable String progressFilePath, @Nullable String xmd5) {
                            EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(progress, progressFilePath, xmd5));
                        }

                        @Override
                        public void completed(@Nullable String completedFilePath, @Nullable String xmd5) {
                            // Integer.MAX_VALUE marks completion, so subscribers can tell it apart
                            // from -1 and from the progress values.
                            EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(Integer.MAX_VALUE, completedFilePath, xmd5));
                        }

                        @Override
                        public void error(@NotNull Throwable e) {
                            // Failures use the throwable constructor of the same event type, so
                            // one subscriber sees start, progress, completion and error.
                            EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(e));
                        }
                    })
                    .newTask();
        }
    }

    public static OkHttpClient.Builder httpBuilder(Context context) {
        return MapSDK.getMamHttpBuilder(context);
    }

    public static String mamApi() {
        return MapSDK.getBaseUrl();
    }

    public static Builder getBuilder() {
        return builder;
    }

    public static Observable<Result> addFeedback(String content, final List<String> paths) {
        return MapSDK.addFeedback(content, paths);
    }

    public static String empId() {
        return builder.empId;
    }

    //暂停任务下载
    public static void pauseDownloadTask() {
        MapSDK.pauseDownloadTask();
    }

    //是否存在下载app update的task
    public static boolean hasDownloadTask() {
        return MapSDK.hasDownloadTask();
    }

    //清空下载任务
    public static void clearDownloadTask() {
        MapSDK.clearDownloadTask();
    }

    //恢复下载任务
    public static void resumeDownloadTask() {
        MapSDK.resumeDownloadTask();
    }

    public static boolean isDebug() {
        return getBuilder().isDebug;
    }

    /**
     * Settings stay local until init copies them into MapSDK; empId and useFileDownloader are
     * never passed on and are read only through MamSdk.
     */
    public static class Builder {
        private String defaultMamUrl;
        private Context context;
        private String baseAppKey;
        private boolean isDebug;
        private String baseWs;
        private boolean autoUpdateAll;
        private String empId;
        /**
         * Passed to MapSDK as its withCardInfo flag during init.
         */
        private boolean withCardInfo;//需要Card信息
        private boolean useFileDownloader = true;

        public Builder() {
        }

        public Builder autoUpdateAll(boolean autoUpdateAll) {
            this.autoUpdateAll = autoUpdateAll;
            return this;
        }

        public Builder defaultMamUrl(String defaultMamUrl) {
            this.defaultMamUrl = defaultMamUrl;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder appKey(String baseAppKey) {
            this.baseAppKey = baseAppKey;
            return this;
        }

        public Builder isDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder mamApi(String baseWs) {
            this.baseWs = baseWs;
            return this;
        }

        public Builder withCardInfo(boolean withCardInfo) {
            this.withCardInfo = withCardInfo;
            return this;
        }

        public Builder useFileDownloader(boolean useFileDownloader) {
            this.useFileDownloader = useFileDownloader;
            return this;
        }

        /**
         * Auto-update and default URL are set before attach and init; the value given to mamApi is
         * what init receives.
         */
        public void init() {
            MapSDK.setAuto_update_all(autoUpdateAll);
            MapSDK.setDefault_mam_url(defaultMamUrl);
            MapSDK.attach(context, baseAppKey, isDebug);
            MapSDK.init(baseWs);
            MapSDK.withCardInfo = withCardInfo;
        }
    }

    public static String encodeUrl(String downloadUrl) {
        try {
            Uri uri = Uri.parse(downloadUrl);
            Set<String> params = uri.getQueryParameterNames();
            StringBuilder url = new StringBuilder();
            url.append(uri.getScheme())
                    .append("://")
                    .append(uri.getHost())
                    .append(TextUtils.isEmpty(uri.getEncodedPath()) ? "" : uri.getEncodedPath());

            // Query names come from a Set, so a repeated name is written once, with the first
            // value from getQueryParameter.
            if (params != null && !params.isEmpty()) {
                url.append("?");
                Iterator<String> i = params.iterator();
                while (i.hasNext()) {
                    String param = i.next();
                    url.append(URLEncoder.encode(param, "UTF-8"))
                            .append("=")
                            .append(URLEncoder.encode(uri.getQueryParameter(param), "UTF-8"));
                    if (i.hasNext()) {
                        url.append("&");
                    }
                }

            }
            // Only reached when every step succeeded; the reassigned value is what gets returned.
            downloadUrl = URL.getDownloadUrl(url.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadUrl;
    }
}
