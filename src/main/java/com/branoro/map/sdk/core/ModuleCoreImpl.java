/*
 * Implements the module core: signing the user in, loading the module catalogue into the local
 * database, downloading module packages, unpacking and installing them, and keeping favorites and
 * sort order in step with the server. init() must run first, because it creates the disposable
 * container, the unpack counter and the DAOs that every other method uses. Network calls run on
 * the io scheduler, and their observers or disposables go into one CompositeDisposable that
 * release() disposes. Each module moves through numeric states that are written through ModuleDao
 * and mirrored as RefreshModuleProgressEvent posts on the default EventBus. Pending sets 6, start
 * sets 5, completion sets 1, unpacking sets 2, a finished install sets 3, and a pause or error
 * sets 0.
 */
package com.branoro.map.sdk.core;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.j256.ormlite.misc.TransactionManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.drarezo.filedownloader.MideaFileDownloadListener;
import com.drarezo.filedownloader.MideaFileDownloader;
import com.drarezo.http.result.Result;
import com.drarezo.http.util.MamBundleHelper;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.mam.R;
import com.drarezo.muc.rx.Retry;
import com.drarezo.util.AlgorithmUtils;
import com.drarezo.util.DeviceUtils;
import com.drarezo.util.FileUtil;
import com.drarezo.util.SqlUtil;
import com.drarezo.util.ToastUtils;
import com.branoro.common.sdk.util.FileCopeTool;
import com.branoro.common.sdk.util.URL;
import com.branoro.common.sdk.util.ZipUtils;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.AfterGetWidgets;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.bean.ModuleCore;
import com.branoro.map.sdk.database.MamOpenHelper;
import com.branoro.map.sdk.database.dao.CategoryDao;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.database.dao.ModuleHistoryDao;
import com.branoro.map.sdk.database.dao.UserDao;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.GetWidgets;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.PwdLogin;
import com.branoro.map.sdk.util.SystemUtil;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLException;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;
import org.reactivestreams.Subscription;

public class ModuleCoreImpl implements ModuleCore {
    /**
     * Used for the DAO singletons, string resources, toasts, the device id and building the REST
     * client.
     */
    private Context context;
    private ModuleDao mModuleDao;
    private CategoryDao mCategoryDao;
    private ModuleHistoryDao mModuleHistoryDao;
    private CompositeDisposable mCompositeDisposable;
    /**
     * Counts running unpack and install flows so hasLongTimeTask() can report them. Each flow
     * increments it on subscribe and decrements it on cancel or terminate, with a floor of zero so
     * it never goes negative.
     */
    private AtomicInteger mZipCount;
    /**
     * Copied from MapSDK once in init(). It picks between every stored module and only the
     * auto-update ones in executeAutoDownload(), and a later change to the MapSDK flag is not seen
     * until init() runs again.
     */
    private boolean autoUpdateAll;

    /**
     * Stores the context only. No field other than context is set until init() is called.
     */
    public ModuleCoreImpl(Context context) {
        this.context = context;
    }

    @Override
    public void init() {
        // These objects are all rebuilt on each init(), so calling init() again after release()
        // makes the instance usable again.
        mCompositeDisposable = new CompositeDisposable();
        mZipCount = new AtomicInteger(0);
        mModuleDao = ModuleDao.getInstance(context);
        mCategoryDao = CategoryDao.getInstance(context);
        mModuleHistoryDao = ModuleHistoryDao.getInstance(context);
        autoUpdateAll = MapSDK.isAuto_update_all();
    }

    /**
     * Builds the listener that updateByFileDownloader attaches to each task. Every callback reads
     * the ModuleInfo back from the task tag, so it relies on the task having been created with
     * setTag(module). A task with any other tag fails the cast.
     */
    private MideaFileDownloadListener getModuleDownloadListener() {
        return new MideaFileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // A pending notification forwards to the shared pending handler, which marks the
                // module 6.
                ModuleInfo module = (ModuleInfo) task.getTag();
                moduleDownloadPending(module);
            }

            @Override
            protected void started(BaseDownloadTask task) {
                ModuleInfo module = (ModuleInfo) task.getTag();
                moduleDownloadStart(module);
            }

