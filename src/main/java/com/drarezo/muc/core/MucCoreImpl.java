/*
 * Implements the login SDK on top of a Retrofit client built on first use. Password, automatic and
 * authorization-code logins each build a key-sorted, signed parameter map and run one synchronous
 * HTTP call on the io scheduler. A successful result is validated and cached in loginInfo, and
 * every registered auth listener hears the start, the result or the error on MucOption's listener
 * scheduler. MucStore persists credentials, user details and single-sign-on info. updateIdmToken
 * refreshes the ticket at most once per seven hours, unless the previous attempt failed.
 */
package com.drarezo.muc.core;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.drarezo.http.core.HttpClientFactory;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.interceptor.McLanguageInterceptor;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McFunction;
import com.drarezo.http.rx.McObserver;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucCore;
import com.drarezo.muc.api.MucOption;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.callback.MucAuthListener;
import com.drarezo.muc.api.callback.MucLoginCallback;
import com.drarezo.muc.api.callback.MucUserInfoCallback;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;
import com.drarezo.muc.api.model.IdmInfo;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.model.UploadPhotoInfo;
import com.drarezo.muc.api.model.UserDetail;
import com.drarezo.muc.api.rest.MucRestClient;
import com.drarezo.util.AlgorithmUtils;
import com.drarezo.util.DeviceUtils;
import com.branoro.common.sdk.util.URL;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Response;

public class MucCoreImpl implements MucCore {
    private Context context;
    private MucOption mucOption;
    private MucRestClient mucRestClient;
    /**
     * Set only by a login that passes validation, loaded lazily from MucStore by getLoginInfo, and
     * cleared by logout.
     */
    private LoginInfo loginInfo;
    /**
     * 0 means the next refresh is not throttled.
     */
    private long idmUpdateTime = 0;//更新idmToken时间戳
    /**
     * 7 × 3600 × 1000 = 25,200,000 ms: a refresh started at time T blocks calls until T +
     * 25,200,000 ms.
     */
    private static final long IDM_TOKEN_TIMEOUT = 7 * 3600L * 1000L;//小于8小时
    
    public MucCoreImpl(Context context, MucOption mucOption) {
        this.context = context;
        this.mucOption = mucOption;
    }

    @Override
    public Observable<Result<LoginInfo>> autoLogin() {
        return login(packAutoParams());
    }

    @Override
    public Observable<Result<LoginInfo>> extLogin(String authorizationCode) {
        // Uses ext/login; on success stores the returned uid as last account and the token
        // password as stored password, which canLogin, automatic logins and updateIdmToken then
        // read. handleLoginInfoResult has already rejected successful results lacking data or user
        // info.
        return login(packExtLoginParams(authorizationCode), true).doOnNext(loginInfoResult -> {
            if (loginInfoResult.isSuccess()) {
                MucStore.storeLastAccount(loginInfoResult.getData().getUserInfo().getUid());
                MucStore.storePassword(loginInfoResult.getData().getTokenPwdInfo().getTokenPwd());
            }
        });
    }

    /**
     * Sends the file at path as part "file" under its own name, and the given token, not the
     * cached one, as part "accessToken"; both are typed multipart/form-data.
     */
    @Override
    public Observable<Result<UploadPhotoInfo>> uploadPhoto(String accessToken, String path) {
        File file = new File(path);
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        RequestBody accessTokenBody = RequestBody.create(MediaType.parse("multipart/form-data"), accessToken);
        return provideMucRestClient(context).uploadPhoto(accessTokenBody, body);
    }

    @Override
    public void autoLogin(MucLoginCallback mucLoginCallback) {
        login(packAutoParams(), mucLoginCallback);
    }

    @Override
    public Observable<Result<LoginInfo>> pwdLogin(String account, String password, String passwordType) {
        // Account and plain password are stored before the request, whatever its outcome; with
        // ignoreCase only the sent account is lower-cased, so "Alice" is sent as "alice" but
        // stored as "Alice".
        MucStore.storeLastAccount(account);
        MucStore.storePassword(password);
        /* Encrypt Password */
        return login(packLoginParams(mucOption.ignoreCase ? account.toLowerCase() : account, password, passwordType));
    }

    @Override
    public void pwdLogin(String account, String password, MucLoginCallback mucLoginCallback, String passwordType) {
        MucStore.storeLastAccount(account);
        MucStore.storePassword(password);
        /* Encrypt Password */
        login(packLoginParams(mucOption.ignoreCase ? account.toLowerCase() : account, password, passwordType), mucLoginCallback);
    }

