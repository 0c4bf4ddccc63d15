/*
 * MainHelper is a process-wide helper that listens on EventBus for login and update-download
 * events and acts on whichever activity is currently in front. After a login it starts
 * ConnectService and runs an update check, a one-time notification-permission prompt and a
 * data-erase request. The update flow goes from checkForUpgrade to showDownloadDialog and then to
 * MamSdk's download task. Download progress comes back as RefreshAppUpdateProgressEvent, which
 * updates the tips dialog and ends in an install, with an MD5 check first when a hash is supplied.
 * The companion object turns IM status codes into push registration, relogin or a kick, and its
 * dialog methods run logout() and show their message once logout terminates.
 */
package com.drarezo.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException
import com.drarezo.base.AppManager
import com.drarezo.base.BaseActivity
import com.drarezo.base.TipsDialogDelegate
import com.drarezo.egxt.R
import com.drarezo.http.result.Result
import com.drarezo.im.api.manager.FileManager
import com.drarezo.im.api.type.StatusCode
import com.drarezo.log.MLog
import com.drarezo.main.activity.MainActivity
import com.drarezo.main.activity.MainWebActivity
import com.drarezo.main.event.MucFailedEvent
import com.drarezo.mam.MamSdk
import com.drarezo.me.activity.AboutActivity
import com.drarezo.muc.api.MucSdk
import com.drarezo.util.AppUtils
import com.drarezo.util.DeviceUtils
import com.drarezo.util.PushUtil
import com.drarezo.util.ToastUtils
import com.drarezo.widget.dialog.McTipsDialogDelegate
import com.branoro.ConnectApplication
import com.branoro.bean.ChatBean
import com.branoro.bean.ConfigBean
import com.branoro.bean.ErrorTipBean
import com.branoro.bean.NotificationBean
import com.branoro.bean.SettingBean
import com.branoro.commonui.CommonApplication
import com.branoro.common.sdk.util.URL
import com.branoro.events.AidlKickedEvent
import com.branoro.events.AidlLoginFailedEvent
import com.branoro.events.McLoginEvent
import com.branoro.fragment.McDialogFragment
import com.branoro.map.sdk.event.LogoutEvent
import com.branoro.map.sdk.event.MdEvent
import com.branoro.map.sdk.rest.result.CheckUpdate
import com.branoro.map.sdk.rest.result.MapObserver
import com.branoro.service.ConnectService
import com.branoro.type.MainFromType
import com.branoro.utils.AppUtil
import com.branoro.widget.UpdateAppDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 网络请求时，弹窗辅助类
 */
class MainHelper(var context: Context) {
    /**
     * True while an update dialog opened on MainActivity or MainWebActivity is up; checkForUpgrade
     * reads it to avoid stacking a second dialog there, and only the dialog's cancel listener
     * resets it.
     */
    private var isUpdateDialogShow = false

    init {
        // Registering in the constructor lets both @Subscribe handlers receive events; when the
        // helper is created through getInstance, this happens exactly once.
        EventBus.getDefault().register(this)
    }

    /**
     * MUC登录后的一些逻辑
     */
    @Subscribe(
        threadMode = ThreadMode.MAIN,
        sticky = true,
        priority = 6
    )
    /**
     * Because the event is sticky, it is delivered even if it was posted before this helper
     * registered; the follow-up steps run only when the current activity is a main screen.
     */
    fun onEvent(event: McLoginEvent) {
        val activity = AppManager.getCurrentActivity()
        if (activity != null && (activity is MainActivity || activity is MainWebActivity)) {
            // done once a login; else left for the main screen to open
            EventBus.getDefault().removeStickyEvent(event)
            activity.startService(Intent(activity, ConnectService::class.java))
            val baseActivity = activity as BaseActivity<*>
            checkForUpgrade(baseActivity, null, true)
            checkSettingFirstTime(activity)
            checkForDataErase(baseActivity)
        }
        MLog.d("MainHelper McLoginEvent success: ${event.isSuccess}")
    }

