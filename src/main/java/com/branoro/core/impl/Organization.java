/*
 * Fetches people from the organisation server and caches each one in the local database. A single
 * lazily created instance holds the application context and a REST client that is rebuilt whenever
 * OrgSDK's server address changes. Lookups are deferred, so the cache check and the request happen
 * on subscription. Every person a request returns is written through the DAO before it is emitted.
 * reset reloads contacts after a login, and redirect closes the local store before another user
 * signs in.
 */
package com.branoro.core.impl;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.OrgSDK;
import com.branoro.bean.ContactBean;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.OrgRestClient;
import com.drarezo.http.core.HttpClientFactory;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McFunction;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.OkHttpClient;

/**
 * The organisation: its people from the organisation server ({@link OrgSDK#getOrgServerUrl()}),
 * each one fetched kept in the local store.
 */
public class Organization {
    private static Organization instance;

    private final Context context;
    private OrgRestClient orgClient;
    private String orgClientUrl;

    private Organization(Context context) {
        // The application context is kept, so the singleton holds no screen alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized Organization getInstance(Context context) {
        if (instance == null) {
            instance = new Organization(context);
        }
        return instance;
    }

    /**
     * The client of the server OrgSDK names now, with the signed-in user's token.
     */
    public synchronized OrgRestClient getOrgClient() {
        String url = OrgSDK.getOrgServerUrl();
        // The client is rebuilt when the address differs from the one the cached client was made
        // for, such as after the server setting changes.
        if (orgClient == null || !url.equals(orgClientUrl)) {
            orgClient = new HttpClientFactory.Builder().url(url)
                    .okHttpClientBuilder(new OkHttpClient.Builder().addInterceptor(new MucRestInterceptor()))
                    .build(OrgRestClient.class);
            // The address is remembered so the next call can reuse this client.
            orgClientUrl = url;
        }
        return orgClient;
    }

    /**
     * After a login: the signed-in user's contacts are loaded afresh.
     */
    public void reset() {
        // The identity is read on the calling thread, before the load moves to the io scheduler.
        String appKey = MucSdk.appKey();
        String uid = MucSdk.uid();
        ContactBean contacts = ContactBean.getInstance(context);
        Observable.fromCallable(() -> {
            contacts.load(appKey, uid);
            // Errors of the load are only logged, and the success value is discarded.
            return true;
        }).subscribeOn(Schedulers.io()).subscribe(loaded -> {
        }, MLog::e);
    }

    /**
     * Before another login: the local store is closed, to be opened again by the next user.
     */
    public void redirect() {
        OrgDaoFactory.close();
    }

    public Observable<OrganizationUser> getUser(OrgRequestHeaderBuilder header, String uid, String appkey) {
        return getUser(header, uid, appkey, null);
    }

    /**
     * With {@link OrgRequestHeaderBuilder#min()} a person kept locally is answered at once.
     */
    public Observable<OrganizationUser> getUser(OrgRequestHeaderBuilder header, String uid, String appkey, String deptId) {
        return Observable.defer(() -> {
            // On a cache miss, or when min is not set, the server is asked and its answer is
            // stored.
            OrganizationUser user = header.isMin() ? dao().searchUserByUid(uid, appkey) : null;
            return user != null ? Observable.just(user) : stored(getOrgClient().getUser(header.build(), uid, appkey, deptId));
        });
    }

    /**
     * The person with the employee id empId.
     */
    public Observable<OrganizationUser> getUserByEmpId(OrgRequestHeaderBuilder header, String empId, String appkey, String deptId) {
        return Observable.defer(() -> stored(getOrgClient().getUserByEmpId(header.build(), empId, appkey, deptId)));
    }

    public Observable<List<OrganizationUser>> getUsers(OrgRequestHeaderBuilder header, String... uids) {
        // All uids go in one request, joined with commas, so "u1" and "u2" become "u1,u2".
        return Observable.defer(() -> getOrgClient().getUsers(header.build(), TextUtils.join(",", uids)))
                .concatMap(new McFunction<>(context))
                .map(result -> {
                    for (OrganizationUser user : result.getData()) {
                        // Each returned person is saved before the list is emitted.
                        dao().createOrUpdate(user);
                    }
                    return result.getData();
                });
    }

    private Observable<OrganizationUser> stored(Observable<Result<OrganizationUser>> request) {
        // Each response passes through McFunction before its data is stored and emitted.
        return request.concatMap(new McFunction<>(context)).map(result -> {
            dao().createOrUpdate(result.getData());
            return result.getData();
        });
    }

    private OrganizationUserDao dao() {
        // The DAO is looked up on each use rather than held in a field.
        return OrgDaoFactory.getUserDao(context);
    }
}
