/*
 * Main screen, built on ModuleWebActivity: onCreate sets up lock handling, favourites, the MopSdk
 * fetcher, shortcuts and a one-shot idle refresh of the start advert before calling the base
 * onCreate, then catches up on a login event posted earlier and shows a kicked dialog if the
 * intent carries one. EventBus subscriptions handle the rest of its life: language and theme
 * changes reopen the main screen, update and sync-done events run an upgrade check, and a logout
 * event opens login and finishes this screen. Back moves the task to the background instead of
 * closing it.
 */
package com.drarezo.main.activity

import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent

import com.drarezo.aop.AOPPoint
import com.drarezo.app.MamModuleObserver
import com.drarezo.base.annotation.McAspect
import com.drarezo.favorites.Favorites
import com.drarezo.im.api.type.StatusCode
import com.drarezo.main.MainHelper
import com.drarezo.main.event.MucFailedEvent
import com.drarezo.mop.api.MopFetcher
import com.drarezo.mop.api.MopSdk
import com.drarezo.muc.api.MucSdk
import com.drarezo.session.bean.V5SessionBean
import com.drarezo.start.activity.LoginActivity
import com.drarezo.start.bean.LockBean
import com.drarezo.start.bean.ShortcutHelper
import com.drarezo.util.DeviceUtils
import com.branoro.activity.ModuleWebActivity
import com.branoro.bean.NotificationBean
import com.branoro.bean.SplashAdBean
import com.branoro.events.HideSyncLoadingEvent
import com.branoro.events.McLoginEvent
import com.branoro.events.RefreshThemeEventMc
import com.branoro.map.sdk.event.DownloadInterruption
import com.branoro.map.sdk.event.LogoutEvent
import com.branoro.map.sdk.event.MdEvent
import com.branoro.map.sdk.event.UpdateAppEvent
import com.branoro.receiver.ConnectionChangeReceiver

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainWebActivity : ModuleWebActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        AOPPoint.showInMain(this)
        LockBean.getInstance(this).startInMainPage(this, intent)
        lifecycle.addObserver(MamModuleObserver())
        //收藏初始化
        Favorites.getInstance(this)
        // The fetcher reads the employee id and device id when MopSdk calls it, not now, so the
        // answers follow whatever MucSdk and the device report at that moment.
        MopSdk.getInstance().setup(object : MopFetcher {
            override fun fetchEmpId(): String? {
                return MucSdk.empId()
            }

            override fun fetchDeviceId(): String? {
                return DeviceUtils.getAndroidID(context)
            }
        })

        V5SessionBean.getInstance().setMainContext(context)
        ShortcutHelper.dynamicShortcuts(this)
        // 主线程空闲时刷新启动广告
        Looper.myQueue().addIdleHandler{
            SplashAdBean.refreshStartAdvertisement(this)
            false
        }
        super.onCreate(savedInstanceState)
        //主页初始化: once this screen is the current one, which the after-login work looks for; a
        // login's work left undone (made while another screen was current) is done now
        val mainHelper = MainHelper.getInstance(this)
        // getStickyEvent reads without removing, so the event stays held; with none posted the
        // result is null and nothing runs.
        EventBus.getDefault().getStickyEvent(McLoginEvent::class.java)?.let(mainHelper::onEvent)
        // restarted as the user was signed in elsewhere: the logout and its message
        (intent.getSerializableExtra(MainActivity.EXTRA_KICKED) as? StatusCode)?.let { MainHelper.showKickedDialog(this, it) }
    }

    /**
     * The stored login was refused (posted sticky, as it may come before this screen opens).
     * ConnectApplication also posts each failure unsticky: only the sticky one is acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: MucFailedEvent) {
        // Identity, not equality, is compared, so a separate unsticky posting of an equal event is
        // ignored; with no sticky event held the result is null and nothing runs.
        if (EventBus.getDefault().getStickyEvent(MucFailedEvent::class.java) === event) {
            MainHelper.mucLoginFailed(this, event)
        }
    }

    @McAspect
    override fun onResume() {
        super.onResume()
        // Pending notifications are cleared each time this screen comes to the front.
        NotificationBean.getInstance().cancel()
        ConnectionChangeReceiver.Observer.getInstance().attach(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DownloadInterruption) {
        hideTipsDialog()
    }

    /**
     * 语言修改时刷新主界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MdEvent.RefreshLanguageEvent) {
        MainHelper.restartMainActivity(this)
    }

    /**
     * 主题改变时刷新主界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshThemeEventMc) {
        MainHelper.goToMainActivity(this)
    }

    /**
     * 更新应用
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdateAppEvent) {
        // Passes null and true, the same arguments used after sync completes below.
        MainHelper.getInstance(this).checkForUpgrade(this, null, true)
    }

    /**
     * 同步完成之后，检查更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: HideSyncLoadingEvent) {
        MainHelper.getInstance(this).checkForUpgrade(this, null, true)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // The activity is kept alive in the background rather than finished, and returning
                // true stops the base class from also handling back.
                moveTaskToBack(true)
                return true
            }
            else -> {
                return super.onKeyUp(keyCode, event)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LogoutEvent) {
        // The dialog is hidden and login started before finish(), so this screen is not left
        // behind login.
        hideTipsDialog()
        gotoLogin()
        finish()
    }

    private fun gotoLogin() {
        LoginActivity.intent(this).start()
    }


    override fun isAutoUpdateModule(): Boolean {
        return true
    }
}
