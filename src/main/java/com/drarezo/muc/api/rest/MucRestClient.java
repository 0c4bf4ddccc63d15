/*
 * Declares the Retrofit endpoints of the account service; MucCoreImpl builds the client against
 * the host from MucOption. The form-encoded calls take field maps that MucCoreImpl fills and
 * signs. emp/login and ext/login are offered as Call, so a login can execute synchronously inside
 * its own Observable.
 */
package com.drarezo.muc.api.rest;

import com.drarezo.http.result.Result;
import com.drarezo.muc.api.model.IdmInfo;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.model.UploadPhotoInfo;
import com.drarezo.muc.api.model.UserDetail;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface MucRestClient {
    @FormUrlEncoded
    @POST("emp/login")
    Observable<Result<LoginInfo>> login(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("emp/login")
    Call<Result<LoginInfo>> loginCall(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("ext/login")
    Call<Result<LoginInfo>> extLoginCall(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("emp/updateSignature")
    Observable<Result<String>> updateSignature(@FieldMap Map<String, String> map);

    @GET("emp/get")
    Observable<Result<UserDetail>> userInfo();

    /**
     * The access token travels as its own multipart part, next to the photo part that MucCoreImpl
     * builds from the file.
     */
    @Multipart
    @POST("emp/uploadPhoto")
    Observable<Result<UploadPhotoInfo>> uploadPhoto(@Part("accessToken") RequestBody accessToken, @Part MultipartBody.Part photo);

    @FormUrlEncoded
    @POST("idm/getIDMSingleSignOnInfo")
    Observable<Result<IdmInfo>> getIDMSingleSignOnInfo(@FieldMap Map<String, String> map);
}
