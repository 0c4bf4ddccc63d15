package com.branoro.map.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.drarezo.filedownloader.MideaFileDownloadListener;
import com.drarezo.filedownloader.MideaFileDownloader;
import com.drarezo.http.core.HttpClientFactory;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.muc.core.MucSign;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.rest.MapRestClient;
import com.branoro.map.sdk.rest.SysRestClient;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * The app-store (MAM) SDK's settings and session: the server's address and the app's key, the
 * signed-in user's access token, uid and password, the secret key for automatic logins (kept
 * across restarts), the REST clients, and the download of the app's own update.
 */
public class MapSDK {
    /** The catalogue is fetched with the modules' cards. */
    public static boolean withCardInfo;

    private static final String PREFERENCES = "map_sdk";
    private static final String SECRET_KEY = "secret_key";

    private static Context context;
    private static String baseAppKey;
    private static boolean debug;
    private static String baseUrl;
    private static String default_mam_url;
    private static boolean auto_update_all;
    private static volatile String accessToken;
    private static long accessTokenUpdateTime;
    private static volatile String uid;
    private static String password;
    private static MapUserInfo currentUser;
    private static String rolesTag;
    private static long lastUpdateTime;
    private static MapRestClient mapRestClient;
    private static SysRestClient sysRestClient;
    private static BaseDownloadTask updateTask;

    private MapSDK() {
    }

    public static void attach(Context context, String appKey, boolean debug) {
        MapSDK.context = context.getApplicationContext();
        MapSDK.baseAppKey = appKey;
        MapSDK.debug = debug;
    }

    /**
     * The MAM server's address, ending in "/".
     */
    public static void init(String baseWs) {
        baseUrl = baseWs;
        mapRestClient = null;
        sysRestClient = null;
    }

    public static Context getContext() {
        return context;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getBaseAppKey() {
        return baseAppKey;
    }

    public static boolean isAuto_update_all() {
        return auto_update_all;
    }

    public static void setAuto_update_all(boolean autoUpdateAll) {
        auto_update_all = autoUpdateAll;
    }

    /**
     * The address the app reaches the MAM server at, also for the files the server hands out.
     */
    public static String getDefault_mam_url() {
        return default_mam_url;
    }

    public static void setDefault_mam_url(String url) {
        default_mam_url = url;
    }

    public static void setAccessToken(String token) {
        accessToken = token;
        accessTokenUpdateTime = System.currentTimeMillis();
    }

    public static long getAccessTokenUpdateTime() {
        return accessTokenUpdateTime;
    }

    public static void setUid(String uid) {
        MapSDK.uid = uid;
    }

    public static void setPassword(String password) {
        MapSDK.password = password;
    }

    public static void setCurrentUser(MapUserInfo user) {
        currentUser = user;
    }

    public static void setRolesTag(String roles) {
        rolesTag = roles;
    }

    public static void setLastUpdateTime(long time) {
        lastUpdateTime = time;
    }

    private static SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getSecretKey() {
        return preferences().getString(SECRET_KEY, null);
    }

    public static void setSecretKey(String secretKey) {
        preferences().edit().putString(SECRET_KEY, secretKey).apply();
    }

    /**
     * Forgets the signed-in user: token, uid, password, secret key, user and roles.
     */
    public static void clearAuth() {
        setAccessToken(null);
        uid = null;
        password = null;
        currentUser = null;
        rolesTag = null;
        preferences().edit().remove(SECRET_KEY).apply();
    }

    /**
     * The signature of a request, made as the login server's ({@link MucSign#sign}).
     */
    public static String sign(Map<String, String> params) {
        return MucSign.sign(params);
    }

    /**
     * HTTP for the MAM server: each request names the app ("appKey") and carries the user's
     * "accessToken" and "uid" once they are known.
     */
    public static OkHttpClient.Builder getMamHttpBuilder(Context context) {
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            String[][] headers = {{"appKey", baseAppKey}, {"accessToken", accessToken}, {"uid", uid}};
            for (String[] header : headers) {
                if (!TextUtils.isEmpty(header[1])) {
                    request.header(header[0], header[1]);
                }
            }
            Response response = chain.proceed(request.build());
            if (debug) {
                MLog.d("MAM " + response.request().url() + " -> " + response.code());
            }
            return response;
        });
    }

    public static synchronized MapRestClient provideMapRestClient(Context context) {
        if (mapRestClient == null) {
            mapRestClient = new HttpClientFactory.Builder().okHttpClientBuilder(getMamHttpBuilder(context)).url(baseUrl).build(MapRestClient.class);
        }
        return mapRestClient;
    }

    public static synchronized SysRestClient provideSysRestClient(Context context) {
        if (sysRestClient == null) {
            sysRestClient = new HttpClientFactory.Builder().okHttpClientBuilder(getMamHttpBuilder(context)).url(baseUrl).build(SysRestClient.class);
        }
        return sysRestClient;
    }

    /**
     * Sends the user's feedback with the files at the given paths.
     */
    public static Observable<Result> addFeedback(String content, List<String> paths) {
        List<MultipartBody.Part> files = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                File file = new File(path);
                files.add(MultipartBody.Part.createFormData("files", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file)));
            }
        }
        return provideSysRestClient(context).addFeedback(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), content), files);
    }

    /**
     * The download of the app's update into path/fileName, not started yet. Its progress is
     * posted as {@link MdEvent.RefreshAppUpdateProgressEvent}s with the server's X-Md5 of the file.
     */
    public static BaseDownloadTask getUpdateAppTask(String url, String path, String fileName) {
        final String filePath = path + File.separator + fileName;
        updateTask = FileDownloader.getImpl().create(url).setPath(filePath).setListener(new MideaFileDownloadListener() {
            @Override
            protected void started(BaseDownloadTask task) {
                EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(-1, filePath, ""));
            }

            @Override
            protected void progress(BaseDownloadTask task, int progress) {
                EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(progress, filePath, getXMd5()));
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                String xMd5 = getXMd5();
                super.completed(task);
                EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(Integer.MAX_VALUE, filePath, xMd5));
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(e));
            }
        });
        return updateTask;
    }

    /**
     * The app's update or a module is downloading, or downloads are paused.
     */
    public static boolean hasDownloadTask() {
        MideaFileDownloader downloader = MideaFileDownloader.getInstance();
        return (updateTask != null && updateTask.isRunning()) || downloader.hasRunningQueueTask() || downloader.hasPauseTask();
    }

    /**
     * Pauses the app's update and the module downloads; the screens showing them are told.
     */
    public static void pauseDownloadTask() {
        if (updateTask != null) {
            updateTask.pause();
        }
        MideaFileDownloader.getInstance().pauseQueue();
        EventBus.getDefault().post(new DownloadInterruption());
    }

    public static void resumeDownloadTask() {
        if (updateTask != null && updateTask.getStatus() == FileDownloadStatus.paused) {
            updateTask.reuse();
            updateTask.start();
        }
        MideaFileDownloader.getInstance().resumePauseTasks();
    }

    public static void clearDownloadTask() {
        if (updateTask != null) {
            updateTask.pause();
            updateTask = null;
        }
        MideaFileDownloader.getInstance().shutdownQueue();
    }
}
