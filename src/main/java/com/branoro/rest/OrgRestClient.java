/*
 * A Retrofit interface whose calls each return an RxJava Observable of the server's Result
 * wrapper, so a request is sent only when something subscribes. Person lookups take a header map,
 * normally from OrgRequestHeaderBuilder.build(), which selects the min or max field set. The other
 * calls take only query or form parameters. Contact changes are form-encoded POSTs whose Result
 * carries an untyped body.
 */
package com.branoro.rest;

import com.branoro.model.EmpExtInfo;
import com.branoro.model.OrganizationUser;
import com.branoro.model.VCardExtInfo;
import com.drarezo.http.result.Result;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The organisation server's REST interface: people, their cards, the signed-in user's access
 * rights and contacts (the people they follow).
 */
public interface OrgRestClient {
    /**
     * Looks a person up by uid within an app key and a department; the header map decides how much
     * of the card comes back.
     */
    @GET("user/get")
    Observable<Result<OrganizationUser>> getUser(@HeaderMap Map<String, String> headers, @Query("uid") String uid,
                                                 @Query("appkey") String appkey, @Query("deptId") String deptId);

    /**
     * The same lookup as getUser, keyed by employee id instead of uid.
     */
    @GET("user/getByEmpId")
    Observable<Result<OrganizationUser>> getUserByEmpId(@HeaderMap Map<String, String> headers, @Query("empId") String empId,
                                                        @Query("appkey") String appkey, @Query("deptId") String deptId);

    /**
     * uids: the people's uids, comma-separated.
     */
    @GET("user/list")
    Observable<Result<List<OrganizationUser>>> getUsers(@HeaderMap Map<String, String> headers, @Query("uids") String uids);

    /**
     * Takes no parameters and returns the rights as raw JSON objects, which the caller must read
     * field by field.
     */
    @GET("user/access")
    Observable<Result<List<JsonObject>>> getUserAccessList();

    @GET("user/extInfo")
    Observable<Result<EmpExtInfo>> getPersonalExtInfoObservable(@Query("appkey") String appkey, @Query("uid") String uid);

    /**
     * Answers what the user may see of one person's card and how long that answer may be cached;
     * the locale is sent along with the employee id.
     */
    @GET("user/detailAccess")
    Observable<Result<VCardExtInfo>> checkUserDetailAccess(@Query("locale") String locale, @Query("empId") String empId);

    /**
     * The contacts of the user named by appKey and uid.
     */
    @GET("contact/list")
    Observable<Result<List<OrganizationUser>>> getContacts(@Query("appkey") String appKey, @Query("uid") String uid);

    /**
     * Adds the person named by contactUid and contactAppkey to the user's contacts, with a remark;
     * all fields go in the form body.
     */
    @FormUrlEncoded
    @POST("contact/add")
    Observable<Result<Object>> addContact(@Field("appkey") String appKey, @Field("uid") String uid, @Field("contactUid") String contactUid,
                                          @Field("contactAppkey") String contactAppkey, @Field("remark") String remark);

    /**
     * Undoes addContact for the same pair of contact uid and contact app key.
     */
    @FormUrlEncoded
    @POST("contact/remove")
    Observable<Result<Object>> removeContact(@Field("appkey") String appKey, @Field("uid") String uid, @Field("contactUid") String contactUid,
                                             @Field("contactAppkey") String contactAppkey);
}
