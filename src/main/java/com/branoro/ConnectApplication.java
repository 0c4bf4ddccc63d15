/*
 * Sets up the application process: crash reporting, the event bus, analytics and per-process SDKs
 * at startup, then serves as the context object other modules query for user, config, language and
 * image-loading services. onCreate first records the process type and package name, then branches
 * on the process type. The main process initializes the login, IM, app-management and wallet SDKs
 * and registers on EventBus; the tools process only sets up uploads and web binding; any other
 * process gets only the shared steps. A login success reported by MucSdk drives onMucLoginSuccess,
 * which connects IM, refreshes tokens and reloads organization data. The instance, process and
 * packageName fields are only set once onCreate runs, so the getters that read them depend on it
 * having run.
 */
package com.branoro;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.transition.Transition;
import com.evernote.android.job.JobManager;
import com.google.gson.Gson;
import com.drarezo.ConnectEventBusIndex;
import com.drarezo.aop.AOPPoint;
import com.drarezo.aop.AOPUserInfo;
import com.drarezo.aop.MainAspect;
import com.drarezo.app.service.WebStartProcessService;
import com.drarezo.appbrand.AppBrandRemoteLifecycleCallbacks;
import com.drarezo.base.AppManager;
import com.drarezo.base.BaseActivity;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.dev.TimeTraceAspect;
import com.drarezo.egxt.R;
import com.drarezo.filedownloader.MideaFileDownloader;
import com.drarezo.http.HttpSDK;
import com.drarezo.http.core.McTrafficStats;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.rx.AbsRequestReLoginFunction;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.MIMSdkOption;
import com.drarezo.im.api.exception.FileBisException;
import com.drarezo.im.api.listener.ExMessageListener;
import com.drarezo.im.api.listener.FileListener;
import com.drarezo.im.api.listener.ImOptionListener;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.listener.StatusListener;
import com.drarezo.im.api.listener.TeamNoticeListener;
import com.drarezo.im.api.listener.TimeListener;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.manager.LogManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.impl.LogManagerImpl;
import com.drarezo.im.log.AndroidFileLogPrinter;
import com.drarezo.im.utils.ImLogUtil;
import com.drarezo.imfile.FileSDK;
import com.drarezo.imfile.api.logger.FileLog;
import com.drarezo.lifecycle.McAppCallbacks;
import com.drarezo.log.MLog;
import com.drarezo.main.MainHelper;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.main.event.MucFailedEvent;
import com.drarezo.main.event.MucSuccessEvent;
import com.drarezo.mam.MamSdk;
import com.drarezo.matisse.MatisseSDK;
import com.drarezo.mop.api.MopSdk;
import com.drarezo.muc.api.MucOption;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.callback.MucAuthListener;
import com.drarezo.muc.api.error.MucAuthException;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.model.UserDeptInfo;
import com.drarezo.muc.api.model.UserInfo;
import com.drarezo.muc.rx.RequestReLoginFunction;
import com.drarezo.okdownload.OkDownloadHelper;
import com.drarezo.session.activity.GroupNoticeActivity;
import com.drarezo.session.bean.V5SessionBean;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.start.activity.GuidePageActivity;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.activity.McLaunchActivity;
import com.drarezo.start.activity.SplashActivity;
import com.drarezo.start.bean.LockBean;
import com.drarezo.sticker.core.StickerCore;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.PushUtil;
import com.drarezo.util.TimeTrace;
import com.drarezo.util.TimeTraceUtil;
import com.drarezo.util.TimeUtil;
import com.drarezo.util.ToastUtils;
import com.drarezo.weex.WeexBean;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.bean.AppBean;
import com.branoro.bean.BuglyBean;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ContactBean;
import com.branoro.bean.LinkObserver;
import com.branoro.bean.MucServerListBean;
import com.branoro.bean.NotificationBean;
import com.branoro.bean.OrganizationBean;
import com.branoro.bean.ServiceNoBean;
import com.branoro.bean.SettingBean;
import com.branoro.bean.WalletNewBean;
import com.branoro.brcode.ZXingLibrary;
import com.branoro.common.sdk.ICommonContext;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.event.GetUserListEvent;
import com.branoro.commonui.type.ProcessType;
import com.branoro.core.impl.Organization;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.event.MucServerListOkEvent;
import com.branoro.events.McLoginEvent;
import com.branoro.glide.GlideApp;
import com.branoro.glide.GlideUtil;
import com.branoro.glide.McUri;
import com.branoro.glide.UserTarget;
import com.branoro.job.McJonCreator;
import com.branoro.luckymoney.LMSDK;
import com.branoro.mailnotify.info.MailNotifyInfo;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.schedule.ScheduleSDK;
import com.branoro.serviceno.SNCallback;
import com.branoro.serviceno.SNSDK;
import com.branoro.type.AppSortMode;
import com.branoro.utils.AppUtil;
import com.branoro.utils.AvChatUtil;
import com.branoro.utils.GroupUtil;
import com.branoro.utils.MailUtil;
import com.branoro.web.WebAidlManger;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;


import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.okhttp.OkHttpStack;