            @Override
            protected void progress(BaseDownloadTask task, int percent) {
                super.progress(task, percent);
                ModuleInfo module = (ModuleInfo) task.getTag();
                moduleDownloadProgress(module, percent);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                ModuleInfo module = (ModuleInfo) task.getTag();
                moduleDownloadPaused(module);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // Calls the superclass hook first, then hands over to the shared completion
                // handler, which records state 1 and starts install.
                super.completed(task);
                ModuleInfo module = (ModuleInfo) task.getTag();
                moduleDownloadCompleted(module);
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                // The error is logged before the state is reset, so the cause stays visible even
                // for hidden modules that get no toast.
                MLog.e(e);
                ModuleInfo module = (ModuleInfo) task.getTag();
                moduleDownloadError(module, task, e);
            }
        };
    }

    /**
     * Posts the progress value only. No state is written, so progress updates do not touch the
     * database.
     */
    private void moduleDownloadProgress(ModuleInfo module, int progress) {
        EventBus.getDefault().post(new RefreshModuleProgressEvent(module, progress));
    }

    /**
     * Posts state 6 on every pending notification but writes it to the database only when the
     * tagged object does not already report 6. This avoids a repeat write for a module that was
     * marked earlier.
     */
    private void moduleDownloadPending(ModuleInfo module) {
        MLog.i(module.getName() + " download pending");
        EventBus.getDefault().post(new RefreshModuleProgressEvent(6, module));
        if (module.getState() != 6) {
            mModuleDao.setState(module.getIdentifier(), 6);
        }
    }

    /**
     * Works out the package path for the new version and for the old version, using the native or
     * zip layout as the module requires.
     */
    private void moduleDownloadStart(ModuleInfo module) {
        MLog.i(module.getName() + " download started");
        String path;
        String oldPath;
        if (module.isNative()) {
            path = URL.getModuleNativePath(module.getIdentifier(), module.getVersion());
            oldPath = URL.getModuleNativePath(module.getIdentifier(), module.getOldVersion());
        } else {
            path = URL.getModuleZipPath(module.getIdentifier(), module.getVersion());
            oldPath = URL.getModuleZipPath(module.getIdentifier(), module.getOldVersion());
        }
        // When the paths differ, the older package is removed so only the current version's file
        // stays on disk. When version equals oldVersion, both paths match and nothing is deleted,
        // which keeps a partial file that may be resumed.
        if (!TextUtils.equals(path, oldPath)) {
            deleteFile(oldPath);
        }
        // Resets the displayed progress to 0 before any bytes arrive, then records state 5.
        EventBus.getDefault().post(new RefreshModuleProgressEvent(module, 0));
        mModuleDao.setState(module.getIdentifier(), 5);
    }

    /**
     * Writes state 0 before posting, so a listener that reads the database on this event already
     * sees the reset.
     */
    private void moduleDownloadPaused(ModuleInfo module) {
        MLog.i(module.getName() + " download paused");
        mModuleDao.setState(module.getIdentifier(), 0);
        EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module));
    }

    /**
     * Records 1 first and then installs right away. install() for an H5 module refuses only 2 or
     * 3, so the 1 written here lets unpacking go ahead.
     */
    private void moduleDownloadCompleted(ModuleInfo module) {
        MLog.i(module.getName() + " download completed");
        mModuleDao.setState(module.getIdentifier(), 1);
        install(module);
    }

    /**
     * Error path for FileDownloader tasks. It resets the module to 0 and posts that state to the
     * UI.
     */
    private void moduleDownloadError(ModuleInfo module, BaseDownloadTask task, Throwable e) {
        mModuleDao.setState(module.getIdentifier(), 0);
        EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module));
        // A timeout counts as either an SSLException whose message contains "time out" or a
        // SocketTimeoutException. Only those tasks are passed to addPauseTask of the shared
        // downloader, and other errors just end here.
        if ((e instanceof SSLException && e.getMessage().contains("time out")) || e instanceof SocketTimeoutException) {
            MideaFileDownloader.getInstance().addPauseTask(task);
        }
        // Hidden modules fail silently. Every other module gets a toast naming it.
        if (!module.isHidden()) {
            toast(context.getString(R.string.tips_module_download_failed, module.getName()));
        }
    }

    /**
     * Error path for the bundle-helper download, which has no task object. It does the same state
     * reset, event and toast as the task overload.
     */
    private void moduleDownloadError(ModuleInfo module, Throwable e) {
        mModuleDao.setState(module.getIdentifier(), 0);
        EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module));
        if ((e instanceof SSLException && e.getMessage().contains("time out")) || e instanceof SocketTimeoutException) {
        }
        if (!module.isHidden()) {
            toast(context.getString(R.string.tips_module_download_failed, module.getName()));
        }
    }

    /**
     * Ignores an empty path and a missing file. Any exception while deleting is logged and
     * swallowed, and the boolean result of delete() is not checked.
     */
    private void deleteFile(@NonNull String path) {
        if (TextUtils.isEmpty(path)) return;
        try {
            File old = new File(path);
            if (old.exists()) {
                old.delete();
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Resolves the resource through the context and reuses the string overload.
     */
    private void toast(@StringRes int resid) {
        toast(context.getString(resid));
    }

    private void toast(String msg) {
        // Uses the application context so the toast does not hold a reference to a short-lived
        // context.
        ToastUtils.showShort(context.getApplicationContext(), msg);
    }

    /**
     * Tears the instance down: it clears the DAO and counter fields, cancels every subscription
     * still held and destroys the shared downloader. Methods that use these fields need another
     * init() before they can run again.
     */
    @Override
    public void release() {
        mModuleDao = null;
        mCategoryDao = null;
        mZipCount = null;
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
            mCompositeDisposable.clear();
            mCompositeDisposable = null;
        }
        MideaFileDownloader.getInstance().destroy();
    }

    /**
     * Shared by password login, auto-login and getUserInfo. The username becomes the uid, and the
     * user, roles and update time are saved in MapSDK before the row is written.
     */
    private void storeUserInfo(MapUserInfo userInfo, List<String> roles) throws SQLException {
        userInfo.setUid(userInfo.getUsername());
        MapSDK.setCurrentUser(userInfo);
        // The roles list is stored as its toString form, so roles "admin" and "user" become
        // "[admin, user]". A null list stores an empty string.
        MapSDK.setRolesTag(roles != null ? roles.toString() : "");
        MapSDK.setLastUpdateTime(System.currentTimeMillis());
        userInfo.setLastLoginTime(System.currentTimeMillis());
        // createOrUpdate can throw SQLException. In that case the success event below is not
        // posted and the exception goes back to the caller.
        UserDao.getInstance(context).createOrUpdate(userInfo);
        // Posted sticky, so a subscriber that registers after login finishes still receives the
        // result.
        EventBus.getDefault().postSticky(new LoginEvent(MdEvent.Status.Success));
    }

    /**
     * Password login. The username is turned into a signed parameter map on the io scheduler and
     * sent to the pwdLogin endpoint, and the observer stores the credentials on success.
     */
    @Override
    public void pwdLogin(String username, final String originalPwd) {
        MapObserver<Result<PwdLogin>> observer = new MapObserver<Result<PwdLogin>>() {
            @Override
            public void onSuccess(Result<PwdLogin> result) throws Exception {
                MapSDK.setPassword(originalPwd);//元数据 不加密
                // The secret key and access token are saved before storeUserInfo, so they are
                // already in place when the sticky success event is posted.
                MapSDK.setSecretKey(result.getData().getSecretKey());
                MapSDK.setAccessToken(result.getData().getAccessToken());
                storeUserInfo(result.getData().getUserInfo(), result.getData().getPrivileges().getRoles());
            }

            @Override
            public void onFailed(Throwable e) {
                // The failure event carries the exception message both in its constructor and
                // through setMsg, and it is sticky like the success event.
                LoginEvent loginEvent = new LoginEvent(MdEvent.Status.Fail, e.getMessage());
                loginEvent.setMsg(e.getMessage());
                EventBus.getDefault().postSticky(loginEvent);
            }
        };
        // Nothing runs until subscribe. Adding the observer to the composite lets release() cancel
        // a login still in flight.
        Observable.just(username)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> apply(String s) throws Exception {
                        // A TreeMap with ascending string comparison, so keys iterate
                        // alphabetically: appKey, appVersion, deviceId, deviceName, encrypt,
                        // osVersion, password, platform, username. Any iteration of the map,
                        // including one inside MapSDK.sign, sees this order whatever order the
                        // puts happen in.
                        Map<String, String> tree = new TreeMap<>(new Comparator<String>() {
                            @Override
                            public int compare(String key1, String key2) {
                                return key1.compareTo(key2);
                            }
                        });
                        tree.put("appKey", MapSDK.getBaseAppKey());
                        tree.put("appVersion", URL.APP_VERSION);
                        tree.put("deviceId", DeviceUtils.getAndroidID(context));
                        tree.put("encrypt", String.valueOf(true));
                        tree.put("osVersion", Build.VERSION.RELEASE);
                        tree.put("deviceName", Build.MODEL);
                        // The password is sent DES-encrypted with the base app key. The plain
                        // value is kept through setPassword only after a successful login.
                        tree.put("password", AlgorithmUtils.DES.encryptString(MapSDK.getBaseAppKey(), originalPwd));
                        tree.put("platform", String.valueOf(2));
                        tree.put("username", s);
                        // The signature is computed before the "sign" key is added, so it covers
                        // every other parameter but not itself.
                        tree.put("sign", MapSDK.sign(tree));
                        return tree;
                    }
                }).flatMap(new Function<Map<String, String>, ObservableSource<Result<PwdLogin>>>() {
            @Override
            public ObservableSource<Result<PwdLogin>> apply(Map<String, String> params) throws Exception {
                // The map is sent as-is to the REST client. The call runs on the io thread because
                // subscribeOn sits upstream.
                return MapSDK.provideMapRestClient(context).pwdLogin(params);
            }
        }).subscribe(observer);

        mCompositeDisposable.add(observer);
    }

    /**
     * Builds the auto-login request when this method is called, not on subscription, so the secret
     * key read here is the one current at that moment. The returned Observable has no subscribeOn,
     * so the caller picks the thread and must subscribe for anything to happen.
     */
    @Override
    public Observable<Result<PwdLogin>> getAutoLoginObservable() {
        // The same ascending TreeMap as in pwdLogin, which gives the key order appVersion,
        // osVersion, secretKey before signing.
        Map<String, String> tree = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String key1, String key2) {
                return key1.compareTo(key2);
            }
        });
        tree.put("appVersion", URL.APP_VERSION);
        tree.put("osVersion", Build.VERSION.RELEASE);
        tree.put("secretKey", MapSDK.getSecretKey());
        tree.put("sign", MapSDK.sign(tree));
        return MapSDK.provideMapRestClient(context).autoLogin(tree)
                .doOnNext(new Consumer<Result<PwdLogin>>() {
                    @Override
                    public void accept(Result<PwdLogin> result) throws Exception {
                        // Only a successful result updates the stored secret key, token and user.
                        // A failed result passes downstream unchanged, with no failure event
                        // posted here.
                        if (result.isSuccess()) {
                            MapSDK.setSecretKey(result.getData().getSecretKey());
                            MapSDK.setAccessToken(result.getData().getAccessToken());
                            storeUserInfo(result.getData().getUserInfo(), result.getData().getPrivileges().getRoles());
                        }
                    }
                });
    }

    /**
     * Builds the current user from a JSON string instead of a login call. The uid is set from the
     * username and the position name is copied from the typed extras before storing.
     */
    @Override
    public void getUserInfo(String userInfoStr, List<String> roles) {
        MapUserInfo userInfo = new Gson().fromJson(userInfoStr, MapUserInfo.class);
        userInfo.setUid(userInfo.getUsername());
        MamOpenHelper.getByEmpId(context, MamSdk.empId());
        userInfo.setPositionName(userInfo.getExtras(MapUserInfo.UserExtras.class).getPositionName());
        try {
            storeUserInfo(userInfo, roles);
        } catch (SQLException e) {
            e.printStackTrace();
            EventBus.getDefault().postSticky(new LoginEvent(MdEvent.Status.Fail, e.getMessage()));
        }
    }

    /**
     * True while MapSDK reports a download task or any unpack or install flow is counted.
     * getWidgets and batch addFavorite use it to avoid reloading the catalogue while packages are
     * in progress.
     */
    @Override
    public boolean hasLongTimeTask() {
        return MapSDK.hasDownloadTask() || mZipCount.get() > 0;
    }

    /**
     * 刷新业务数据
     */

    @Override
    public void getWidgets() {
        // Reloads with the token-based endpoint, no callback and no automatic download afterwards.
        getWidgets(null, false);
    }

    @Override
    public void getWidgets(AfterGetWidgets callback, boolean autoUpdate) {
        // Token-based reload that lets the caller choose the callback and the auto-download
        // behaviour.
        getWidgets(callback, autoUpdate, false);
    }

    @Override
    public void getWidgetsWithoutToken() {
        // Reloads through the endpoint that takes the app key and version instead of a token, and
        // always starts the automatic download afterwards.
        getWidgets(null, true, true);
    }

    @Override
    public void getWidgetsWithoutToken(AfterGetWidgets callback, boolean autoUpdate) {
        // Token-free reload with a caller-supplied callback and auto-download flag.
        getWidgets(callback, autoUpdate, true);
    }

    /**
     * Fetches one module and reconciles it with its stored row before handing the result on. The
     * result object passes through unchanged, and retries come from the Retry transformer.
     */
    @Override
    public Observable<Result<ModuleInfo>> getWidgetDetail(final String identifier) {
        return MapSDK.provideMapRestClient(context)
                .getWidgetDetail(identifier)
                .subscribeOn(Schedulers.io())
                .map(new Function<Result<ModuleInfo>, Result<ModuleInfo>>() {
                    @Override
                    public Result<ModuleInfo> apply(Result<ModuleInfo> result) throws Exception {
                        if (result.isSuccess()) {
                            ModuleInfo oldModule = mModuleDao.queryForIdentifier(identifier);
                            ModuleInfo newModule = result.getData();
                            // New on the server and unknown locally: the row is inserted after
                            // cardSerial() prepares the module.
                            if (oldModule == null && newModule != null) {
                                newModule.cardSerial();
                                mModuleDao.insertOrUpdate(newModule);
                            } else if (newModule == null && oldModule != null) {
                                mModuleDao.deprecate(identifier);
                            } else if (newModule != null && !TextUtils.equals(oldModule.getBuildNo(), newModule.getBuildNo())) {
                                mModuleDao.updateVersion(newModule); //有新版本
                            }
                        }
                        return result;
                    }
                })
                .compose(new Retry<Result<ModuleInfo>>());
    }

    /**
     * Shared body of the four public reloads. While a long task runs it only posts a refresh event
     * and returns, so the callback does not run and no auto download starts.
     */
    private void getWidgets(final AfterGetWidgets callback, final boolean autoUpdate, boolean tokenFree) {
        if (hasLongTimeTask()) {
            EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
            return;
        }
        MapObserver<Result<GetWidgets>> observer = new MapObserver<Result<GetWidgets>>() {
            @Override
            public void onSuccess(Result<GetWidgets> getWidgetsResult) throws Exception {
                // A null or empty category list still deprecates every stored module, because
                // deprecateAll runs first in the transaction.
                final List<CategoryInfo> categories = getWidgetsResult.getData().getCategories();
                // Deprecating everything and then reinserting the modules from the response inside
                // one transaction means modules absent from the response stay deprecated. A
                // failure part way through rolls back the whole batch, so the table is never left
                // half deprecated.
                TransactionManager.callInTransaction(mModuleDao.getDao().getConnectionSource(), new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        mModuleDao.deprecateAll();
                        if (categories != null && !categories.isEmpty())
                            for (CategoryInfo category : categories) {
                                mCategoryDao.createOrUpdate(category);
                                // Each module is tagged with its category name before
                                // insertOrUpdate, which also runs cardSerial(). Every category is
                                // expected to return a module list.
                                for (ModuleInfo module : category.getModules()) {
                                    module.cardSerial();
                                    module.setCategoryName(category.getName());
                                    mModuleDao.insertOrUpdate(module);
                                }
                            }
                        return true;
                    }
                });
            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
            }
        };
        Observable<Result<GetWidgets>> observable;
        // The token-free request passes platform 2, the base app key and the app version. The
        // token path uses the V5 endpoint with its flag set to true when MapSDK.withCardInfo is
        // set, and the plain endpoint otherwise.
        if (tokenFree) {
            observable = MapSDK.provideMapRestClient(context).getWidgets(
                    2,
                    MapSDK.getBaseAppKey(),
                    URL.APP_VERSION);
        } else {
            observable = MapSDK.withCardInfo ? MapSDK.provideMapRestClient(context).getWidgetsV5(true) : MapSDK.provideMapRestClient(context).getWidgets();
        }
        observable.subscribeOn(Schedulers.io())
                .compose(new Retry<Result<GetWidgets>>())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
                        if (callback != null) {
                            callback.doAfter();
                        }
                        //接口请求结束后再同步文件
                        if (autoUpdate)
                            executeAutoDownload();
                    }
                })
                .subscribe(observer);

        mCompositeDisposable.add(observer);
    }

    /**
     * Picks every stored module or only the auto-update ones, depending on the flag read in
     * init(). On Wi-Fi it calls update for each module that is updatable or has nothing installed
     * on disk.
     */
    private void executeAutoDownload() {
        try {
            List<ModuleInfo> modules = autoUpdateAll ? mModuleDao.queryAll() : mModuleDao.queryForAutoUpdate();
            if (SystemUtil.isWifiConnected(context)) {//只有在WiFi状态下才自动下载和更新
                for (ModuleInfo module : modules) {
                    // isExists is true for every module whose modType is not 0, so those start
                    // only when updatable. A native module of type 0 reports false there, so it is
                    // always started.
                    if (module.isUpdatable() || !isExists(module)) {//有更新 or 未下载
                        update(module);
                    }
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Checks the downloaded package file for the module's current version: the native path for
     * native modules, the zip path for the others. It does not look at the unpacked directory.
     */
    @Override
    public boolean isDownloadedPackExists(ModuleInfo module) {
        return FileUtil.isExist(module.isNative() ? URL.getModuleNativePath(module.getIdentifier(), module.getVersion()) : URL.getModuleZipPath(module.getIdentifier(), module.getVersion()));
    }

    /**
     * Only modType 0 is downloaded. MamSdk.useFileDownloader chooses between the FileDownloader
     * queue and the bundle helper. Any other type skips the download and goes straight to install.
     */
    @Override
    public void update(ModuleInfo module) {
        if (module.getModType() == 0) {
            if (MamSdk.useFileDownloader()) updateByFileDownloader(module);
            else updateByMamBundle(module);
        } else {
            install(module);
        }
    }

    /**
     * Downloads through the bundle helper. A module with an empty bundle URL is filtered out, so
     * no state changes and no events are posted for it.
     */
    private void updateByMamBundle(final ModuleInfo module) {
        Disposable disposable = Flowable.just(module)
                .filter(new Predicate<ModuleInfo>() {
                    @Override
                    public boolean test(ModuleInfo moduleInfo) {
                        return !TextUtils.isEmpty(module.getBundle());
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) {
                        EventBus.getDefault().post(new RefreshModuleProgressEvent(6, module));
                        mModuleDao.setState(module.getIdentifier(), 6);
                    }
                })
                .observeOn(Schedulers.single()) //单线程下载
                .map(new Function<ModuleInfo, String>() {
                    @Override
                    public String apply(ModuleInfo module) {
                        return module.isNative() ? URL.getModuleNativePath(module.getIdentifier(), module.getVersion()) : URL.getModuleZipPath(module.getIdentifier(), module.getVersion());
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(final String filePath) {
                        // The helper gets the encoded bundle URL and the target path. Its
                        // callbacks reuse the same start, progress, completion and error handlers
                        // as the FileDownloader listener, so both paths move the module through
                        // the same states.
                        MamBundleHelper
                                .Companion
                                .builder()
                                .url(MamSdk.encodeUrl(module.getBundle()))
                                .filePath(filePath)
                                .printLog(MamSdk.isDebug())
                                .scheduler(Schedulers.io())
                                .listener(new MamBundleHelper.Companion.DownloadListener() {

                                    @Override
                                    public void start() {
                                        moduleDownloadStart(module);
                                    }

                                    @Override
                                    public void progress(int progress, @Nullable String folderPath, @Nullable String bundleId) {
                                        moduleDownloadProgress(module,progress);
                                    }

                                    @Override
                                    public void completed(@Nullable String folderPath, @Nullable String bundleId) {
                                        moduleDownloadCompleted(module);
                                    }

                                    @Override
                                    public void error(@NotNull Throwable e) {
                                        moduleDownloadError(module,e);
                                    }
                                }).newTask();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // An error while setting up the task only resets the module to 0. No toast
                        // is shown.
                        EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module));
                        mModuleDao.setState(module.getIdentifier(), 0);
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Downloads through FileDownloader. It has the same empty-bundle filter and the same pending
     * state as the bundle-helper path, and then creates a task that the shared downloader queue
     * runs.
     */
    private void updateByFileDownloader(final ModuleInfo module) {

        Disposable disposable = Observable.just(module)
                .subscribeOn(Schedulers.io())
                .filter(new Predicate<ModuleInfo>() {
                    @Override
                    public boolean test(ModuleInfo module) throws Exception {
                        return !TextUtils.isEmpty(module.getBundle());
                    }
                })
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo module) throws Exception {
                        EventBus.getDefault().post(new RefreshModuleProgressEvent(6, module));
                        mModuleDao.setState(module.getIdentifier(), 6);
                    }
                })
                .observeOn(Schedulers.single())
                .map(new Function<ModuleInfo, BaseDownloadTask>() {
                    @Override
                    public BaseDownloadTask apply(ModuleInfo module) throws Exception {
                        // The package is saved straight to the versioned native or zip path.
                        // moduleDownloadStart deletes the old-version file from the matching path.
                        String path;
                        if (module.isNative())
                            path = URL.getModuleNativePath(module.getIdentifier(), module.getVersion());
                        else
                            path = URL.getModuleZipPath(module.getIdentifier(), module.getVersion());

                        // setTag(module) is what lets getModuleDownloadListener recover the module
                        // in every callback. The URL is the module bundle passed through
                        // MamSdk.encodeUrl.
                        return FileDownloader.getImpl().create(getModuleBundleUrl(module))
                                .setPath(path)
                                .setTag(module)
                                .setSyncCallback(true)
                                .setListener(getModuleDownloadListener());
                    }
                }).subscribe(new Consumer<BaseDownloadTask>() {
                    @Override
                    public void accept(BaseDownloadTask task) throws Exception {
                        // The task is handed to the shared downloader queue instead of being
                        // started here, so the queue controls when it runs.
                        MideaFileDownloader.getInstance().enqueue(task);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failure while building or enqueuing the task is logged and the module
                        // is reset to 0, without the user toast that download errors show.
                        MLog.e(throwable);
                        EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module));
                        mModuleDao.setState(module.getIdentifier(), 0);
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Encodes the module's bundle field into the download URL. Both downloaders need the same
     * encoded form.
     */
    private String getModuleBundleUrl(ModuleInfo module) {
        return MamSdk.encodeUrl(module.getBundle());
    }

    /**
     * Adds one module to favorites on the server and, on success, records it locally and starts
     * its download or install through update().
     */
    @Override
    public void addFavorite(final ModuleInfo module) {
        MapObserver<Result> observer = new MapObserver<Result>() {
            @Override
            public void onSuccess(Result handleResult) throws Exception {
                MLog.i(module.getName() + " add to favorite success");
                // The DAO is updated first, and the in-memory object is then given the favorite
                // display type so callers that still hold it see the change.
                mModuleDao.addFavorite(module);
                module.setDisplayType(ModuleInfo.DISPLAY_FAVORITE);
                EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
                update(module);
            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
                // The toast and MapObserver's own toast are both tied to the hidden flag, so
                // hidden modules fail without any message. The module state returns to 0.
                if (!module.isHidden())
                    toast(context.getString(R.string.tips_module_favorite_fail, module.getName()));
                EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module));
                mModuleDao.setState(module.getIdentifier(), 0);
            }

            @Override
            public boolean showToast(Throwable e) {
                return !module.isHidden();
            }
        };
        MapSDK.provideMapRestClient(context).addFavorite(new String[]{module.getIdentifier()})
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        EventBus.getDefault().post(new RefreshModuleProgressEvent(6, module));
                        module.setState(6);
                        mModuleDao.setState(module.getIdentifier(), 6);
                    }
                })
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result>())
                .subscribe(observer);
        mCompositeDisposable.add(observer);
    }

    /**
     * Batch favorite add with a single request. The identifiers are copied in iteration order, so
     * an empty collection sends an empty array.
     */
    @Override
    public void addFavorite(final Collection<ModuleInfo> modules, final boolean needDownload) {
        String[] identifiers = new String[modules.size()];
        Iterator<ModuleInfo> iterator = modules.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            identifiers[i] = iterator.next().getIdentifier();
            i++;
        }
        // While a long task runs, every module is marked 6 right away in memory and in the
        // database. The request is still sent, and its success or failure decides the next state.
        if (hasLongTimeTask()) {
            MLog.i("modules waiting because has long time task");
            Iterator<ModuleInfo> iterator2 = modules.iterator();
            while (iterator2.hasNext()) {
                ModuleInfo module = iterator2.next();
                EventBus.getDefault().post(new RefreshModuleProgressEvent(6, module));
                module.setState(6);
                mModuleDao.setState(module.getIdentifier(), 6);
            }
        }
        MapObserver<Result> observer = new MapObserver<Result>() {
            @Override
            public void onSuccess(Result handleResult) throws Exception {
                MLog.i(" modules add to favorite success");
                // Each module is recorded as a favorite, and with needDownload it also goes
                // through update(). One refresh event follows for the whole batch.
                Iterator<ModuleInfo> iterator = modules.iterator();
                while (iterator.hasNext()) {
                    ModuleInfo module = iterator.next();
                    mModuleDao.addFavorite(module);
                    module.setDisplayType(ModuleInfo.DISPLAY_FAVORITE);
                    if (needDownload)
                        update(module);
                }
                EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
                // On failure each module gets its own toast unless it is hidden, and is reset to
                // 0. A refresh event is then posted so lists redraw.
                Iterator<ModuleInfo> iterator = modules.iterator();
                while (iterator.hasNext()) {
                    ModuleInfo module = iterator.next();
                    if (!module.isHidden())
                        toast(context.getString(R.string.tips_module_favorite_fail, module.getName()));
                    EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module));
                    mModuleDao.setState(module.getIdentifier(), 0);
                }
                EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
            }

            @Override
            public boolean showToast(Throwable e) {
                return true;
            }
        };
        MapSDK.provideMapRestClient(context).addFavorite(identifiers)
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result>())
                .subscribe(observer);
        mCompositeDisposable.add(observer);
    }

    /**
     * Removes one favorite. Only a successful response removes the row, posts the refresh and
     * delete events and deletes the module's files. A failure is only logged.
     */
    @Override
    public void removeFavorite(final ModuleInfo module) {
        MapObserver<Result> observer = new MapObserver<Result>() {
            @Override
            public void onSuccess(Result result) throws Exception {
                mModuleDao.removeFavorite(module);
                EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
                // The delete event carries no module list here, only the success flag.
                EventBus.getDefault().post(new MdEvent.ModuleDeleteEvent(null, true));
                unInstall(module);
            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
            }
        };
        MapSDK.provideMapRestClient(context).removeFavorite(new String[]{module.getIdentifier()})
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result>())
                .subscribe(observer);
        mCompositeDisposable.add(observer);
    }

    /**
     * List overload that always deletes the local files of each removed module.
     */
    @Override
    public void removeFavorite(final List<ModuleInfo> modules) {
        removeFavorite(modules, true);
    }

    /**
     * Batch favorite removal in a single request. The needUnInstall flag decides whether files are
     * deleted after the database rows are updated.
     */
    @Override
    public void removeFavorite(final Collection<ModuleInfo> modules, final boolean needUnInstall) {
        String[] identifiers = new String[modules.size()];
        Iterator<ModuleInfo> iterator = modules.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            identifiers[i] = iterator.next().getIdentifier();
            i++;
        }
        MapObserver<Result> observer = new MapObserver<Result>() {
            @Override
            public void onSuccess(Result result) throws Exception {
                Iterator<ModuleInfo> iterator = modules.iterator();
                while (iterator.hasNext()) {
                    ModuleInfo module = iterator.next();
                    mModuleDao.removeFavorite(module);
                    if (needUnInstall) {
                        unInstall(module);
                    }
                }
                // The delete event carries the same collection that was passed in, or the error on
                // failure, so listeners can match the outcome to the modules.
                EventBus.getDefault().post(new MdEvent.ModuleDeleteEvent(modules, true));
            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
                EventBus.getDefault().post(new MdEvent.ModuleDeleteEvent(modules, e));
            }


            @Override
            public boolean showToast(Throwable e) {
                return true;
            }
        };
        MapSDK.provideMapRestClient(context).removeFavorite(identifiers)
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result>())
                .subscribe(observer);
        mCompositeDisposable.add(observer);
    }

    /**
     * Builds the server sort request from the identifiers of newOrderModules in list order and
     * returns it unsubscribed. Nothing local changes here, and the caller subscribes and handles
     * the result.
     */
    @Override
    public Observable<Result> updateFavorite(List<ModuleInfo> oldOrderModules, List<ModuleInfo> newOrderModules) {
        List<String> identifiers = new ArrayList<>();
        for (ModuleInfo module : newOrderModules) {
            identifiers.add(module.getIdentifier());
        }
        return MapSDK.provideMapRestClient(context).
                sort(identifiers.toArray(new String[identifiers.size()]))
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result>())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Deletes the unpacked directory and the current-version zip for non-native modules on the io
     * thread. Native module files stay, and a null module is ignored.
     */
    private void unInstall(ModuleInfo module) {
        if (module == null) return;
        Disposable disposable = Flowable.just(module)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo module) throws Exception {
                        if (!module.isNative()) {
                            FileCopeTool.delAllFile(URL.getModulePath(module.getIdentifier()));
                            FileCopeTool.deleteFile(URL.getModuleZipPath(module.getIdentifier(), module.getVersion()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Posts state 2 before choosing how to install. Modules of type 0 are unpacked according to
     * the native flag, and any other type only has its stored version updated.
     */
    @Override
    public void install(final ModuleInfo module) {
        EventBus.getDefault().post(new RefreshModuleProgressEvent(2, module));
        if (module.getModType() == 0) {
            if (module.isNative()) {
                unZipNative(module);
            } else {
                unZipH5(module);
            }
        } else {
            installOther(module);
        }
    }

    /**
     * Unpacks an H5 module on the calling thread, because trampoline does not switch threads.
     * Called from a download callback, the unpacking therefore runs on that callback's thread.
     */
    private void unZipH5(final ModuleInfo module) {
        Disposable disposable = Flowable.just(module)
                .subscribeOn(Schedulers.trampoline())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo module) throws Exception {
                        String filePath = URL.getModulePath(module.getIdentifier());
                        // The check and the write of state 2 happen together under this instance's
                        // lock, so two installs of the same module cannot both start. If a
                        // completion callback and a manual install overlap, the first writes 2 and
                        // the second finds 2 and returns.
                        synchronized (ModuleCoreImpl.this) {
                            ModuleInfo m = mModuleDao.queryForIdentifier(module.getIdentifier());
                            if (m != null && (m.getState() == 3 || m.getState() == 2)) {
                                // Returning here only leaves this consumer. The flow still
                                // completes normally, so the counter is still decremented.
                                return;
                            } else {
                                mModuleDao.setState(module.getIdentifier(), 2);
                            }
                        }
                        MLog.i(module.getName() + " unzipping");
                        String moduleZipPath = URL.getModuleZipPath(module.getIdentifier(), module.getVersion());
                        // The old unpacked directory is cleared before unzipping so files from an
                        // earlier version do not mix with the new ones.
                        FileUtil.deleteFile(filePath);
                        try {
                            ZipUtils.unZipFile(moduleZipPath, filePath);
                            FileCopeTool.copyFile(module.getIdentifier());
                            // After a successful unzip and copy, the stored version is converted
                            // and the in-memory object gets its old build and version set to the
                            // current ones. Only after the database reaches 3 is the success event
                            // posted and the zip deleted.
                            mModuleDao.convertVersion(module);
                            module.setState(3);
                            module.setOldBuildNo(module.getBuildNo());
                            module.setOldVersion(module.getVersion());
                            mModuleDao.setState(module.getIdentifier(), 3);
                            EventBus.getDefault().post(new RefreshModuleProgressEvent(3, module));
                            FileUtil.deleteFile(moduleZipPath);
                        } catch (Exception e) {
                            // If the row already shows 3, another install of this module has
                            // finished, so this failure is dropped without a toast or a state
                            // change.
                            ModuleInfo old = mModuleDao.queryForIdentifier(module.getIdentifier());
                            if (old != null && old.getState() == 3) {
                                return;
                            }
                            MLog.e(e);
                            // The partial directory is removed and the state goes back to 1, the
                            // value written after download. The zip is kept, so a later install
                            // call can unpack it again.
                            FileUtil.deleteFile(filePath);
                            mModuleDao.setState(module.getIdentifier(), 1);
                            if (!module.isHidden())//隐藏应用没错误提示
                                toast(context.getString(R.string.tips_module_install_fail, module.getName()));
                            EventBus.getDefault().post(new RefreshModuleFailEvent(module));
                        }
                    }
                })
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // Counted from subscription so hasLongTimeTask() stays true while the
                        // unzip runs. Because the flow runs synchronously, the count drops again
                        // before this method returns.
                        mZipCount.incrementAndGet();
                    }
                })
                .doOnCancel(new Action() {
                    @Override
                    public void run() throws Exception {
                        int count = mZipCount.get();
                        mZipCount.set(Math.max(count - 1, 0));
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        int count = mZipCount.get();
                        mZipCount.set(Math.max(count - 1, 0));
                    }
                })
                .subscribe(Functions.<ModuleInfo>emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        int count = mZipCount.get();
                        mZipCount.set(Math.max(count, 0));
                        // Errors that reach the subscriber are only logged, and the counter was
                        // already decremented by doOnTerminate.
                        MLog.e(throwable);
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    @Deprecated
    private void unZipNative(final ModuleInfo module) {
        //not support
    }

    /**
     * Reads CubeModule.json from the directory named by the argument and returns its "build"
     * number, so a file containing {"build": 12} gives 12. A missing file, a directory in its
     * place, a read or parse error, or an absent key all give -1.
     */
    private long getNativeModuleVersion(String identifier) {
        File file = new File(identifier,"CubeModule.json");
        if(!file.exists() || !file.isFile()) return -1L;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line;
            StringBuilder sb = new StringBuilder();
            // Lines are joined without separators before parsing. That is enough for JSON, where
            // line breaks are only whitespace.
            while((line = br.readLine()) != null){
                sb.append(line);
            }
            JSONObject jsonObject = new JSONObject(sb.toString());
            return jsonObject.optLong("build",-1L);
        } catch (Exception e) {

        }finally {
            // The stream is closed in finally on both the success and the error path.
            FileUtil.closeSilently(fis);
        }
        return -1L;
    }

    /**
     * Installs a module that has no package to unpack: it converts the stored version and writes
     * state 3, with the same counter wrapping as unZipH5.
     */
    private void installOther(final ModuleInfo module) {
        Disposable disposable = Flowable.just(module)
                .subscribeOn(Schedulers.trampoline())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo module) throws Exception {
                        try {
                            mModuleDao.convertVersion(module);
                            mModuleDao.setState(module.getIdentifier(), 3);
                            EventBus.getDefault().post(new RefreshModuleProgressEvent(3, module));
                        } catch (Exception e1) {
                            MLog.e(e1);
                            mModuleDao.setState(module.getIdentifier(), 1);
                            if (!module.isHidden())//隐藏应用没错误提示
                                toast(context.getString(R.string.tips_module_install_fail, module.getName()));
                            EventBus.getDefault().post(new RefreshModuleFailEvent(module));
                        }
                    }
                })
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        mZipCount.incrementAndGet();
                    }
                })
                .doOnCancel(new Action() {
                    @Override
                    public void run() throws Exception {
                        int count = mZipCount.get();
                        mZipCount.set(Math.max(count - 1, 0));
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        int count = mZipCount.get();
                        mZipCount.set(Math.max(count - 1, 0));
                    }
                })
                .subscribe(Functions.<ModuleInfo>emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        int count = mZipCount.get();
                        mZipCount.set(Math.max(count, 0));
                        MLog.e(throwable);
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Repairs stored states from what is on disk. A module whose files exist becomes 3. Otherwise
     * 2 becomes 1, and 5 and 6 become 0, so a row left at 5 with no index.html ends at 0. Other
     * states are left as they are.
     */
    @Override
    public void fixState() {
        try {
            List<ModuleInfo> modules = mModuleDao.getDao().queryForAll();
            for (ModuleInfo module : modules) {
                // isExists is true for every non-zero modType, so those rows are always set to 3
                // here.
                if (isExists(module)) {
                    mModuleDao.setState(module.getIdentifier(), 3);
                } else if (module.getState() == 2) {
                    mModuleDao.setState(module.getIdentifier(), 1);
                } else if (module.getState() == 5) {
                    mModuleDao.setState(module.getIdentifier(), 0);
                } else if (module.getState() == 6) {
                    mModuleDao.setState(module.getIdentifier(), 0);
                }
            }
        } catch (Exception e) {
            // Any failure stops the loop, and it is only printed. Rows already processed keep
            // their new state.
            e.printStackTrace();
        }
    }

    /**
     * For modType 0 this checks for index.html in the unpacked module directory, and native
     * modules report false. Every other type counts as present without touching the disk.
     */
    @Override
    public boolean isExists(ModuleInfo module) {
        if (module.getModType() == 0) {
            if (module.isNative()) {
                return false;
            }
            return FileCopeTool.isFileExist(URL.getModulePath(module.getIdentifier()), "index.html");
        } else {
            return true;
        }
    }

    /**
     * Sends a new order to the server and, on success, reloads the catalogue through the
     * ModuleBean singleton so the local order follows the server.
     */
    @Override
    public void updateSort(String[] identifiers) {
        MapObserver<Result> observer = new MapObserver<Result>() {
            @Override
            public void onSuccess(Result result) throws Exception {
                MLog.d("updateSort: " + result.toString());
                ModuleBean.getInstance(MapSDK.getContext()).getWidgets();
            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
            }
        };
        MapSDK.provideMapRestClient(context).sort(identifiers)
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result>())
                .subscribe(observer);
        mCompositeDisposable.add(observer);
    }

    /**
     * Returns null both when no row matches and when the query throws, so callers cannot tell the
     * two apart.
     */
    @Override
    public ModuleInfo getModuleByIdentifier(String identifier) {
        try {
            return mModuleDao.queryForIdentifier(identifier);
        } catch (SQLException e) {
            MLog.e(e);
            return null;
        }
    }

    @Override
    public void unzipApp() {
        Disposable disposable = Flowable.just(0)
                .subscribeOn(Schedulers.trampoline())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        long start = System.currentTimeMillis();
                        String wwwZip = URL.WWW_PATH + "/www.zip";
                        File zipFile = new File(wwwZip);
                        File cordovaDir = new File(URL.CORDOVA_PATH);
                        // flag is true when CORDOVA_PATH is missing or has no "v8" entry. In that
                        // case the folder and the old zip are deleted, which forces a fresh copy
                        // and extraction below.
                        boolean flag = true;
                        if (cordovaDir.exists()) {
                            String[] dirs = cordovaDir.list();
                            List<String> lst = Arrays.asList(dirs);
                            flag = !lst.contains("v8");
                        }

                        if (flag) {
                            FileCopeTool.delFolder(URL.CORDOVA_PATH);
                            zipFile.delete();
                        }
                        File wwwDir = new File(URL.WWW_PATH);
                        if (!wwwDir.exists()) {
                            wwwDir.mkdirs();
                        }
                        // The zip on disk acts as the marker that extraction was done. A directory
                        // with "v8" and an existing zip is left alone, while one with "v8" but no
                        // zip is extracted again over the existing files.
                        if (!zipFile.exists()) {
                            if (FileCopeTool.copyAssetsFile(context, "www.zip", wwwZip)) {
                                try {
                                    ZipUtils.unZipFile(wwwZip, URL.CORDOVA_PATH);
                                    long end = System.currentTimeMillis();
                                    MLog.d("run cost:" + (end - start) + "ms");
                                } catch (Exception e) {
                                    // Copy and unzip failures only show a toast. No exception
                                    // reaches the caller.
                                    toast(R.string.tips_initialize_fail);
                                    MLog.e(e);
                                }
                            } else {
                                toast(R.string.tips_initialize_fail);
                            }
                        }
                    }
                })
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // Counted like an unpack, so hasLongTimeTask() is true while extraction
                        // runs.
                        mZipCount.incrementAndGet();
                    }
                })
                .doOnCancel(new Action() {
                    @Override
                    public void run() throws Exception {
                        int count = mZipCount.get();
                        mZipCount.set(Math.max(count - 1, 0));
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        int count = mZipCount.get();
                        mZipCount.set(Math.max(count - 1, 0));
                    }
                })
                .subscribe(Functions.<Integer>emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Returns the most recent history rows up to limit, or null when the query fails.
     */
    @Override
    public List<ModuleHistoryInfo> queryModuleHistory(int limit) {
        try {
            return mModuleHistoryDao.queryForLastTime(limit);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @android.support.annotation.Nullable
    @Override
    public List<ModuleInfo> queryModuleByKeyword(String keyword, long lastTimestamp, long nextTimestamp) throws SQLException {
        // The keyword is escaped and then wrapped in % wildcards, so "mail" becomes "%mail%" and
        // matches anywhere in the searched text. The timestamps are passed through to the DAO
        // unchanged.
        return mModuleDao.queryByKeyword("%" + SqlUtil.sqliteEscape(keyword) + "%", lastTimestamp, nextTimestamp);
    }

    @Override
    public List<CategoryInfo> category() throws SQLException {
        // Returns every stored category, and SQL errors go to the caller.
        return mCategoryDao.queryAll();
    }

}
