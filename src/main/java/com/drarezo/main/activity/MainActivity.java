/*
 * The app's main activity: it installs HomeFragment as the content, registers a connectivity
 * receiver, and sets up session, favorites, helper and SDK instances in onCreate. On resume it
 * clears notifications and may start a call-state listener; onDestroy removes the receiver and
 * that listener. EventBus events trigger restarts, upgrade checks, logout and login-failure
 * handling. onNewIntent reads extras to switch tabs, show a kicked dialog or log out.
 * IntentBuilder makes launch intents aimed at whatever class mainClass() returns.
 */
package com.drarezo.main.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import butterknife.ButterKnife;

import com.drarezo.aop.AOPPoint;
import com.drarezo.app.MamModuleObserver;
import com.drarezo.base.McLifecycleProvider;
import com.drarezo.base.StatusBarUtil;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.egxt.R;
import com.drarezo.favorites.Favorites;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.log.MLog;
import com.drarezo.main.HomeFragment;
import com.drarezo.main.MainHelper;
import com.drarezo.main.event.MucFailedEvent;
import com.drarezo.mop.api.MopFetcher;
import com.drarezo.mop.api.MopSdk;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.bean.SessionSubtextBean;
import com.drarezo.session.bean.V5SessionBean;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.bean.LockBean;
import com.drarezo.start.bean.ShortcutHelper;
import com.drarezo.start.fragment.DeviceBindFragment;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.DeviceUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.NotificationBean;
import com.branoro.bean.SplashAdBean;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.LoginEventMc;
import com.branoro.events.RefreshThemeEventMc;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.UpdateAppEvent;
import com.branoro.receiver.ConnectionChangeReceiver;
import com.branoro.type.MainFromType;
import com.branoro.utils.FragmentUtil;
import com.branoro.utils.MCPhoneStateListener;

import io.reactivex.functions.Consumer;