    /**
     * Subscribes the login pipeline with an McObserver that passes the data or the error to the
     * callback, if one is given, and logs reported errors.
     */
    private void login(Map<String, String> params, MucLoginCallback mucLoginCallback) {
        McObserver<Result<LoginInfo>> loginInfoObserver = new McObserver<Result<LoginInfo>>(context) {
            @Override
            public void onSuccess(Result<LoginInfo> loginInfoResult) {
                if (mucLoginCallback != null) {
                    mucLoginCallback.success(loginInfoResult.getData());
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (mucLoginCallback != null) {
                    mucLoginCallback.error(e);
                }
            }

            @Override
            public void report(Context context, Throwable e) {
                MLog.e(e);

            }
        };
        login(params).subscribe(loginInfoObserver);
    }

    /**
     * Login API.
     */
    private Observable<Result<LoginInfo>> login(final Map<String, String> params) {
        return login(params, false);
    }

    /**
     * The HTTP call runs synchronously on the io scheduler. Listeners hear the start, with the
     * parameters, on subscription. doOnError sits after validation, so validation failures and
     * non-2xx responses reach onLoginFail. Each result that gets through is then reported as a
     * success or a failure before McFunction runs on it.
     */
    private Observable<Result<LoginInfo>> login(final Map<String, String> params, final boolean isExtLogin) {
        return Observable.<Result<LoginInfo>>create(emitter -> {
            Response<Result<LoginInfo>> response;
            if (isExtLogin) {
                response = provideMucRestClient(context).extLoginCall(params).execute();
            } else {
                response = provideMucRestClient(context).loginCall(params).execute();
            }
            // A non-2xx status becomes an HttpException; a 2xx response emits its body for
            // validation.
            if (response.isSuccessful()) {
                emitter.onNext(response.body());
            } else {
                emitter.onError(new HttpException(response));
            }
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> handlerListener(params, this::onLoginStart))
                .map(this::handleLoginInfoResult)
                .doOnError(throwable -> handlerListener(throwable, this::onLoginError))
                .map(loginInfoResult -> handlerListener(loginInfoResult, this::onLoginResult))
                .concatMap(new McFunction<>(context));
    }

    /**
     * Only successful results are checked: missing data, user info, empId or access token throws,
     * which turns the emission into an error. Only a result passing every check replaces
     * loginInfo; unsuccessful results pass through and leave it unchanged.
     */
    private Result<LoginInfo> handleLoginInfoResult(Result<LoginInfo> loginInfoResult) {
        if (loginInfoResult.isSuccess()) {
            if (loginInfoResult.getData() == null) {
                throw new RuntimeException("getUserInfo is null");
            }
            if (loginInfoResult.getData().getUserInfo() == null) {
                throw new RuntimeException("getUserInfo is null");
            }

            if (loginInfoResult.getData().getUserInfo().getEmpId() == null) {
                throw new RuntimeException("empId is null");
            }

            if (loginInfoResult.getData().getAccessToken() == null) {
                throw new RuntimeException("accessToken is null");
            }
            loginInfo = loginInfoResult.getData();
            MLog.i("muc result.isSuccess():" + loginInfoResult.isSuccess());
        }
        return loginInfoResult;
    }

    /**
     * Listener exceptions are caught here and in the two handlers below, so one failing listener
     * does not end the zip in handlerListener before the others are reached.
     */
    private MucAuthListener onLoginStart(Map<String, String> params, MucAuthListener mucAuthListener) {
        try {
            // False only for passwordType "0": automatic logins send "1" and authorization-code
            // logins send none, so both report true.
            mucAuthListener.onStartLogin(!TextUtils.equals(params.get("passwordType"), "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mucAuthListener;
    }

    private MucAuthListener onLoginError(Throwable throwable, MucAuthListener mucAuthListener) {
        try {
            mucAuthListener.onLoginFail(throwable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mucAuthListener;
    }

    private MucAuthListener onLoginResult(Result<LoginInfo> loginInfoResult, MucAuthListener mucAuthListener) {
        try {
            MLog.i("muc onLoginResult:" + loginInfoResult.isSuccess());
            if (loginInfoResult.isSuccess()) {
                mucAuthListener.onLoginSuccess(loginInfoResult.getData());
            } else {
                // A server-side failure becomes a McHttpException with the server code and
                // message, which is what regPwdInvalid compares with 61018.
                mucAuthListener.onLoginFail(new McHttpException(loginInfoResult.getCode(), loginInfoResult.getMsg()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mucAuthListener;
    }

    /**
     * Only the first call builds the client, so the context argument and mucOption's host and
     * interceptors matter only then. Option interceptors are added as application interceptors,
     * the two fixed ones as network interceptors.
     */
    private MucRestClient provideMucRestClient(Context context) {
        if (mucRestClient == null) {
            String serverHost = mucOption.host;

            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
            if (mucOption.interceptors != null)
                for (Interceptor interceptor : mucOption.interceptors) {
                    okHttpBuilder.addInterceptor(interceptor);
                }
            okHttpBuilder
                    .addNetworkInterceptor(new MucRestInterceptor())
                    .addNetworkInterceptor(new McLanguageInterceptor(context));

            mucRestClient = new HttpClientFactory.Builder()
                    .okHttpClientBuilder(okHttpBuilder)
                    .url(serverHost)
                    .build(MucRestClient.class);
        }
        return mucRestClient;
    }

    @Nullable
    @Override
    public LoginInfo getLoginInfo() {
        // When no login is cached in memory, returns MucStore's last login, including after logout
        // has cleared the field.
        if (loginInfo == null) {
            loginInfo = MucStore.lastLoginInfo();
        }
        return loginInfo;
    }

    @Override
    public String lastAccount() {
        return MucStore.lastAccount();
    }

    /**
     * Listeners are called synchronously on the calling thread, over a snapshot, before anything
     * is reset. Only the in-memory login, the stored single-sign-on info and the refresh timestamp
     * are cleared; the persisted login is not.
     */
    @Override
    public void logout() {
        // the listeners hear the logout while the login is still known (the MOP logout sends its
        // employee id)
        getLoginInfo();
        for (MucAuthListener mucAuthListener : MucSdk.getAuthListener()) {
            mucAuthListener.onLogout();
        }
        loginInfo = null;
        MucStore.storeIdmInfo("");
        idmUpdateTime = 0;//清除更新时间，下次登录可以立刻获取siamtgt

    }

    @Nullable
    @Override
    public UserDetail getUserInfo() {
        return MucStore.userInfo();
    }

    /**
     * Fetches emp/get on the io scheduler and delivers on the main thread. The data is stored only
     * when a callback is given, and a successful response without data throws inside onSuccess.
     */
    @Override
    public void getUserInfo(final MucUserInfoCallback mucUserInfoCallback) {
        McObserver<Result<UserDetail>> observer = new McObserver<Result<UserDetail>>(context) {
            @Override
            public void onSuccess(Result<UserDetail> userDetailResult) {
                if (userDetailResult.getData() == null) {
                    throw new IllegalStateException("userInfo is null");
                }
                if (mucUserInfoCallback != null) {
                    MucStore.storeUserInfo(userDetailResult.getData());
                    mucUserInfoCallback.success(userDetailResult.getData());
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (mucUserInfoCallback != null) {
                    mucUserInfoCallback.error(e);
                }
            }

            @Override
            public void report(Context context, Throwable throwable) {

            }
        };
        provideMucRestClient(context)
                .userInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Override
    public MucOption getOption() {
        return mucOption;
    }

    @Override
    public String lastPassword() {
        return MucStore.lastPassword();
    }

    @Override
    public Observable<Boolean> updateSignature(String signature) {
        Map<String, String> params = new HashMap<>(1);
        params.put("signature", signature);
        // Maps a server-side failure to false instead of an error.
        return provideMucRestClient(context).updateSignature(params).map(Result::isSuccess);
    }


    /**
     * Returns early unless canLogin holds and IDM_TOKEN_TIMEOUT has passed since the last started
     * refresh. The timestamp is set before the request, so calls made while it runs are skipped.
     * An unsuccessful result is thrown as McHttpException, so it reaches onFailed like any other
     * error.
     */
    @Override
    public void updateIdmToken() {
        //没有登录无法更新
        if (!MucSdk.canLogin())
            return;

        //距离上次获取时间是否超过阈值，没超过则不用更新
        long curTime = System.currentTimeMillis();
        if ((curTime - idmUpdateTime) < IDM_TOKEN_TIMEOUT)
            return;
        idmUpdateTime = curTime;

        provideMucRestClient(context)
                .getIDMSingleSignOnInfo(packIdmParams())
                .doOnNext(result -> {
                    if (!result.isSuccess()) {
                        throw new McHttpException(result.getCode(), result.getMsg());
                    }
                    IdmInfo info = result.getData();
                    // Stores and injects only a non-empty ticket; an empty one still counts as a
                    // refresh, and the timestamp stays set.
                    if (!TextUtils.isEmpty(info.getSiamtgt())) {
                        MucStore.storeIdmInfo(new Gson().toJson(info));
                        //调用H5 本地注入SiamToken代码
                        Class cls = Class.forName("com.drarezo.hybird.CookieExtBean");
                        // Calls the static setCookie(String, String) by reflection, with a null
                        // receiver, to set cookie SIAMTGT; a missing class or method fails the
                        // stream.
                        Method method = cls.getMethod("setCookie", String.class, String.class);
                        method.invoke(null, "SIAMTGT", info.getSiamtgt());
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new McObserver<Result<IdmInfo>>(context) {
                    @Override
                    public void report(Context context, Throwable e) {
                    }

                    @Override
                    public void onSuccess(Result<IdmInfo> idmInfoResult) throws Exception {
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // the next update asks again
                        idmUpdateTime = 0;
                    }
                });

    }

    @Override
    public String idmToken() {
        IdmInfo idmInfo = MucStore.lastIdmInfo();
        return idmInfo != null ? idmInfo.getSiamtgt() : "";
    }

    /**
     * Pairs t with each listener: just(t).repeat() supplies t without end, and zipWith stops when
     * the listener snapshot runs out. With three listeners the BiFunction runs three times. It is
     * scheduled on the option's listener scheduler, t is returned unchanged to the pipeline, and
     * an escaping exception is logged.
     */
    private <T> T handlerListener(T t, BiFunction<T, MucAuthListener, MucAuthListener> listenerBiFunction) {
        Observable.just(t)
                .repeat()
                .subscribeOn(MucSdk.getInstance().getOption().getListenerScheduler())
                .zipWith(MucSdk.getAuthListener(), listenerBiFunction)
                .doOnError(MLog::e)
                .subscribe();
        return t;
    }


    /**
     * The TreeMap keeps keys in natural order for MucSign; sign is computed before being put, so
     * it is not part of its own input.
     */
    private Map<String, String> packIdmParams() {
        Map<String, String> params;
        //TreeMap Sorted
        params = new TreeMap<>(String::compareTo);
        params.put("account", MucStore.lastAccount());
        params.put("password", MucStore.lastPassword());
        params.put("appKey", mucOption.appKey);
        params.put("sign", MucSign.sign(params));
        return params;
    }

    /* Auto login param packaging */
    private Map<String, String> packAutoParams() {
        // Sends the stored token password as is, with encrypt false and passwordType 1, and is
        // sorted and signed like the other builders.
        Map<String, String> params;
        //TreeMap Sorted
        params = new TreeMap<>(String::compareTo);
        params.put("account", MucStore.lastAccount());
        params.put("password", MucStore.lastTokenPwd());
        params.put("appName", appName());
        params.put("appKey", mucOption.appKey);
        params.put("appVersion", URL.APP_VERSION);
        params.put("platform", String.valueOf(2));
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("deviceId", DeviceUtils.getAndroidID(context));
        params.put("deviceName", Build.MODEL);
        params.put("passwordType", String.valueOf(1));
        params.put("encrypt", String.valueOf(false));
        params.put("createTokenPwd", String.valueOf(true));
        params.put("sign", MucSign.sign(params));
        return params;
    }

    /* Password Type. 0:PWD 1:W */
    private Map<String, String> packLoginParams(String account, String password, String passwordType) {
        Map<String, String> params;
        //TreeMap Sorted
        params = new TreeMap<>(String::compareTo);
        params.put("account", account);
        // DES-encrypted with appKey as the key, which matches encrypt true below.
        params.put("password", AlgorithmUtils.DES.encryptString(mucOption.appKey, password));
        params.put("appName", appName());
        params.put("appKey", mucOption.appKey);
        params.put("appVersion", URL.APP_VERSION);
        params.put("platform", String.valueOf(2));
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("deviceId", DeviceUtils.getAndroidID(context));
        params.put("deviceName", Build.MODEL);
        params.put("passwordType", passwordType);
        params.put("encrypt", String.valueOf(true));
        params.put("createTokenPwd", String.valueOf(true));
        params.put("sign", MucSign.sign(params));
        return params;
    }

    /* Ext login param packaging */
    private Map<String, String> packExtLoginParams(String authorizationCode) {
        // No account, password or passwordType is sent; the authorization code is the credential.
        Map<String, String> params;
        //TreeMap Sorted
        params = new TreeMap<>(String::compareTo);
        params.put("appKey", mucOption.appKey);
        params.put("appName", appName());
        params.put("appVersion", URL.APP_VERSION);
        params.put("createTokenPwd", String.valueOf(true));
        params.put("deviceId", DeviceUtils.getAndroidID(context));
        params.put("deviceName", Build.MODEL);
        params.put("encrypt", String.valueOf(true));
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("platform", String.valueOf(2));
        params.put("authorizationCode", authorizationCode);
        params.put("sign", MucSign.sign(params));
        return params;
    }

    private String appName() {
        String appName = DeviceUtils.getApplicationName(context);
        return TextUtils.isEmpty(appName) ? "unknown" : appName;
    }

    /**
     * Static, so only MucStore is cleared; an instance's cached loginInfo stays set.
     */
    public static void clearLoginInfo(){
        MucStore.clearLoginInfo();
    }

    /**
     * An instance reads this stored login only while its own loginInfo is null.
     */
    public static void storageLogin(LoginInfo loginInfo, String uid) {
        MucStore.storeLoginInfo(loginInfo);
        MucStore.storeLastAccount(uid);
    }
}
