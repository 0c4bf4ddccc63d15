/*
 * Keeps one process-wide instance, created by init, that posts form-encoded login and logout
 * reports to the given MOP base address, carrying the app key, employee id and device id. setup
 * supplies the fetcher those ids come from. Each report runs on an IO thread and only logs
 * failures, so callers get no result.
 */
package com.drarezo.mop.api;

import android.content.Context;

import com.drarezo.http.core.HttpClientFactory;
import com.drarezo.log.MLog;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The mobile operation platform's SDK: it tells the MOP server which employee signs in and out on
 * which device.
 */
public final class MopSdk {

    /**
     * Null until init, and each init replaces it with a new instance.
     */
    private static MopSdk instance;

    private final MopRestClient client;
    private final String appKey;
    private MopFetcher fetcher;

    interface MopRestClient {
        @FormUrlEncoded
        @POST("device/login")
        Observable<ResponseBody> login(@Field("appKey") String appKey, @Field("empId") String empId, @Field("deviceId") String deviceId);

        @FormUrlEncoded
        @POST("device/logout")
        Observable<ResponseBody> logout(@Field("appKey") String appKey, @Field("empId") String empId, @Field("deviceId") String deviceId);
    }

    private MopSdk(String mopApi, String appKey) {
        this.client = new HttpClientFactory.Builder().url(mopApi).build(MopRestClient.class);
        this.appKey = appKey;
    }

    public static void init(Context context, String mopApi, String appKey) {
        instance = new MopSdk(mopApi, appKey);
    }

    public static MopSdk getInstance() {
        return instance;
    }

    /**
     * Must run before onLogin, which reads the fetcher without a null check.
     */
    public void setup(MopFetcher fetcher) {
        this.fetcher = fetcher;
    }

    public void onLogin() {
        report(client.login(appKey, fetcher.fetchEmpId(), fetcher.fetchDeviceId()));
    }

    /**
     * Does nothing before a fetcher was set up, as no one has logged in on this device then.
     */
    public void onLogout() {
        if (fetcher != null) {
            report(client.logout(appKey, fetcher.fetchEmpId(), fetcher.fetchDeviceId()));
        }
    }

    private static void report(Observable<ResponseBody> call) {
        // The response body is closed unread and errors go to MLog.e. The subscription is not
        // kept, so a report cannot be cancelled.
        call.subscribeOn(Schedulers.io()).subscribe(ResponseBody::close, MLog::e);
    }
}
