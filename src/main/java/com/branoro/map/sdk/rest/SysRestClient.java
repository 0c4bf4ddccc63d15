package com.branoro.map.sdk.rest;

import com.drarezo.http.result.Result;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.branoro.map.sdk.rest.result.SplashAd;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The MAM server's services for the app as a whole: the user's feedback, the splash advert and a module's open tasks.
 */
public interface SysRestClient {
    @Multipart
    @POST("feedback/add")
    Observable<Result> addFeedback(@Part("content") RequestBody content, @Part List<MultipartBody.Part> files);

    @GET("ad/splash")
    Observable<Result<SplashAd>> splashAd();

    @GET("widget/taskCount")
    Observable<Result<String>> taskCount(@Query("identifier") String identifier);
}
