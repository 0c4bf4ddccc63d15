package com.branoro.map.sdk.rest;

import com.drarezo.http.result.Result;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.branoro.map.sdk.rest.result.GetWidgets;
import com.branoro.map.sdk.rest.result.PwdLogin;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The MAM (app store) server. Requests carry the user's access token, uid and the app key as
 * headers (see MapSDK); the catalogue without token names the app itself.
 */
public interface MapRestClient {
    @GET("widget/list")
    Observable<Result<GetWidgets>> getWidgets();

    @GET("widget/list")
    Observable<Result<GetWidgets>> getWidgetsV5(@Query("withCard") boolean withCard);

    @GET("widget/free")
    Observable<Result<GetWidgets>> getWidgets(@Query("platform") int platform, @Query("appKey") String appKey, @Query("appVersion") String appVersion);

    /** A module, or no data when the server no longer lists it. */
    @GET("widget/detail")
    Observable<Result<ModuleInfo>> getWidgetDetail(@Query("identifier") String identifier);

    @POST("favorite/add")
    Observable<Result> addFavorite(@Body String[] identifiers);

    @POST("favorite/remove")
    Observable<Result> removeFavorite(@Body String[] identifiers);

    /** The favourites in this order. */
    @POST("favorite/sort")
    Observable<Result> sort(@Body String[] identifiers);

    /** Signed parameters (see MapSDK.sign). */
    @FormUrlEncoded
    @POST("user/login")
    Observable<Result<PwdLogin>> pwdLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/autoLogin")
    Observable<Result<PwdLogin>> autoLogin(@FieldMap Map<String, String> params);

    /** The app's latest release. */
    @GET("app/checkUpdate")
    Observable<Result<CheckUpdate>> checkUpdate();

    /** The commands (e.g. "erase" the app's data) waiting for this device; each is given once. */
    @GET("device/waitingExecute")
    Observable<Result<Object>> waitingExecute(@Query("deviceId") String deviceId, @Query("appKey") String appKey);
}
