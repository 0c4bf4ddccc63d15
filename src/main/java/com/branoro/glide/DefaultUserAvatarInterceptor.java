/*
 * Loads a single user's avatar, or the user's data as JSON when the uri has data=true. The user is
 * resolved from the empid or uid query parameter through Organization. The photo URL is then
 * downloaded and stored in the shared disk cache under the uid, the same file name the group
 * composer reads. On failure, fetchErrorStream draws a text placeholder instead and, unless
 * cache=false, stores it under "_" plus the id.
 */
package com.branoro.glide;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.model.GlideUrl;
import com.google.gson.Gson;
import com.drarezo.util.SizeUtils;
import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.wrap.R;

import io.reactivex.Observable;

import java.io.InputStream;
import java.util.concurrent.Future;

import org.apache.commons.io.IOUtils;

public class DefaultUserAvatarInterceptor implements AvatarInterceptor<OrganizationUser> {
    /**
     * Holds the running photo download so that onCancel and cleanup can reach it; it stays null in
     * data mode.
     */
    protected OkHttpStreamFetcher okHttpStreamFetcher;

    @NonNull
    @Override
    public Future<OrganizationUser> fetchDataSource(@NonNull final Context context, @NonNull Uri uri) {
        String empId = uri.getQueryParameter("empid");
        String uid = uri.getQueryParameter("uid");
        String appkey = uri.getQueryParameter("appkey");
        String deptId = uri.getQueryParameter("deptid");

        Observable<OrganizationUser> userObservable;
        // empid wins when both ids are given; appkey and deptid are passed through as they are and
        // may be null.
        if (!TextUtils.isEmpty(empId)) {
            userObservable = Organization.getInstance(context).getUserByEmpId(OrgRequestHeaderBuilder.min(), empId, appkey, deptId);
        } else if (!TextUtils.isEmpty(uid)) {
            userObservable = Organization.getInstance(context).getUser(OrgRequestHeaderBuilder.min(), uid, appkey, deptId);
        } else {
            throw new IllegalArgumentException("data source can not be null");
        }

        // The caller gets the lookup result or its error through the returned Future.
        return userObservable.toFuture();
    }

    @Override
    public void onDataFetchFailed(@NonNull Context context, @NonNull Uri uri, @NonNull Throwable e) {
        // In data mode a failed lookup is turned into an exception; in image mode the method
        // returns quietly.
        boolean isData = uri.getBooleanQueryParameter("data", false);

        if (isData) {
            throw new IllegalArgumentException("Fail to get user from organization");
        }
    }

    @NonNull
    @Override
    public InputStream fetchDataStream(@NonNull Priority priority, @NonNull Context context, @NonNull Uri uri, @NonNull OrganizationUser user) throws Throwable {
        boolean isData = uri.getBooleanQueryParameter("data", false);

        if (isData) {
            // Serializes the whole user with Gson; commons-io toInputStream without a charset
            // encodes with the platform default.
            return IOUtils.toInputStream(new Gson().toJson(user));
        } else {
            if (TextUtils.isEmpty(user.getPhoto())) {
                throw new IllegalArgumentException("User photo can not be null");
            }

            // The field is set before loadData so a concurrent onCancel can abort the download.
            okHttpStreamFetcher = new OkHttpStreamFetcher(OkHttpUrlLoader.Factory.getInternalClient(), new GlideUrl(user.getPhoto()));
            // The download is copied to a cache file named by uid and reread from disk when the
            // write succeeds; otherwise the network stream itself is returned.
            return FileCacheUtils.writeToDisk(context, okHttpStreamFetcher.loadData(priority), user.getUid());
        }
    }

    @NonNull
    @Override
    public InputStream fetchErrorStream(@NonNull Priority priority, @NonNull Context context, @NonNull Uri uri, @Nullable OrganizationUser data, @NonNull Throwable throwable) throws Throwable {
        //如果取不到
        int size = SizeUtils.dp2px(context, FileCacheUtils.SIZE);
        int color = ContextCompat.getColor(context, R.color.background_color_avatar);
        String userColorStr = uri.getQueryParameter("user_color");
        try {
            if (!TextUtils.isEmpty(userColorStr)) {
                // user_color must be a decimal ARGB int; an unparsable value keeps the resource
                // colour.
                color = Integer.valueOf(userColorStr);
            }
        } catch (Exception ignored) {
        }
        // Built from the query uid (else the empid), appkey and deptid, so it does not depend on a
        // loaded user.
        String uid = TextUtils.isEmpty(uri.getQueryParameter("uid")) ? uri.getQueryParameter("empid") : uri.getQueryParameter("uid");
        InputStream inputStream = FileCacheUtils.bitmapToStream(FileCacheUtils.getTextBitmap(context, uid, uri.getQueryParameter("appkey"), uri.getQueryParameter("deptid"), size, color));
        // cache defaults to true; the "_" prefix keeps placeholders apart from real photos, and
        // getIdFile and deleteCacheFile check both names.
        if (uri.getBooleanQueryParameter("cache", true)) {
            return FileCacheUtils.writeToDisk(context, inputStream, "_" + uid);
        } else {
            return inputStream;
        }
    }

    @Override
    public void onCancel() {
        if (okHttpStreamFetcher != null) {
            okHttpStreamFetcher.cancel();
        }
    }

    @Override
    public void cleanup() {
        if (okHttpStreamFetcher != null) {
            okHttpStreamFetcher.cleanup();
        }
    }

    @Override
    public void onDataFetchSuccess(@NonNull Context context, @NonNull Uri uri, @NonNull OrganizationUser data) {
    }

}