import java.io.Serializable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends McBaseActivity {


    public static final String EXTRA_TAB_POSITION = "tabPosition";
    public static final String EXTRA_KICKED = "kicked";
    public static final String EXTRA_LOGOUT = "logout";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_FROM1 = "from1";


    private HomeFragment homeFragment;
    private ConnectionChangeReceiver mConnectionChangeReceiver;
    private MCPhoneStateListener mcPhoneStateListener;

    /**
     * The class that launch intents built by IntentBuilder are aimed at.
     */
    @McAspect
    public static Class mainClass() {
        return MainWebActivity.class;
    }

    public static boolean isMainWeb() {
        // Compares class names, so it is true exactly when mainClass() gives MainWebActivity.
        return TextUtils.equals(mainClass().getName(), MainWebActivity.class.getName());
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.transparentFullscreenStatusBar(this);
        StatusBarUtil.setStatusBarLightMode(this);
    }

    @Override
    public boolean hasActionbar() {
        return false;
    }

    public static boolean isTouchable = true;

    /**
     * 禁用默认的将当前activity转为非透明的行为
     *
     * @return true 禁用  false 启用  默认false
     */
    @Override
    public boolean disableConvertActivityFromTranslucent() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before binding and before the fragment is put into the main
        // container.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        registerReceiver();
        //init local message preview
        SessionSubtextBean.init(getContext());
        // getHomeFragment also stores the instance in homeFragment, which the back handlers and
        // onNewIntent use later.
        FragmentUtil.replaceFragment(getSupportFragmentManager(), getHomeFragment(), com.branoro.wrap.R.id.main);
        AOPPoint.showInMain(this);
        MucSdk.regAuthCallback(DeviceBindFragment.attach(getActivity()), getLifecycle());
        // Runs the lock check with the launch intent; onNewIntent repeats it for each later
        // intent.
        LockBean.getInstance(this).startInMainPage(this, getIntent());
        getLifecycle().addObserver(new MamModuleObserver());

        Favorites.Companion.getInstance(this);//初始化收藏
        MainHelper.Companion.getInstance(this);

        initPrivacy(); //隐私政策弹窗

        initFlavorsBean(); //初始化渠道包化的数据

        // 初始化并刷新启动页的图片广告
        initSplashAdvertisement(this);

        // The fetcher reads the employee id and Android ID at the moment the SDK asks, not once at
        // setup.
        MopSdk.getInstance().setup(new MopFetcher() {
            @Nullable
            @Override
            public String fetchEmpId() {
                return MucSdk.empId();
            }

            @Nullable
            @Override
            public String fetchDeviceId() {
                return DeviceUtils.getAndroidID(getContext());
            }
        });

       //V5 获取全局上下文
        V5SessionBean.Companion.getInstance().setMainContext(getContext());
        //更新长短按钮
        ShortcutHelper.Companion.dynamicShortcuts(this);

        // Runs once, when the main message queue first goes idle, so the ad refresh waits until
        // startup work is done. Returning false removes the handler afterward.
        Looper.myQueue().addIdleHandler(() -> {
            SplashAdBean.refreshStartAdvertisement(this);
            return false;
        });
    }

    @McAspect
    private Fragment getHomeFragment() {
        homeFragment = HomeFragment.newInstance();
        return homeFragment;
    }
    //隐私政策弹窗
    @McAspect
    protected void initPrivacy() {



    }

    //初始化渠道包化的数据
    @McAspect
    protected void initFlavorsBean() {

    }

    //初始化并刷新启动页的图片广告
    @McAspect
    protected void initSplashAdvertisement(final McLifecycleProvider provider) {

    }

    @McAspect
    @Override
    protected void onResume() {
        super.onResume();
        // Opening the main screen clears the pending notification.
        NotificationBean.getInstance().cancel();
        // Attached again on every resume; unregisterReceiver later calls the observer's onDestroy.
        ConnectionChangeReceiver.Observer.getInstance().attach(this);
        // The call-state listener is set up only when this build flag is on.
        if(BuildConfigHelper.Companion.fCallerInfo()){
            registerPhoneStateListener();
        }
    }

    private void registerPhoneStateListener() {
        // The permission is requested on every resume, but the null check below limits
        // registration to one time.
        RxPermissionsUtils.getInstance(this).request(Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // The listener is registered once, and only if permission is granted.
                        // Errors are only logged.
                        if (granted && mcPhoneStateListener == null) {
                            mcPhoneStateListener = new MCPhoneStateListener(MainActivity.this);
                            TelephonyManager telephonyManager = (TelephonyManager) MainActivity.this.getSystemService(Service.TELEPHONY_SERVICE);
                            telephonyManager.listen(mcPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        // LISTEN_NONE stops call-state callbacks for the listener registered in
        // registerPhoneStateListener.
        if (mcPhoneStateListener != null) {
            ((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(mcPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        MLog.d("MainActivity onDestroy");
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshThemeEventMc event) {
        // A theme change sends the user back to the main activity through MainHelper.
        MainHelper.Companion.goToMainActivity(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key on key-up goes first to the home fragment. If the fragment does not handle
        // it, the task moves to the background instead of finishing this activity. The event is
        // always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (homeFragment == null || !homeFragment.onBackPressed()) {
                moveTaskToBack(true);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // After the home fragment declines the press, a back-stack entry is popped if there is
        // one; only with an empty stack does the default behavior run.
        if (homeFragment == null || !homeFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @McAspect
    private void updateExtraTokenTime() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LockBean.getInstance(this).startInMainPage(this, intent);
        // The extras are checked in a fixed order and only the first one found is acted on, so an
        // intent with both tabPosition and logout only switches the tab.
        if (intent != null) {
            if (intent.hasExtra(EXTRA_TAB_POSITION)) {
                if (homeFragment != null) {
                    homeFragment.setCurrentTab(intent.getIntExtra(EXTRA_TAB_POSITION, 0));
                }
            } else if (intent.hasExtra(EXTRA_KICKED)) {
                // The kicked extra has to hold a serialized StatusCode, which is passed on to the
                // kicked dialog.
                StatusCode statusCode = (StatusCode) intent.getSerializableExtra(EXTRA_KICKED);
                MainHelper.Companion.showKickedDialog(this, statusCode);
            } else if (intent.hasExtra(EXTRA_LOGOUT)) {
                gotoLogin();
                // Finishing after starting login takes the main screen out of the task.
                finish();
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEventMc eventMc) {
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LogoutEvent event) {
        hideTipsDialog();
        updateExtraTokenTime();
        // Sends an intent with EXTRA_LOGOUT set to true; when it reaches this instance,
        // onNewIntent opens login and finishes.
        MainActivity.intent(getActivity())
                .extra(MainActivity.EXTRA_LOGOUT, true)
                .start();
    }

    private void gotoLogin() {
        LoginActivity.intent(this).start();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption interruption) {
        hideTipsDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshLanguageEvent event) {
        MainHelper.Companion.restartMainActivity(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateAppEvent updateAppEvent) {
        // The upgrade check runs here with the same arguments as on HideSyncLoadingEvent.
        MainHelper.Companion.getInstance(this).checkForUpgrade(this, null, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideSyncLoadingEvent event) {
        MainHelper.Companion.getInstance(this).checkForUpgrade(this, null, true);
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    /**
     * 监听网络连接的变化
     */
    private void registerReceiver() {
        // Listens for the connectivity-change broadcast action; the receiver is kept so it can be
        // unregistered in onDestroy.
        mConnectionChangeReceiver = new ConnectionChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mConnectionChangeReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        // The null check means unregistering happens only if registerReceiver ran; otherwise
        // unregisterReceiver would throw.
        if (mConnectionChangeReceiver != null) {
            ConnectionChangeReceiver.Observer.getInstance().onDestroy();
            unregisterReceiver(mConnectionChangeReceiver);
        }
    }

    /**
     * Being sticky, the event is also delivered if it was posted before this activity subscribed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(MucFailedEvent mucFailedEvent) {
        MainHelper.Companion.mucLoginFailed(this, mucFailedEvent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The IDM token is refreshed each time the activity stops, but only when this build flag
        // is on.
        if(BuildConfigHelper.Companion.fIdmToken()){
            MucSdk.getInstance().updateIdmToken();
        }
    }

    /**
     * Fluent builder for launching the main class. Setters change the wrapped Intent directly;
     * start adds the web-specific extras and then launches.
     */
    public static class IntentBuilder {
            private Context context;
            private Intent intent;
            private Integer enterAnim;
            private Integer exitAnim;

            private IntentBuilder(Context context) {
                this.context = context;
                // Aimed at mainClass(), so all intents built here go to that class.
                this.intent = new Intent(context, mainClass());
            }

            public IntentBuilder from(MainFromType from){
                intent.putExtra(EXTRA_FROM, from);
                return this;
            }

            public IntentBuilder flags(int flags){
                // setFlags replaces any flags set earlier instead of adding to them.
                intent.setFlags(flags);
                return this;
            }

            public IntentBuilder extra(String key, int value){
                intent.putExtra(key,value);
                return this;
            }

            public IntentBuilder extra(String key, String value){
                intent.putExtra(key,value);
                return this;
            }
            public IntentBuilder extra(String key, Serializable value){
                intent.putExtra(key,value);
                return this;
            }

            public IntentBuilder enterAnim(Integer enterAnim) {
                this.enterAnim = enterAnim;
                return this;
            }

            public IntentBuilder exitAnim(Integer exitAnim) {
                this.exitAnim = exitAnim;
                return this;
            }

            public void start() {
                // For the web main class the caller's from value is moved to EXTRA_FROM1 and
                // EXTRA_FROM is set to From.MAIN. For example, from(X) ends up as from1 = X and
                // from = MAIN; if no from was set, from1 is null.
                if (TextUtils.equals(mainClass().getName(),MainWebActivity.class.getName())){
                    intent.putExtra(WebHelper.EXTRA_IDENTIFIER, BuildConfigHelper.Companion.emptyH5Indentifier());
                    intent.putExtra(EXTRA_FROM1,intent.getSerializableExtra(EXTRA_FROM));
                    intent.putExtra(EXTRA_FROM, From.MAIN);
                }
                this.context.startActivity(intent);
                // The transition is overridden only when both animations are set and the context
                // is an Activity, and only after startActivity.
                if (enterAnim != null && exitAnim != null && context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
                }
            }


            /**
             * Returns the intent as built so far, without the web-specific extras that start adds.
             */
            public Intent get() {
                return intent;
            }
    }
}