    /**
     * Emits nothing unless the request succeeds with data, so both the dialog and the listener are
     * skipped on failure; bindToLifecycle drops the result if the activity goes away first, and
     * onFailed only logs.
     */
    fun checkForUpgrade(activity: BaseActivity<*>, listener: Companion.UpdateCheckListener?, showDownloadDialog: Boolean) {
        MamSdk.restClient().checkUpdate()
            .subscribeOn(Schedulers.io())
            .filter { result: Result<CheckUpdate> ->
                // 主页上已显示更新弹窗时不再重复弹出
                if (activity is MainActivity || activity is MainWebActivity) {
                    // On main screens a result is also dropped while isUpdateDialogShow is true,
                    // so neither the dialog nor the listener is called for it.
                    result.isSuccess && result.data != null && !isUpdateDialogShow
                } else {
                    result.isSuccess && result.data != null
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .compose(activity.bindToLifecycle<Result<CheckUpdate>>())
            .subscribe(object : MapObserver<Result<CheckUpdate>>() {
                override fun onSuccess(result: Result<CheckUpdate>) {
                    // The version is refreshed first because showDownloadDialog and the listener
                    // both read MamSdk.appVersion() rather than result.data.
                    MamSdk.refreshAppVersion(result.data.latestVersion)
                    if (showDownloadDialog) {
                        this@MainHelper.showDownloadDialog(activity, result.data)
                    }
                    // The listener gets true only if the refreshed version record exists and
                    // reports a newer version.
                    listener?.onSuccess(MamSdk.appVersion() != null && MamSdk.appVersion().hasNewVersion())
                }

                override fun onFailed(e: Throwable?) {
                    MLog.e(e)
                }
            })
    }

    /**
     * Shows nothing unless MamSdk already reports a newer version; whether the dialog is forced
     * comes from updateInfo, and the fragment wrapping it cannot be cancelled.
     */
    fun showDownloadDialog(activity: BaseActivity<*>, updateInfo: CheckUpdate) {
        if (MamSdk.appVersion() != null && MamSdk.appVersion().hasNewVersion()) {
            if (activity is MainActivity || activity is MainWebActivity) {
                isUpdateDialogShow = true
            }
            val tips = String.format(activity.getString(R.string.tips_version_update), MamSdk.appVersion().version)
            val message = tips + "\n" + MamSdk.appVersion().releaseNote
            val builder = UpdateAppDialog.Builder(activity)
            builder.setTitle(activity.getString(R.string.dialog_tips))
                .setMessage(message)
                .setOnCancelListener {
                    if (activity is MainActivity || activity is MainWebActivity) {
                        isUpdateDialogShow = false
                    }
                }
                .setPositiveButton(null, View.OnClickListener {
                    // The loading dialog opened here is the one whose text the progress handler
                    // later rewrites with download percentages.
                    activity.showLoading(activity.getString(R.string.p_main_downloading_no_percent), false)
                    // For a version "2.3.1" the package is saved as com_drarezo_egxt_v2.3.1.apk
                    // under URL.CACHE_PATH.
                    val fileName = "com_drarezo_egxt_v" + MamSdk.appVersion().version + ".apk"
                    MamSdk.startUpdateAppTask(MamSdk.appVersion().bundle, URL.CACHE_PATH, fileName)
                })
                .setForceUpdate(updateInfo.latestVersion.isForceUpdate)
            val updateDialogFragment = McDialogFragment.newInstance(builder.create())
            updateDialogFragment.isCancelable = false
            updateDialogFragment.show(activity.supportFragmentManager)
        }
    }

    /**
     * 首次检查通知权限，未开启时提示去设置
     */
    private fun checkSettingFirstTime(activity: Activity) {
        // The config flag is set before the dialog opens, so the prompt appears at most once even
        // if the user cancels it.
        if (!NotificationBean.isNotificationEnabled(activity)
            && !ConfigBean.getInstance().getBoolean("user_show_notification_disable_tips")
        ) {
            ConfigBean.getInstance().config("user_show_notification_disable_tips", true)
            AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(R.string.mc_show_notification_disable_tips)
                .setPositiveButton(R.string.go_setting) { _, _ ->
                    activity.startActivity(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.packageName, null))
                    )
                }
                .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }
    }