import okhttp3.OkHttpClient;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ConnectApplication extends CommonApplication implements IOrgContext, ICommonContext, com.branoro.web.IWrapContext {

    /**
     * Static join-point descriptor for onCreate, built by initJoinPoints at class load; onCreate
     * turns it into a runtime join point for MainAspect.afterOnCreate.
     */
    private static JoinPoint.StaticPart onCreateJoinPoint;
    /**
     * Static join-point descriptor for loadSo, built by initJoinPoints; loadSo passes it to the
     * TimeTraceAspect timing advice.
     */
    private static JoinPoint.StaticPart loadSoJoinPoint;
    /**
     * Process-wide singleton. It is null until onCreate assigns it, so getInstance and initBrcode
     * must not run earlier.
     */
    private static ConnectApplication instance = null;
    public static Map<String, Boolean> firstFindSettingHasLoaded = new HashMap<>();

    /**
     * Which process this Application object lives in, from AppUtil.getProcess. It selects the
     * branch of the switch in onCreate, and getProcess returns it; it is null before onCreate.
     */
    private ProcessType process;

    /**
     * Cached package name. isDebug tests its suffix and getServerPackageName returns it, so both
     * need onCreate to have run first.
     */
    private String packageName;
    /**
     * Starts at -1 and becomes 0 once one of the entry activities is created. While it is still
     * -1, the lifecycle callback redirects other activities to the splash screen. Each process
     * holds its own copy.
     */
    private int appStatus = -1;

    static {
        // Runs at class load, before any onCreate, so AppCompat can inflate vector drawables from
        // resources in every process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Returns null until onCreate has run in this process.
     */
    public static ConnectApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Builds the runtime join point for this call. The finally block hands it to
        // MainAspect.afterOnCreate, so the aspect runs even when a step below throws.
        JoinPoint joinPoint = Factory.makeJP(onCreateJoinPoint, this, this);
        try {
            long start = System.currentTimeMillis();


            // Assigned first so that code reached later in onCreate, such as initBrcode through
            // ConnectApplication.instance, sees a non-null instance.
            instance = this;
            // Process and package name are resolved before anything else, because the Bugly thread
            // and the process switch below read them.
            process = AppUtil.getProcess(this);
            packageName = this.getPackageName();
            // Called before super.onCreate; on releases below Android P it returns at once.
            closeAndroidPDialog();
            super.onCreate();
            // Installed right after super.onCreate, so exceptions thrown by the SDK setup that
            // follows reach this handler.
            setCrashHandler();

            //RxJavaPlugins.setErrorHandler运行时
            //如果收到一个错误通知，但是后来订阅者因为调用了其dispose() 方法而取关时，
            // RxJavaPlugins.onError() 错误仍然会被丢失并最终被写入System.err.
            RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    try {
                        // When an activity is on the stack, the error is wrapped with the top
                        // activity's class name. For example, an undeliverable error raised while
                        // MainActivity is shown is logged as "LastActivity is :" plus that name,
                        // with the original as its cause.
                        if (AppManager.getActivityStack().size() > 0) {
                            String lastActivityName = AppManager.getActivityStack().lastElement().getLocalClassName();
                            throwable = new Throwable("LastActivity is :" + lastActivityName, throwable);
                        }
                        MLog.e(throwable);
                        CrashReport.postCatchedException(throwable);
                    } catch (Exception e) {
                        // A failure while reporting is only logged, so this handler never throws
                        // back into RxJava.
                        MLog.e(e);
                    }
                }
            });
            debugMode();

            // Bugly crash reporting is initialized on a plain background thread so onCreate does
            // not wait for it. It uses the process name and package name captured above, with
            // debug off.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // buggly 初始化
                    BuglyBean.builder()
                            .context(ConnectApplication.this)
                            .key(BuildConfigHelper.Companion.buglyKey())
                            .processName(process.getProcessName())
                            .packageName(packageName)
                            .debug(false)
                            .buildApkTime("2019-1-1 00:00:00")
                            .buildApkUser("build-user")
                            .buildApkBranch("dev24-stable")
                            .init();
                }
            }).start();


            // Installs the default EventBus with the ConnectEventBusIndex subscriber index. It
            // must come before any EventBus.getDefault() call, because installDefaultEventBus
            // throws once a default instance exists.
            EventBus.builder().addIndex(new ConnectEventBusIndex()).installDefaultEventBus();

            // Runs in every process, before the process-specific branch.
            AvChatUtil.init(ConnectApplication.this);

        /*初始化友盟*/
        try {
            // The Umeng app key comes from the manifest meta-data entry UMENG_APPKEY. A missing
            // package name is only printed and startup continues.
            UMConfigure.init(this, getPackageManager()
                    .getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("UMENG_APPKEY"), "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Only MAIN and TOOLS get extra setup; every other process type falls through to the
        // shared steps after the switch.
        switch (process) {
            case MAIN:
                // application初始化
                initSDK();
                // Only the main process subscribes, so the sticky MucServerListOkEvent handler
                // runs only there.
                EventBus.getDefault().register(this);

                //异步执行
                Observable.empty().subscribeOn(Schedulers.io()).doOnTerminate(() -> {
                    // notification初始化
                    NotificationBean.ChannelBuilder channelBuilder = new NotificationBean.ChannelBuilder();
                    // Observable.empty() completes at once, so this doOnTerminate block runs once
                    // on an IO thread as a background task. Code that uses NotificationBean, the
                    // wallet, mail or Weex right after onCreate may therefore run before this
                    // setup finishes.
                    channelBuilder.msgId(getString(R.string.notification_channel_msg_id))
                            .msgName(getString(R.string.notification_channel_msg_name))
                            .otherId(getString(R.string.notification_channel_other_id))
                            .otherName(getString(R.string.notification_channel_other_name))
                            .callback(new NotificationBean.ChannelCallback() {
                                @Override
                                public void onCreate(NotificationManager manager, String channelId, String channelName) {
                                    // Each channel the builder reports is created through
                                    // getNotificationChannelHigh with the id and name it was
                                    // given.
                                    manager.createNotificationChannel(getNotificationChannelHigh(channelId, channelName, ConnectApplication.this));
                                }
                            });

                    // Hands NotificationBean the main, chat and group-notice activity classes, the
                    // session bean instance and the channel builder.
                    NotificationBean.getInstance()
                            .initComponent(
                                    MainActivity.mainClass(),
                                    V5ChatActivity.class,
                                    GroupNoticeActivity.class,
                                    V5SessionBean.Companion.getInstance(),
                                    channelBuilder);
                    // walletSDK init
                    WalletNewBean.init(getApp());
                    // 二维码初始化
                    initBrcode();
                    MailUtil.init(getApp());
                    WeexBean.init(getApp());
                }).subscribe();

                //定义后台任务  Job
                JobManager.create(this).addJobCreator(new McJonCreator());
                // 绑定WebAidl服务
                WebAidlManger.bindService(this);
                //初始化流量统计
                McTrafficStats.register(this);
                // Timed through loadSoAroundAdvice and TimeTraceAspect.
                loadSo();
                // Starts WebStartProcessService, in the main process only.
                startService(new Intent(this, WebStartProcessService.class));
                initZoomSDK();
                initUpload();
                break;
            // The tools process gets upload setup, the web AIDL binding and the initTools aspect
            // hook, but none of the SDKs from initSDK.
            case TOOLS:
                initUpload();
                WebAidlManger.bindService(this);
                initTools();
                break;
            default:
                break;
        }
        // Push, ButterKnife, lifecycle callbacks and the app sort mode are set up in every
        // process, after the process-specific work.
        PushUtil.init(this);
        ButterKnife.setDebug(false);
        registerActivityLifecycle();
        AppBean.getInstance().setMode(AppSortMode.CATEGORY_YES);
        // Logs the process name and the milliseconds elapsed since start.
        MLog.d("ConnectApplication#onCreate >>> processName: %s time: %d", process.getProcessName(), System.currentTimeMillis() - start);

        // A share platform is configured only when both its app id and its secret are non-empty;
        // otherwise it is left unset.
        if (!TextUtils.isEmpty(BuildConfigHelper.Companion.weixinAppId()) && !TextUtils.isEmpty(BuildConfigHelper.Companion.weixinAppSecret())) {
            PlatformConfig.setWeixin(BuildConfigHelper.Companion.weixinAppId(), BuildConfigHelper.Companion.weixinAppSecret());
        }
        if (!TextUtils.isEmpty(BuildConfigHelper.Companion.qqAppId()) && !TextUtils.isEmpty(BuildConfigHelper.Companion.qqAppSecret())) {
            PlatformConfig.setQQZone(BuildConfigHelper.Companion.qqAppId(), BuildConfigHelper.Companion.qqAppSecret());
        }
        } finally{
            // Runs whether or not the setup above threw.
            MainAspect.aspectOf().afterOnCreate(joinPoint);
        }
    }

    /**
     * Main-process SDK setup. MucSdk is initialized before its auth callback is registered, MopSdk
     * and MamSdk follow, IM starts on its own thread, and the McAppCallbacks startup hook
     * configures the remaining endpoints.
     */
    private void initSDK() {
        MLog.addLogStackClass(LogManagerImpl.class);
        MLog.addLogStackClass(LogManager.class);
        MLog.addLogStackClass(ImLogUtil.class);

        MLog.addLogStackClass(FileLog.class);
        MLog.getLogConfig().configShowBorders(false);


        // App key and host come from build config; MucSdk.init needs them before regAuthCallback
        // below.
        MucOption mucOption = new MucOption();
        mucOption.appKey = BuildConfigHelper.Companion.appKey();
        mucOption.host = BuildConfigHelper.Companion.mucApi();


        MucSdk.init(this, mucOption);

        MucSdk.regAuthCallback(new MucAuthListener() {
            @Override
            public void onLoginSuccess(LoginInfo loginInfo) {
                // onMucLoginSuccess runs before MucSuccessEvent is posted, so subscribers see the
                // IM connect and token refresh already started.
                onMucLoginSuccess(loginInfo);
                EventBus.getDefault().post(new MucSuccessEvent());
            }

            @Override
            public void onLoginFail(Throwable throwable) {
                MLog.e(throwable);
                // Only McHttpException failures produce a MucFailedEvent and the failure aspect
                // hook. For example, error code 401 is posted as the string "401" with the
                // exception message. Other failures are only logged.
                if (throwable instanceof McHttpException) {
                    McHttpException ex = (McHttpException) throwable;
                    String errorCode = String.valueOf(ex.getErrorCode());
                    String message = ex.getMessage();
                    EventBus.getDefault().post(new MucFailedEvent(errorCode, message));
                    mucFailedAspect(errorCode, message);
                }
            }

            @Override
            public void onLogout() {
                // Logout clears, in order, the Mop session, the MamSdk access token, mail state,
                // AV chat and the IM connection.
                MopSdk.getInstance().onLogout();
                MamSdk.clearAccessToken();
                MailUtil.clear();
                AvChatUtil.logout();
                MIMClient.disconnect();
            }

            @Override
            public void onStartLogin(boolean isPassword) {
                // MamSdk auth is cleared only for logins that do not use a password; a password
                // login keeps it.
                if (!isPassword) {
                    MamSdk.clearAuth();
                }
            }

        }, null);

        // Posted sticky, so a subscriber that registers after the password becomes invalid still
        // receives the MucFailedEvent.
        MucSdk.regPwdInvalid((code, message) -> EventBus.getDefault().postSticky(new MucFailedEvent(code, message)), null);


        MopSdk.init(this, BuildConfigHelper.Companion.mopApi(), BuildConfigHelper.Companion.appKey());


        MamSdk.builder()
                .context(this)
                .appKey(BuildConfigHelper.Companion.appKey())
                .isDebug(isDebug())
                .autoUpdateAll(BuildConfigHelper.Companion.appMamAutoUpdateH5())
                .defaultMamUrl(BuildConfigHelper.Companion.mamApi())
                .mamApi(BuildConfigHelper.Companion.mamApi())
                .useFileDownloader(BuildConfigHelper.Companion.enableFileDownloader())
                .withCardInfo(BuildConfigHelper.Companion.fGetWidgetWithCardInfo())
                .init();

        // IM is initialized off the main thread; IM-dependent calls right after initSDK may find
        // it not yet built.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initIM();
            }
        }).start();

        registerMcAppCallbacks(new McAppCallbacks() {
            @Override
            public void onAppStartup() {
                try {
                    // A refresh failure is printed and the remaining endpoint setup still runs.
                    MamSdk.refresh(MucSdk.empId(), MucSdk.accessToken(), MucSdk.uid(), MucSdk.getInstance().lastPassword());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // ContactBean, Wrap, LMSDK, SNSDK, ScheduleSDK, the downloaders, HttpSDK,
                // StickerCore and MatisseSDK all take their URLs, keys and flags from
                // BuildConfigHelper here, once per app startup.
                ContactBean.init(BuildConfigHelper.Companion.immApi());
                Wrap.setImmApi(BuildConfigHelper.Companion.immApi());
                Wrap.setSidDelimiter(BuildConfigHelper.Companion.sidDelimiter());
                Wrap.setWalletApi(BuildConfigHelper.Companion.walletUrl());
                Wrap.setWalletWss(BuildConfigHelper.Companion.walletWss());
                Wrap.setWalletPartner(BuildConfigHelper.Companion.walletPartner());
                Wrap.setWalletNewApi(BuildConfigHelper.Companion.walletNewUrl());

                LMSDK.setAPPKEY(BuildConfigHelper.Companion.appKey());
                LMSDK.setLmUrl(BuildConfigHelper.Companion.lmApi());
                LMSDK.setMcWallet(BuildConfigHelper.Companion.walletNewUrl());

                SNSDK.setAPPKEY(BuildConfigHelper.Companion.appKey());
                SNSDK.setSnHost(BuildConfigHelper.Companion.mpmApi());
                SNSDK.setSnImgtextDetailUrl(BuildConfigHelper.Companion.serviceImgtextDetailApi());
                SNSDK.setSNCallback(new SNCallback() {
                    @Override
                    public void onOpenMailNotify(MailNotifyInfo mailNotifyInfo) {
                        MailUtil.openMailFromSN(ConnectApplication.this, mailNotifyInfo);
                    }
                });

                ScheduleSDK.setSchedule_url(BuildConfigHelper.Companion.scheduleUrl());
                // The downloader gets the application context wrapped with R.style.AppStyle, plus
                // the package-name-based debug flag.
                MideaFileDownloader.init(new ContextThemeWrapper(getApplicationContext(), R.style.AppStyle), ConnectApplication.this.isDebug());
                OkDownloadHelper.Companion.init(getBaseContext());
                HttpSDK.setMc_crt_name(BuildConfigHelper.Companion.crt());
                StickerCore.init(BuildConfigHelper.Companion.immApi());
                // Sticker requests go through MucRestInterceptor.
                StickerCore.addInterceptor(new MucRestInterceptor());

                MatisseSDK.F_EDIT_IMAGE = BuildConfigHelper.Companion.fEditImage();
            }

            @Override
            public void onAppBackground(long lasts) {
            }

            @Override
            public void onAppForeground(long background) {
            }
        });

    }

    private void initIM() {
        MIMClient.builder(this)
                .appkey(BuildConfigHelper.Companion.appKey())
                .msgServer(BuildConfigHelper.Companion.imMsgHost())
                .msgPort(BuildConfigHelper.Companion.imMsgPort())
                .immHost(BuildConfigHelper.Companion.immApi())
                .filePrinter(new AndroidFileLogPrinter())
                .fileServer(BuildConfigHelper.Companion.imFileHost())
                .filePort(BuildConfigHelper.Companion.imFilePort())
                .fileServerV5(BuildConfigHelper.Companion.imFileV5Host())
                .filePortV5(BuildConfigHelper.Companion.imFileV5Port())
                .fileHttpV5(BuildConfigHelper.Companion.imFileV5Api())
                .useV5File(useV5FileService())
                .isDevVersion(isDebug())/*设置打印日志选项true: 会打印日志   false：不打印日志 */
                .registerListener(new FileListener() {
                    @Override
                    public void onResult(IMMessage message, boolean isUpload) throws RuntimeException {
                        // On upload, a message whose file server is not in the known list is
                        // rejected with FileBisException (R.string.file_err_server), which aborts
                        // the transfer. On download, the server info is written into the message
                        // instead.
                        if (isUpload) {
                            if (!MucServerListBean.isValid(message)) {
                                throw new FileBisException(R.string.file_err_server, "not found server in file servers");
                            }
                        } else {
                            MucServerListBean.putFileServerToMessage(message);
                        }
                    }

                    @Override
                    public void onResult(IMMessage error) {

                    }
                })
                .registerListener(new ExMessageListener() {
                    @Override
                    public void onResult(String message) {
                        MLog.d("ExTypeMessage:" + message);
                    }
                })
                .registerListener(new MessageListener() {
                    @Override
                    public void serviceNo(IMMessage result) {
                        ServiceNoBean.savePushByIM(result);
                    }
                })
                .registerListener(new StatusListener() {
                    @Override
                    public void change(StatusCode statusCode) {
                        // IM connection status changes are handed to MainHelper.
                        MainHelper.Companion.onImResult(ConnectApplication.this, statusCode);
                    }
                })
                .registerListener(new TeamNoticeListener() {
                    @Override
                    public void onResult(IMMessage notice) {
                        GroupUtil.prepareForNotice(getApplicationContext(), notice);
                    }
                })
                .registerListener(new ImOptionListener() {
                    @Override
                    public void report(Exception ex) {
                        // IM SDK errors go to the same crash reporter as reportException.
                        reportException(ex);
                    }

                    @Override
                    public String nickName() {
                        // Falls back to the login uid when no user profile has been loaded yet.
                        UserInfo userInfo = MucSdk.curUserInfo();
                        return userInfo != null ? userInfo.getName() : MucSdk.uid();
                    }

                    @Override
                    public boolean prepareSession() {
                        // The IM SDK may open a session only while MucSdk reports that login is
                        // possible.
                        return MucSdk.canLogin();
                    }

                    @Override
                    public String currentUsername() {
                        return MucSdk.uid();
                    }
                })
                .registerListener(new TimeListener() {
                    @Override
                    public void fix(boolean isMillis, long time) {
                        // Only millisecond corrections update the TimeUtil offset; any other
                        // correction is ignored.
                        if (isMillis) {
                            TimeUtil.setOffset(time);
                        }
                    }
                })
                .init();

    }


    /**
     * Glide内存清理
     *
     * @param level 设置清理等级
     */
    @Override
    public void onTrimMemory(int level) {
        // Passes the same trim level to Glide, so its memory caches shrink in step with the
        // system's request.
        super.onTrimMemory(level);
        GlideApp.get(this).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Clears Glide's memory caches entirely on low memory.
        GlideApp.get(this).clearMemory();
    }

    private void initBrcode() {
        try {
            // Reads the static instance, which onCreate assigns first; any exception here is only
            // logged.
            ZXingLibrary.initDisplayOpinion(ConnectApplication.instance);
            ZXingLibrary.enableMaxWidth(BuildConfigHelper.Companion.barCodeFirst());
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @Override
    public String getLastUid() {
        // Read straight from MucSdk, so it reflects the current session rather than a stored
        // value.
        return MucSdk.uid();

    }

    @Override
    public String getLastName() {
        // Needs a loaded user, because the result of curUserInfo() is used directly.
        return MucSdk.curUserInfo().getName();
    }


    /**
     * Sticky and delivered on a background thread, so an event posted before this object
     * registered is delivered at registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MucServerListOkEvent event) {
        onMucServerListOK();
    }

    private void connectIm() {
        // Connects only while MucSdk can log in. The option is built on the calling thread from
        // uid, empId and access token, and MIMClient.connect runs on AppUtil.appPool.
        if (MucSdk.canLogin()) {
            Observable.just(MIMSdkOption.builder()
                    .username(MucSdk.uid())
                    .empId(MucSdk.empId())
                    .accessToken(MucSdk.accessToken())
                    .build())
                    .subscribeOn(AppUtil.appPool())
                    .subscribe(MIMClient::connect);
        }
    }

    /**
     * Empty body; it serves only as a McAspect point, called first on login success.
     */
    @McAspect
    private void getFileServers() {

    }

    /**
     * Called from the MucSdk login callback. It connects IM and refreshes SSO before building the
     * AOP user info, then logs in to AV chat, resets organization data and fetches the contact
     * access list.
     */
    private void onMucLoginSuccess(LoginInfo loginInfo) {
        getFileServers();
        connectIm();

        //后台自动刷新Sso
        MamSdk.refresh(MucSdk.empId(), MucSdk.accessToken(), MucSdk.uid(), MucSdk.getInstance().lastPassword());
        UserInfo user = loginInfo.getUserInfo();
        AOPUserInfo info = new AOPUserInfo();
        info.accessToken = MucSdk.accessToken();
        info.uid = MucSdk.uid();
        info.name = user.getName();
        info.password = MucSdk.getInstance().lastPassword();
        // Department details come only from the first entry. With an empty or null list,
        // employeenumber and positionName stay unset on the AOP info.
        if (user.getUserDeptInfoList() != null && !user.getUserDeptInfoList().isEmpty()) {
            UserDeptInfo deptInfo = user.getUserDeptInfoList().get(0);
            info.employeenumber = user.getEmployeeNumber();
            info.positionName = deptInfo.getPositionName();

        }
        AOPPoint.getUserInfoSuccess(info);


        if (AppManager.getActivityStack().size() > 0) {
            Activity activity = AppManager.getCurrentActivity();
            if (activity != null && activity instanceof BaseActivity) {
                ((BaseActivity) activity).isResumedState();
            }
        }

        CrashReport.setUserId(MucSdk.uid());
        // The AV chat login sits in finally, so it runs even if the aspect call or the sticky
        // McLoginEvent post throws; with no current user it gets an empty employee number.
        try {
            AOPPoint.loginSuccess();
            EventBus.getDefault().postSticky(McLoginEvent.success());
        } catch (Exception ex) {
            MLog.e(ex);
        } finally {
            UserInfo curUser = MucSdk.curUserInfo();
            AvChatUtil.login(ConnectApplication.this, MIMClient.getUsername(), curUser != null ? curUser.getEmployeeNumber() : "");

        }

        // OrgSDK must be initialized before the organization singleton is reset and queried below.
        OrgSDK.init(ConnectApplication.this);
        Organization.getInstance(ConnectApplication.this).reset();

        // The access list is fetched on an IO thread. It is stored only when the user is still
        // logged in when the result arrives and the call succeeded, and saved as JSON under the
        // key that getContactAccessList reads.
        Organization.getInstance(ConnectApplication.this).getOrgClient().getUserAccessList()
                .subscribeOn(Schedulers.io()).subscribe(listResult -> {
            if (isLogin()) {
                if (listResult.isSuccess()) {
                    ConfigBean.getInstance().config("user_contacts_user_access", new Gson().toJson(listResult.getData()));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        });


        FileSDK.setUsername(MucSdk.uid());

        // The IDM token is pre-fetched only when the build flag enables it.
        if (BuildConfigHelper.Companion.fIdmToken()) {
            //预初始化idm_token
            MucSdk.getInstance().updateIdmToken();
        }

        mucSuccessAspect(loginInfo);
    }

    /**
     * Empty McAspect hook, called last in onMucLoginSuccess with the login info.
     */
    @McAspect
    private void mucSuccessAspect(LoginInfo loginInfo) {

    }

    /**
     * Empty McAspect hook, called only by the tools process.
     */
    @McAspect
    private void initTools() {

    }

    /**
     * Called from the sticky MucServerListOkEvent subscriber; its body is empty here.
     */
    public void onMucServerListOK() {

    }

    /**
     * Android calls onTerminate only in emulated environments, so this cleanup does not run on a
     * device when the process is killed.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        EventBus.getDefault().unregister(this);
        PushUtil.destroy(this);
    }

    /**
     * super.attachBaseContext must run before BuglyBean.installTinker, which needs the base
     * context. Any exception is logged instead of failing startup, and both timing lines go to the
     * TimeTrace tag.
     */
    @Override
    protected void attachBaseContext(Context base) {
        try {
            long attachStart = System.currentTimeMillis();
            Log.i("TimeTrace", "TimeTrace application attachBaseContext:" + attachStart);
            super.attachBaseContext(base);
            BuglyBean.installTinker();
            Log.i("TimeTrace", "TimeTrace application attachBaseContext cost:" + (System.currentTimeMillis() - attachStart));
        } catch (Exception e) {
            MLog.e(e);
        }
    }


    @Override
    public boolean isLogin() {
        // Logged in means MucSdk has a current user profile loaded.
        return MucSdk.curUserInfo() != null;
    }

    @Override
    public boolean buildConfigVBoolean(String key) {
        // Unknown keys read as false.
        return BuildConfigHelper.Companion.bool(key, false);
    }

    @Override
    public String getServerPackageName() {
        return this.packageName;
    }

    @Override
    public com.branoro.commonui.model.UserInfo getUserByUid(String uid) {
        // Looks up the local organization DAO and returns null when the uid is not found there.
        OrganizationUser organizationUser = OrgDaoFactory.getUserDao(this).searchUserByUid(uid, null);
        if (organizationUser != null) {
            com.branoro.commonui.model.UserInfo userInfo = new com.branoro.commonui.model.UserInfo();
            userInfo.setUid(uid);
            userInfo.setCn(organizationUser.getCn());
            userInfo.setDepartmentName(organizationUser.getDepartmentname());
            userInfo.setPositionName(organizationUser.getPositionname());
            return userInfo;
        }
        return null;

    }

    @Override
    public void createH5Extra(Object extraObject) {
        // Accepts a String, a JSONObject or a non-empty Map; null, an empty map and any other type
        // are ignored.
        if (extraObject == null) {
            return;
        }
        if (extraObject instanceof String) {
            //处理字符串形式
            PluginBean.getInstance(this).setExtrasStr((String) extraObject);
        } else if (extraObject instanceof JSONObject) {
            PluginBean.getInstance(this).setExtras((JSONObject) extraObject);
        } else if (extraObject instanceof Map) {
            Map map = (Map) extraObject;
            if (!map.isEmpty()) {
                PluginBean.getInstance(CommonApplication.getApp()).createExtra(map);
            }
        }
    }

    @Override
    public List<com.branoro.commonui.model.UserInfo> getMembersById(String uid) {
        List<Member> objects;
        try {
            objects = GroupManager.get().getMembers(uid, DataFetchType.LOCAL_REMOTE);
        } catch (Exception e) {
            MLog.e(e);
            objects = null;
        }
        List<com.branoro.commonui.model.UserInfo> userInfoList = new ArrayList<>();
        if (objects != null && objects.size() > 0) {
            userInfoList.addAll(convertToUserInfo(objects));
        } else {
            // 获取不到群成员就异步获取
            Flowable.fromCallable(() -> GroupManager.get().getMembers(uid, DataFetchType.LOCAL))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<Member>>() {
                        @Override
                        public void accept(List<Member> members) throws Exception {
                            List<com.branoro.commonui.model.UserInfo> infoList = convertToUserInfo(members);
                            if (infoList != null && infoList.size() > 0) {
                                // 下载到群成员推送给h5
                                EventBus.getDefault().post(new GetUserListEvent(infoList));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    });
        }
        return userInfoList;
    }

    /**
     * Maps member accounts to organization users by uid. Only members OrganizationBean knows
     * become entries, and only uid, cn and position are set, without the department that
     * getUserByUid fills in.
     */
    private List<com.branoro.commonui.model.UserInfo> convertToUserInfo(List<Member> data) {
        List<String> uids = new ArrayList<>();
        List<OrganizationUser> organizationUserList = null;
        List<com.branoro.commonui.model.UserInfo> userInfoList = new ArrayList<>();
        if (data != null && data.size() > 0) {
            for (Member obj : data) {
                uids.add(obj.getAccount());
            }
            organizationUserList = OrganizationBean.getInstance().getUsersByIds(uids.toArray(new String[uids.size()]));
        }
        if (organizationUserList != null && organizationUserList.size() > 0) {
            for (OrganizationUser o : organizationUserList) {
                com.branoro.commonui.model.UserInfo userInfo = new com.branoro.commonui.model.UserInfo();
                userInfo.setUid(o.getUid());
                userInfo.setCn(o.getCn());
                userInfo.setPositionName(o.getPositionname());
                userInfoList.add(userInfo);
            }
            return userInfoList;
        }
        return userInfoList;
    }

    @Override
    public void glidePause(Context context) {
        GlideUtil.pause(context);
    }

    @Override
    public void glideResume(Context context) {
        GlideUtil.resume(context);
    }

    @Override
    public void loadProfilePicture(ImageView imageView, String uid, @Nullable RequestListener<Drawable> requestListener) {
        // Same as the four-argument overload with isDisplayCard set to true.
        GlideUtil.createContactHead(imageView, uid, true, requestListener);
    }

    @Override
    public void loadProfilePicture(ImageView imageView, String uid, boolean isDisplayCard, @Nullable RequestListener<Drawable> requestListener) {
        GlideUtil.createContactHead(imageView, uid, isDisplayCard, requestListener);
    }

    /**
     * errorRes serves as both the placeholder and the error image; any Glide exception is logged.
     */
    @Override
    public void loadUrlImage(ImageView imageView, String url, int errorRes) {
        try {
            GlideApp.with(imageView.getContext()).load(url).placeholder(errorRes).error(errorRes).into(imageView);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @Override
    public void loadProfile(TextView textView, final String format, String unionId, String uid) {
        // Loads the user through Glide with no disk cache, and shows the name, or the uid when the
        // name is empty, through format when one is given. For example, format "%s joined" with an
        // empty name and uid "u123" shows "u123 joined".
        GlideApp.with(textView).as(OrganizationUser.class)
                .load(McUri.toGetUserUri(null, unionId, uid))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontTransform()
                .dontAnimate()
                .into(new UserTarget<View>(textView) {
                    @Override
                    public void onResourceReady(@NonNull OrganizationUser organizationUser, @Nullable Transition<? super OrganizationUser> transition) {
                        if (!TextUtils.isEmpty(format)) {
                            textView.setText(String.format(format, TextUtils.isEmpty(organizationUser.getName()) ? organizationUser.getUid() : organizationUser.getName()));
                        } else {
                            textView.setText(TextUtils.isEmpty(organizationUser.getName()) ? organizationUser.getUid() : organizationUser.getName());

                        }
                    }
                });
    }

    @Override
    public Observable preLoadUsers(String... targetId) {
        // Requests the users with the minimal organization request headers.
        return Organization.getInstance(ConnectApplication.this).getUsers(OrgRequestHeaderBuilder.min(), targetId);
    }

    @Override
    public String getNickName(String uid) {
        return getNickName(uid, null);
    }

    @Override
    public String getNickName(String uid, String cn) {
        // Returns the stored cn, or the uid itself when the local DAO has no match.
        OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(uid, cn);
        if (user != null) {
            return user.getCn();
        }
        return uid;
    }

    @Override
    @NonNull
    public String getBaseAppKey() {
        // Reads the app key from build config on each call; the token, uid and empId getters below
        // read MucSdk's current session the same way.
        return BuildConfigHelper.Companion.appKey();
    }

    @Override
    @NonNull
    public String getAccessToken() {
        return MucSdk.accessToken();
    }

    @Override
    @NonNull
    public String getUid() {
        return MucSdk.uid();
    }

    @Override
    @NonNull
    public String getEmpId() {
        return MucSdk.empId();
    }

    @Override
    public boolean isDebug() {
        // Debug is decided by package-name suffix, so it needs packageName from onCreate. For
        // example, a name ending in "uat" returns true; "test5" has its own check because it does
        // not end in "test".
        return packageName.endsWith("test") ||
                packageName.endsWith("uat") ||
                packageName.endsWith("poc") ||
                packageName.endsWith("dev") ||
                packageName.endsWith("demo") ||
                packageName.endsWith("sit") ||
                packageName.endsWith("test5");
    }

    @Override
    @NonNull
    public AbsRequestReLoginFunction getReLoginFunction() {
        // A new relogin function is created on each call.
        return new RequestReLoginFunction();
    }


    @McAspect
    private void mucFailedAspect(String errorCode, String message) {
    }

    /**
     * Passed to the IM builder as useV5File, so IM file transfer uses the V5 file-server host,
     * port and API.
     */
    private boolean useV5FileService() {
        return true;
    }

    /**
     * Builds the runtime join point from loadSoJoinPoint and passes it straight to the timing
     * advice.
     */
    @TimeTrace
    @McAspect
    private void loadSo() {
        JoinPoint joinPoint = Factory.makeJP(loadSoJoinPoint, this, this);
        loadSoAroundAdvice(this, joinPoint, TimeTraceAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    // 统计 loadSo 的耗时
    private static final Object loadSoAroundAdvice(ConnectApplication application, JoinPoint joinPoint,
            TimeTraceAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        // Reads the TimeTrace annotation from the method signature. In collect mode the elapsed
        // milliseconds are added to TimeTraceUtil; otherwise a line such as tag, method name,
        // "cost 12ms" is logged. The advice always returns null.
        MethodSignature signature = (MethodSignature) proceedingJoinPoint.getSignature();
        TimeTrace annotation = signature.getMethod().getAnnotation(TimeTrace.class);
        String tag = annotation.value();
        boolean collectMode = annotation.isCollectMode();
        long traceStart = System.currentTimeMillis();
        loadSoBody(application, proceedingJoinPoint);
        long cost = System.currentTimeMillis() - traceStart;
        if (collectMode) {
            TimeTraceUtil.addCollect(signature.getMethod(), cost);
        } else {
            MLog.d(tag + " " + TimeTraceUtil.getMethodName(signature.getMethod()) + " cost " + cost + "ms");
        }
        return null;
    }

    /**
     * The loadSo work itself; its body is empty here, so the advice times an empty call.
     */
    private static final void loadSoBody(ConnectApplication application, JoinPoint joinPoint) {
    }

    /**
     * 初始化上传服务
     */
    private void initUpload() {
        // Same empty-Observable pattern as in onCreate: initUploadService runs once on an IO
        // thread, so uploads started right after onCreate may see the old settings.
        Observable.empty().subscribeOn(Schedulers.io()).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                initUploadService();
            }
        }).subscribe();
    }

    private void initUploadService() {
        // Sets the upload service namespace and swaps its HTTP stack for OkHttp; both are static,
        // so they apply to every upload in this process.
        UploadService.NAMESPACE = "com.drarezo.egxt";
        // The platform's default trust and host name checks verify the upload server.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .build();

        UploadService.HTTP_STACK = new OkHttpStack(okHttpClient);
    }

    private void debugMode() {
    }

    @McAspect
    public void initZoomSDK() {
    }

    private void registerActivityLifecycle() {
        new AppBrandRemoteLifecycleCallbacks(ConnectApplication.this);
        // LockBean is registered for activity lifecycle events before the redirect callback below.
        registerActivityLifecycleCallbacks(LockBean.getInstance(this));
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The first time any of the four entry screens is created, appStatus becomes 0 for
                // good. Until then, creating any other activity except ModuleWebActivity finishes
                // it and starts SplashActivity with NEW_TASK and CLEAR_TOP. For example, if the
                // process is restored straight into a chat screen, that screen is finished and the
                // splash screen is shown instead.
                String className = activity.getClass().getName();
                //非以上界面直接启动时，跳转到启动页
                if (TextUtils.equals(className, SplashActivity.class.getName())
                        || TextUtils.equals(className, LoginActivity.class.getName())
                        || TextUtils.equals(className, GuidePageActivity.class.getName())
                        || TextUtils.equals(className, McLaunchActivity.class.getName())) {
                    appStatus = 0;
                }
                if (appStatus == -1 && !(activity instanceof ModuleWebActivity)) {
                    Intent intent = new Intent(ConnectApplication.this, SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    activity.finish();

                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void setCrashHandler() {
        // Replaces the default handler for all threads. A MucAuthException, directly or as the
        // immediate cause, shows a toast and opens the login screen; every other error ends in
        // AppManager.exit. Both paths report to Bugly first.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                MLog.e(ex);
                CrashReport.postCatchedException(ex);
                if (ex instanceof MucAuthException || ex.getCause() instanceof MucAuthException) {
                    ToastUtils.showShort(ConnectApplication.this, R.string.mc_get_user_info_error);
                    //回到登录页
                    LoginActivity.intent(ConnectApplication.this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
                } else {
                    AppManager.exit();
                }
            }

        });
    }

    @Override
    public LinkObserver regLinkBean(FragmentActivity context) {
        // The observer is registered before it is returned; unRegLinkBean undoes this.
        LinkObserver linkObserver = LinkObserver.newInstance(context);
        linkObserver.register();
        return linkObserver;
    }

    @Override
    public void unRegLinkBean(Object context) {
        try {
            // Only LinkObserver objects are unregistered; anything else is ignored, and exceptions
            // are printed.
            if (context instanceof LinkObserver) {
                ((LinkObserver) context).unregister();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @NonNull
    public String getOrgServerUrl() {
        return BuildConfigHelper.Companion.contactsApi();
    }

    @Nullable
    @Override
    public String getContactAccessList() {
        // Returns the JSON that onMucLoginSuccess stores after a successful access-list fetch, or
        // whatever ConfigBean holds before that.
        return ConfigBean.getInstance().get("user_contacts_user_access");
    }

    @Override
    public void reportException(Throwable ex) {
        CrashReport.postCatchedException(ex);
    }

    @Override
    public String getLanguage() {
        // The simplified-Chinese fallback, "zh_CN", is used only when ConfigBean throws, not when
        // the stored value is absent.
        try {
            return ConfigBean.getInstance().get("sys_language");
        } catch (Exception e) {
            MLog.e(e);
            return Locale.SIMPLIFIED_CHINESE.toString();
        }
    }

    @Override
    public int getServiceRecMode(int aid) {
        // Returns 2 for an aid registered in SettingBean's SN set, and 0 for any other.
        if (SettingBean.getInstance().inSNAid(aid)) {
            return 2;
        }
        return 0;
    }

    @Override
    @McAspect
    public IBinder matchBinder(String processName) {
        // Returns null here; the method is marked as a McAspect point.
        return null;
    }

    @Override
    public int getOrgVersion() {
        return 2;
    }

    @Override
    public boolean isFullPathMode() {
        return true;
    }

    @Override
    @NonNull
    public Activity getCurrentActivity() {
        return AppManager.getCurrentActivity();
    }

    @Override
    public void goBackToActivity(@NonNull Class<?> clazz) {
        // Navigates back only when a MainActivity is on the stack; otherwise the call does
        // nothing.
        boolean contain = false;
        for (Activity activity : AppManager.getActivityStack()) {
            if (activity instanceof MainActivity) {
                contain = true;
                break;
            }
        }
        if (contain) {
            AppManager.goBackToActivity(clazz);
        }
    }

    @Override
    public void reportError(Exception e) {
        reportException(e);
    }

    @Override
    public long getAccessTokenUpdateTime() {
        return MamSdk.accessTokenUpdateTime();
    }

    public ProcessType getProcess() {
        return process;
    }

    @Override
    public String getHost() {
        return BuildConfigHelper.Companion.api();
    }

    @Override
    public Observable<String> logout() {
        return MainHelper.Companion.logout();
    }

    @Override
    public void createContactHead(@NonNull ImageView iv, Object targetId) {
        // Only IMMessage targets load a head image; null and other types are ignored.
        if (targetId == null) {
            return;
        }
        if (targetId instanceof IMMessage) {
            GlideUtil.createContactHead(iv, (IMMessage) targetId);
        }
    }


    /*
     * 关闭Android P 隐藏API弹窗
     */
    private void closeAndroidPDialog() {
        // Releases below Android P return at once. The two reflection blocks catch their errors
        // separately, so a failure in the first does not skip the second, which sets
        // mHiddenApiWarningShown on the current ActivityThread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // 9.0以下的版本没有弹窗提醒
            return;
        }
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        // Static blocks run in source order at class load, so the join points exist before any
        // onCreate or loadSo call uses them.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // Each descriptor is for method execution; the modifier strings "1" and "2" are the
        // reflection bit values for public and private, matching onCreate and loadSo.
        Factory factory = new Factory("ConnectApplication.java", ConnectApplication.class);
        onCreateJoinPoint =
                factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreate", "com.branoro.ConnectApplication", "", "",
                        "", "void"), 220);

        loadSoJoinPoint =
                factory.makeSJP("method-execution", factory.makeMethodSig("2", "loadSo", "com.branoro.ConnectApplication", "", "",
                        "", "void"), 1138);
    }
}