    /**
     * Sends the device's Android ID with the MUC app key; the result is only logged and changes
     * nothing here.
     */
    private fun checkForDataErase(activity: BaseActivity<*>) {
        MamSdk.restClient().waitingExecute(DeviceUtils.getAndroidID(activity), MucSdk.appKey())
            .subscribeOn(Schedulers.io())
            .compose(activity.bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : MapObserver<Result<*>>() {
                override fun onSuccess(result: Result<*>) {
                    MLog.d("checkForDataErase success: ${result.isSuccess}")
                }

                override fun onFailed(e: Throwable?) {
                    MLog.e(e)
                }
            })
    }

    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    /**
     * The progress value encodes the state: Int.MIN_VALUE means failure, -1 means downloading with
     * unknown size, 0 to 100 is a percentage, and anything above 100 means the file is complete.
     * Events are ignored unless a main, web-main or about screen is current.
     */
    fun onEvent(event: MdEvent.RefreshAppUpdateProgressEvent) {
        val activity = AppManager.getCurrentActivity()
        if (activity == null ||
            (activity !is MainActivity && activity !is AboutActivity && activity !is MainWebActivity)
        ) {
            return
        }
        val baseActivity = activity as BaseActivity<*>

        // 显示tips弹窗或关闭
        if (event.progress == Int.MIN_VALUE) {
            // A full disk gets its own message; any other failure shows the throwable's message,
            // which may be null.
            if (event.throwable is FileDownloadOutOfSpaceException) {
                baseActivity.showTips(TipsDialogDelegate.TIPS_FAILED,
                    baseActivity.getString(R.string.p_main__error_no_disk_space))
            } else {
                baseActivity.showTips(TipsDialogDelegate.TIPS_FAILED, event.throwable?.message)
            }
        } else if (event.progress <= 100) {
            // Int.MIN_VALUE was handled above, so this branch covers -1 and 0 to 100. For progress
            // 45 the tip text becomes the percent string formatted with 45. If the dialog delegate
            // is not an McTipsDialogDelegate, the filter drops it and nothing is updated.
            Observable
                .just(baseActivity.dialogDelegate)
                .filter { dialogDelegate: TipsDialogDelegate ->
                    dialogDelegate is McTipsDialogDelegate
                }
                .map { (baseActivity.dialogDelegate as McTipsDialogDelegate).dialog.findViewById<TextView>(com.branoro.news.R.id.dialog_tip) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { textView: TextView ->
                    if (event.progress == -1) {
                        textView.text = activity.getString(R.string.p_main_downloading_no_percent)
                    } else {
                        textView.text = activity.getString(R.string.p_main_downloading_percent, event.progress)
                    }
                }
                .subscribe()
        } else {
            // With no expected hash the file is installed at once; otherwise it is verified before
            // installing.
            if (TextUtils.isEmpty(event.getxMd5())) {
                baseActivity.hideTipsDialog()
                AppUtils.installApk(activity as FragmentActivity, event.path,
                    activity.getString(com.branoro.wrap.R.string.need_install_permission), activity.getString(com.branoro.wrap.R.string.install_setting), activity.getString(android.R.string.cancel)
                )
            } else {
                apkMd5Checksums(baseActivity, event)
            }
        }
    }

    /**
     * Shows a checksum message in the tips dialog, hashes the file, then either installs or shows
     * an error toast; doFinally hides the tips dialog on every outcome.
     */
    private fun apkMd5Checksums(baseActivity: BaseActivity<*>, event: MdEvent.RefreshAppUpdateProgressEvent) {
        Observable
            .just(baseActivity.dialogDelegate)
            .filter { dialogDelegate: TipsDialogDelegate ->
                dialogDelegate is McTipsDialogDelegate
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { dialogDelegate ->
                val textView = (baseActivity.dialogDelegate as McTipsDialogDelegate)
                    .dialog.findViewById<TextView>(com.branoro.news.R.id.dialog_tip)
                textView.text = baseActivity.getString(R.string.p_main_apk_md5_checksums)
            }
            // the whole package is hashed off the main thread; the install goes on back on it
            .observeOn(Schedulers.io())
            .map { FileManager.get().md5(event.path) ?: "" }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { currentXMd5 ->
                if (TextUtils.equals(currentXMd5, event.getxMd5())) {
                    AppUtils.installApk(baseActivity, event.path,
                        baseActivity.getString(com.branoro.wrap.R.string.need_install_permission), baseActivity.getString(com.branoro.wrap.R.string.install_setting), baseActivity.getString(android.R.string.cancel)
                    )
                } else {
                    ToastUtils.showShort(baseActivity, R.string.p_main_apk_md5_checksums_error)
                }
            }
            .doFinally { baseActivity.hideTipsDialog() }.subscribe()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: MainHelper? = null
        fun getInstance(context: Context): MainHelper {
            if (instance == null) {
                synchronized(MainHelper::class) {
                    if (instance == null) {
                        instance =
                            MainHelper(context.applicationContext)
                    }
                }
            }
            return instance!!
        }

        /**
         * Called with IM status changes. A successful login reloads settings, initialises chat and
         * registers push; a disconnect unregisters push; other unlisted codes are only logged.
         */
        fun onImResult(application: ConnectApplication, statusCode: StatusCode) {
            val appContext = application.baseContext
            when (statusCode) {
                StatusCode.LOGIN_SUCCESS -> {
                    SettingBean.getInstance().reloadClientCache()
                    ChatBean.init()
                    PushUtil.register(appContext)
                }
                StatusCode.DISCONNECT -> {
                    PushUtil.unregister(appContext)
                }
                StatusCode.LOGIN_FAILED -> {
                    // An invalid token triggers a silent autoLogin on the io scheduler; any other
                    // failure shows a toast unless the web main screen is in use.
                    if (statusCode.isInvalidToken) {
                        MucSdk.getInstance().autoLogin().subscribeOn(Schedulers.io()).subscribe()
                    } else {
                        if (!MainActivity.isMainWeb()) {
                            ToastUtils.showShort(
                                application,
                                ErrorTipBean.getErrMsg(application, statusCode)
                            )
                        }
                    }
                }
                StatusCode.KICKED -> {
                    MLog.d("onImResult kicked")
                    // Listeners receive AidlKickedEvent before MainActivity is started with the
                    // kick code.
                    EventBus.getDefault().post(AidlKickedEvent())
                    // the restarted main screen logs out (showKickedDialog)
                    kickToMainActivity(appContext, statusCode)
                }
                else -> {
                    MLog.d("onImResult {${statusCode.code}}")
                }
            }
        }

        /**
         * Removing the sticky event keeps it from being redelivered to later subscribers. The
         * dialog and the background notification are built in doFinally, so they appear whether
         * logout succeeds or errors. Pressing OK posts LogoutEvent.
         */
        fun mucLoginFailed(baseActivity: BaseActivity<ConnectApplication>, event: MucFailedEvent) {
            EventBus.getDefault().removeStickyEvent(event)
            EventBus.getDefault().post(AidlLoginFailedEvent())
            logout().doFinally {
                baseActivity.hideTipsDialog()
                val errorMsg = ErrorTipBean.getErrorMsg(event.code, event.msg)
                if (CommonApplication.getAppContext().isAppBackground) {
                    NotificationBean.getInstance().showKickedNotify(errorMsg)
                }
                ConnectApplication.getInstance().goBackToActivity(MainActivity.mainClass())
                val mcDialog = AlertDialog.Builder(baseActivity)
                    .setMessage(errorMsg)
                    .setPositiveButton(
                        android.R.string.ok
                    ) { dialog, _ -> dialog.dismiss(); EventBus.getDefault().post(LogoutEvent()) }
                    .setCancelable(false)
                    .create()

                if (mcDialog != null) {
                    McDialogFragment.newInstance(mcDialog).apply {
                        isCancelable = false
                        show(baseActivity.supportFragmentManager)
                    }
                }
            }.subscribe()
        }

        /**
         * 踢人，退出登录后显示错误信息
         */
        fun showKickedDialog(baseActivity: BaseActivity<ConnectApplication>, statusCode: StatusCode) {
            // Works like mucLoginFailed but takes its message from the status code, shows a
            // loading dialog while logging out, and posts no notification when in the background.
            baseActivity.showLoading(false)
            logout()
                .doFinally {
                    baseActivity.hideTipsDialog()
                    val errMsg = ErrorTipBean.getErrMsg(baseActivity, statusCode)
                    ConnectApplication.getInstance().goBackToActivity(MainActivity.mainClass())
                    val kDialog = AlertDialog.Builder(baseActivity)
                        .setMessage(errMsg)
                        .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss(); EventBus.getDefault().post(LogoutEvent()) }
                        .setCancelable(false)
                        .create()
                    if (kDialog != null) {
                        McDialogFragment.newInstance(kDialog).apply {
                            isCancelable = false
                            show(baseActivity.supportFragmentManager)
                        }
                    }
                }
                .subscribe()
        }

        /**
         * 登录失败，显示errMsg，可选择重连
         */
        fun showFailedDialog(
            baseActivity: BaseActivity<ConnectApplication>,
            statusCode: StatusCode
        ) {
            // No logout happens here; Reconnect runs autoLogin on the io scheduler, and Cancel
            // only closes the dialog.
            baseActivity.hideTipsDialog()
            val errMsg = ErrorTipBean.getErrMsg(baseActivity, statusCode)
            ConnectApplication.getInstance().goBackToActivity(MainActivity.mainClass())
            val mcDialog = AlertDialog.Builder(baseActivity)
                .setMessage(errMsg)
                .setPositiveButton(R.string.reconnect) { _, _ ->
                    MucSdk.getInstance().autoLogin().subscribeOn(Schedulers.io()).subscribe()
                }
                .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .setCancelable(false)
                .create()
            if (mcDialog != null) {
                McDialogFragment.newInstance(mcDialog).apply {
                    isCancelable = false
                    show(baseActivity.supportFragmentManager)
                }
            }
        }

        /**
         * IM退出登录
         */
        fun logout(): Observable<String> {
            // The uid is read when logout() is called, before the logout itself runs on the app
            // pool. Errors are logged and still passed downstream. Nothing happens until the
            // caller subscribes.
            return Observable.just(MucSdk.uid())
                .doOnNext { MucSdk.getInstance().logout() }
                .subscribeOn(AppUtil.appPool())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    MLog.e(it)
                }
        }

        /**
         * MainActivity跳转
         */
        fun goToMainActivity(activity: BaseActivity<*>) {
            MainActivity.intent(activity)
                .extra(MainActivity.EXTRA_FROM, MainFromType.MAIN)
                .start()
        }

        fun restartMainActivity(activity: BaseActivity<*>) {
            // The NEW_TASK and CLEAR_TASK flags remove every other activity, unlike
            // goToMainActivity, which keeps the back stack.
            MainActivity.intent(activity)
                .extra(MainActivity.EXTRA_FROM, MainFromType.MAIN)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .start()
        }

        private fun kickToMainActivity(context: Context, errCode: StatusCode) {
            val builder = MainActivity.intent(context)
            if (context !is Activity) {//非Activity context 增加FLAG_ACTIVITY_NEW_TASK
                builder.flags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // The status code travels as EXTRA_KICKED so MainActivity can show the kick message.
            builder.extra(MainActivity.EXTRA_KICKED, errCode).start()
        }

        /**
         * Called only when an update check succeeds and its result is not filtered out; hasNew
         * reflects the refreshed MamSdk version.
         */
        interface UpdateCheckListener {
            fun onSuccess(hasNew: Boolean)
        }
    }
}
