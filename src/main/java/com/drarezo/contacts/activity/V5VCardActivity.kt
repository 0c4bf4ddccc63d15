/*
 * Shows the contact card of one organization user, chosen by the uid and appkey intent extras.
 * onCreate reads the extras, wires the app bar listeners and builds the action header and list. It
 * then calls handlerBaseData, which loads the user, fills the header, refreshes the avatar and
 * signature, and loads extended card info from a per-viewer cache or the server. The app bar's
 * collapse state, kept in barStatus, sets the status bar, toolbar title and menu icons through
 * invalidateOptionsMenu and onPrepareOptionsMenu. The follow menu item adds or removes the user as
 * a contact on the server and updates the local friend list.
 */
package com.drarezo.contacts.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.transition.Fade
import android.support.transition.TransitionManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.jakewharton.rxbinding2.view.RxView
import com.drarezo.base.StatusBarUtil
import com.drarezo.base.annotation.McAspect
import com.drarezo.contacts.R
import com.drarezo.contacts.adapter.VCardAdapter
import com.drarezo.contacts.fragment.ProfilePictureFragment
import com.drarezo.contacts.model.VCardField
import com.drarezo.contacts.model.VCardMailField
import com.drarezo.contacts.utils.AppBarStateChangeListener
import com.drarezo.decorate.getWaterMarkOrg
import com.drarezo.http.error.IgnoreException
import com.drarezo.http.error.McHttpException
import com.drarezo.http.result.Result
import com.drarezo.http.rx.AbstractOnHttpError
import com.drarezo.http.rx.McFunction
import com.drarezo.http.rx.McObserver
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.manager.SidManager
import com.drarezo.log.MLog
import com.drarezo.me.activity.MyQrCodeActivity
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.rx.Retry
import com.drarezo.session.chat.V5ChatActivity
import com.drarezo.session.widget.AppbarZoomBehavior
import com.drarezo.util.LocaleHelper
import com.drarezo.util.MMKVExtension
import com.drarezo.util.ToastUtils
import com.drarezo.widget.dialog.McActionSheet
import com.drarezo.widget.kpswitch.util.KeyboardUtil
import com.branoro.ConnectApplication
import com.branoro.activity.McBaseActivity
import com.branoro.adapter.HeaderAdapter
import com.branoro.bean.ContactBean
import com.branoro.bean.DifferentBean
import com.branoro.bean.UserAppAccess
import com.branoro.commonui.util.ClassUtil
import com.branoro.core.impl.Organization
import com.branoro.database.factory.OrgDaoFactory
import com.branoro.events.ContactChangeEvent
import com.branoro.glide.GlideUtil
import com.branoro.model.EmpExtInfo
import com.branoro.model.OrganizationUser
import com.branoro.model.VCardExtInfo
import com.branoro.rest.OrgRequestHeaderBuilder
import com.branoro.rest.result.OrgObserver
import com.branoro.utils.AppUtil
import com.branoro.utils.MailUtil
import com.branoro.utils.OrgUtils
import com.branoro.widget.watermark.WaterContainer

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Intent extra key for the viewed user's id; its value is also used as a literal key when the
 * share item starts MyQrCodeActivity.
 */
const val UID_EXTRA = "uid"

/**
 * Intent extra key for the viewed user's appkey; onCreate falls back to MucSdk.appKey() when the
 * extra is empty.
 */
const val APPKEY_EXTRA = "appkey"

const val DEPT_ID_EXTRA = "deptId"

/**
 * Relies on McBaseActivity for getToolbar, toolbarTitleId, bindToLifecycle, showLoading,
 * hideTipsDialog and the status bar helpers used below.
 */
class V5VCardActivity : McBaseActivity() {
    /**
     * Assigned in initRecyclerView during onCreate; refreshVCardExtInfo and clickPhoneCall read
     * it, so they may only run after onCreate.
     */
    lateinit var adapter: VCardAdapter
    var headerAdapter: HeaderAdapter? = null
    /**
     * The action header inflated in initRecyclerView; refreshVCard and invalidateOptionsMenu
     * dereference it with !!, which holds because user is only set after the header exists.
     */
    var header: View? = null

    /**
     * Keeps the appkey from the extras, or MucSdk.appKey() when that extra is empty; it stays null
     * if the intent carries no extras at all.
     */
    var mamAppkey: String? = null
    /**
     * Required: handlerBaseData dereferences it with !! during onCreate, so an intent without this
     * extra fails at startup.
     */
    var uid: String? = null
    var deptId: String? = null
    /**
     * Null until handlerBaseData's doOnNext sets it on the main thread; click handlers and refresh
     * methods check it or use !! after that point.
     */
    var user: OrganizationUser? = null
    /**
     * Passed unchanged to the VCardAdapter constructor; nothing here changes it.
     */
    var baseMode = false
    var vcard_action_bar: View? = null
    var fl_mail: View? = null
    var fl_call: View? = null
    var fl_sms: View? = null
    /**
     * Created once per activity and reused for every tap on the profile picture.
     */
    private val profilePictureFragment = ProfilePictureFragment()
    /**
     * Starts EXPANDED to match the initial app bar. Only the state listener in onCreate changes
     * it, and only to EXPANDED or COLLAPSED, so intermediate states keep the last value.
     */
    var barStatus: AppBarStateChangeListener.State = AppBarStateChangeListener.State.EXPANDED
    /**
     * Both branches make the status bar transparent; they differ only in the status bar icon mode
     * chosen by isLightMode.
     */
    override fun initStatusBar() {
        if (isLightMode()) {
            StatusBarUtil.transparentStatusBar(this)
            setWindowLightStatusBar(true)
        } else {
            StatusBarUtil.transparentStatusBar(this)
            StatusBarUtil.setStatusBarDarkMode(this)
        }

    }

    /**
     * The body returns false, so initStatusBar takes the dark-mode branch and
     * refreshCollapsedState clears the light status bar when expanded.
     */
    @McAspect
    private fun isLightMode(): Boolean {
        return false
    }

    /**
     * Extras must be read before initRecyclerView, because it ends by calling handlerBaseData,
     * which uses uid and mamAppkey.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.p_contacts_activity_vcard)

        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                uid = bundle.getString(UID_EXTRA)
                mamAppkey = bundle.getString(APPKEY_EXTRA)
                deptId = bundle.getString(DEPT_ID_EXTRA)
                if (TextUtils.isEmpty(mamAppkey)) {
                    mamAppkey = MucSdk.appKey()
                }
            }
        }
        // Fades the background image and rl_bar as the bar collapses. collapseRatio runs from 0
        // (expanded) to 1 (collapsed); e.g. verticalOffset -150 with totalScrollRange 300 gives
        // 0.5, so both views get alpha 0.5.
        findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener(object : AppBarLayout.BaseOnOffsetChangedListener<AppBarLayout> {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                //获取折叠比例
                val collapseRatio = abs(verticalOffset * 1f / appBarLayout!!.totalScrollRange)
                findViewById<AppCompatImageView>(R.id.iv_bg).alpha = 1f - collapseRatio
                findViewById<RelativeLayout>(R.id.rl_bar).alpha = 1f - collapseRatio
            }

        })

        // Only EXPANDED and COLLAPSED update barStatus and trigger refreshCollapsedState; any
        // other state is ignored.
        val listener = object : AppBarStateChangeListener(0.7f) {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
                when (state) {
                    State.EXPANDED -> {
                        barStatus = State.EXPANDED
                        refreshCollapsedState()
                    }
                    State.COLLAPSED -> {
                        barStatus = State.COLLAPSED
                        refreshCollapsedState()
                    }
                    else -> {}
                }
            }
        }
        findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener(listener)

        findViewById<ImageView>(R.id.iv_profile_picture).setOnClickListener {
            showProfilePicture()
        }

        // Handles the two items inflated from p_contacts_menu_vcard; returning false for anything
        // else leaves it to default handling.
        getToolbar()?.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                when (item!!.itemId) {
                    R.id.action_follow -> {
                        clickFollow()
                        return true
                    }
                    R.id.action_share -> {
                        // Opens the QR code screen for the viewed user, not the current one.
                        val intent = Intent(this@V5VCardActivity, MyQrCodeActivity::class.java)
                        intent.putExtra("uid", uid)
                        startActivity(intent)
                        return true
                    }
                    else -> {
                        return false
                    }
                }
            }

        })
        // Animates the next layout changes inside the app bar with a fade.
        TransitionManager.beginDelayedTransition(findViewById<AppBarLayout>(R.id.app_bar_layout), Fade())

        // Assumes the layout attaches an AppbarZoomBehavior; any other behavior type makes this
        // cast throw.
        if (findViewById<AppBarLayout>(R.id.app_bar_layout).layoutParams is CoordinatorLayout.LayoutParams) {
            val behavior = ((findViewById<AppBarLayout>(R.id.app_bar_layout).layoutParams
                    as CoordinatorLayout.LayoutParams).behavior as AppbarZoomBehavior)
            behavior.bottomChangeListener = object : AppbarZoomBehavior.BottomChangeListener {
                // Moves rl_bar along with the appbar bottom once it passes the appbar height
                override fun change(appBarLayout: AppBarLayout?, bottom: Int) {
                    // Pushes rl_bar down by the zoom overshoot: with appbarHeight 600 and bottom
                    // 680, rl_bar moves 80 px down.
                    if (bottom >= behavior.appbarHeight) {
                        val trans = (bottom - behavior.appbarHeight).toFloat()
                        findViewById<RelativeLayout>(R.id.rl_bar).translationY = trans
                    }
                }
            }
        }
        // Builds the header and list and starts the data load, so the header views exist after
        // this call.
        initRecyclerView()
        // vcard_action_bar is only set inside initRecyclerView, so this call has to come after it.
        KeyboardUtil.hideKeyboard(vcard_action_bar)
        val coordinatorLayout = findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
        handleLayoutView(coordinatorLayout)
    }

    @McAspect
    private fun handleLayoutView(coordinatorLayout: View) {
        // Hook for @McAspect
    }

    // 初始化RecyclerView
    private fun initRecyclerView() {
        // Inflated with a null parent, so the header root's layout params from XML are not applied
        // here.
        header = LayoutInflater.from(context).inflate(R.layout.p_contacts_vcard_action, null)
        vcard_action_bar = header!!.findViewById<View>(R.id.vcard_action_bar)
        fl_mail = header!!.findViewById<View>(R.id.fl_mail)
        fl_call = header!!.findViewById<View>(R.id.fl_call)
        fl_sms = header!!.findViewById<View>(R.id.fl_sms)
        header!!.findViewById<TextView>(R.id.btn_chat).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.p_contacts_vcard_btn_chat), null, null)
        header!!.findViewById<TextView>(R.id.btn_call).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.p_contacts_vcard_btn_call), null, null)
        header!!.findViewById<TextView>(R.id.btn_mail).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.p_contacts_vcard_btn_mail), null, null)
        header!!.findViewById<TextView>(R.id.btn_sms).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.p_contacts_vcard_btn_sms), null, null)
        // throttleFirst lets the first tap through and drops further taps for one second, so a
        // double tap opens the chat once.
        RxView.clicks(header!!.findViewById<View>(R.id.fl_chat)).throttleFirst(1, TimeUnit.SECONDS).subscribe(Consumer {
            clickSendMessage()
        })
        RxView.clicks(fl_call!!).throttleFirst(1, TimeUnit.SECONDS).subscribe(Consumer {
            clickPhoneCall()
        })
        RxView.clicks(fl_mail!!).throttleFirst(1, TimeUnit.SECONDS).subscribe(Consumer {
            clickEmail()
        })
        RxView.clicks(fl_sms!!).throttleFirst(1, TimeUnit.SECONDS).subscribe(Consumer {
            clickSendSms()
        })

        // Starts with an empty OrganizationUser; refreshVCardExtInfo later fills it with the
        // loaded user and extended info.
        adapter = VCardAdapter(OrganizationUser(), baseMode)
        // HeaderAdapter places the action header ahead of the card rows from adapter.
        headerAdapter = HeaderAdapter(header, adapter)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = headerAdapter

        // The watermark wraps the content only when the shared DifferentBean setting enables it.
        if (DifferentBean.getInstance().showOrgWaterMark()) {
            WaterContainer.wrap(findViewById<FrameLayout>(R.id.baseViewContent), getWaterMarkOrg())
        }
        // Runs last, so the views it fills are already in place.
        handlerBaseData()
    }

    /**
     * Shows the known photo at once, then fetches extended personal info. On success it stores the
     * new photo and signature locally and shows the signature. onFinal reloads the avatar from the
     * user object.
     */
    private fun getHeadInfoData(user: OrganizationUser) {
        if (!TextUtils.isEmpty(user.photo)) {

            user.photo?.let { GlideUtil.loadHeadFromUrl(findViewById<ImageView>(R.id.iv_profile_picture), it, user.timestamp) }
        }
        val context: Context = this
        // Fetched on the io scheduler with Retry and bound to the lifecycle, so results arrive on
        // the main thread only while the activity lives.
        Organization.getInstance(context).orgClient.getPersonalExtInfoObservable(mamAppkey, uid).subscribeOn(Schedulers.io()).compose(Retry()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                object : OrgObserver<Result<EmpExtInfo>>(context) {
                    override fun onSuccess(t: Result<EmpExtInfo>) {
                        // A result without data changes nothing here; only onFinal's avatar reload
                        // runs.
                        if (t.data != null) {
                            updateProfile(t.data)
                            if (TextUtils.isEmpty(t.data.sign)) {
                                findViewById<TextView>(R.id.signature).setText(resources.getString(R.string.p_contacts_vcard_default_signature))
                            } else {
                                findViewById<TextView>(R.id.signature).setText(t.data.sign)
                            }
                            GlideUtil.updateHeaderCache(this@V5VCardActivity.context, uid!!)
                        }
                    }

                    // Failures are ignored; the signature keeps the value refreshVCard set.
                    override fun onFailed(e: Throwable) {

                    }

                    override fun onFinal() {
                        GlideUtil.loadContactHead(findViewById<ImageView>(R.id.iv_profile_picture), user, null)
                    }
                })
    }

    /**
     * 更新通讯录内容
     */
    private fun updateProfile(empExtInfo: EmpExtInfo) {
        // Writes the fetched photo and signature to the local user table on the io scheduler;
        // errors are only logged and the result is discarded.
        Observable.fromCallable(object : Callable<Boolean> {
            override fun call(): Boolean {
                OrgDaoFactory.getUserDao(context).updateUserPhoto(uid, mamAppkey, empExtInfo.headPhoto)
                OrgDaoFactory.getUserDao(context).updateUserSignature(uid, mamAppkey, empExtInfo.sign)
                return true
            }
        }).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).subscribe(Functions.emptyConsumer(), Consumer { throwable -> MLog.e(throwable) })
    }

    /**
     * Loads the user on the chat pool with a loading indicator and passes it through McFunction.
     * On the main thread it stores user and fills the header. Back on io it picks cached or server
     * extended info, and shows the result on the main thread.
     */
    private fun handlerBaseData() {
        Organization.getInstance(this)
                .getUser(OrgRequestHeaderBuilder.max().withOtherPosition(), uid!!, mamAppkey)
                .subscribeOn(AppUtil.chatPool()).doOnSubscribe { showLoading() }
                .concatMap(McFunction(context))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { t ->
                    user = t
                    refreshVCard()
                    getHeadInfoData(t!!)
                }
                .observeOn(Schedulers.io())
                .concatMap(Function<OrganizationUser, Observable<Result<VCardExtInfo>>> { organizationUser ->
                    val vCardExtInfo = extCache
                    val currentTime = System.currentTimeMillis()
                    if (vCardExtInfo != null) {
                        // cacheInterval is in seconds, lastUpdateTime in milliseconds. With
                        // cacheInterval 300, a cache stamped 240000 ms ago is reused and one
                        // stamped 360000 ms ago is refetched. A lastUpdateTime of 0 or less always
                        // refetches.
                        if (vCardExtInfo.lastUpdateTime > 0 && (currentTime - vCardExtInfo.lastUpdateTime) < vCardExtInfo.cacheInterval * 1000) {
                            val result = Result.empty<VCardExtInfo>()
                            result.data = vCardExtInfo
                            return@Function Observable.just(result)
                        }
                    }
                    // A failed access check is turned into an empty Result, which onSuccess treats as
                    // a failure, without reporting the error.
                    Organization.getInstance(this).orgClient.checkUserDetailAccess(LocaleHelper.getLocale(context).toString(), organizationUser.empId).onErrorResumeNext(object : AbstractOnHttpError<VCardExtInfo>(context) {
                        override fun apply(t: Throwable): ObservableSource<Result<VCardExtInfo>> {
                            // The base apply still handles the error before the empty Result
                            // replaces it.
                            super.apply(t)
                            return Observable.just(Result.empty())
                        }

                        override fun report(context: Context?, e: Throwable?) {
                            // Errors are not reported
                        }
                    })
                })
                .compose<Result<VCardExtInfo>>(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : OrgObserver<Result<VCardExtInfo>>(getContext()) {
                    override fun onSuccess(vCardExtInfoResult: Result<VCardExtInfo>) {
                        // An empty result goes through the same cache fallback as a real failure.
                        if (vCardExtInfoResult.data == null) return onFailed(null)
                        //成功之后记录当前时间(毫秒)
                        vCardExtInfoResult.data.lastUpdateTime = System.currentTimeMillis()
                        // The key pairs the current user's empId with the viewed user's empId;
                        // extCache reads with the same template, so both must stay identical.
                        MMKVExtension.defaultMMKV().putString("${MucSdk.empId()}_${user?.empId}", Gson().toJson(vCardExtInfoResult.data))
                        refreshVCardExtInfo(vCardExtInfoResult.data)
                    }

                    // Falls back to any cached info, however old, so the card still shows fields
                    // after a failed fetch.
                    override fun onFailed(e: Throwable?) {
                        val info = extCache
                        if (info != null) {
                            refreshVCardExtInfo(info)
                        }
                        MLog.e(e)
                    }

                    // Logs the error and returns false for IgnoreException and McHttpException,
                    // true for anything else.
                    override fun showToast(e: Throwable?): Boolean {
                        MLog.e(e)
                        return e !is IgnoreException && e !is McHttpException
                    }

                    override fun onFinal() {
                        hideTipsDialog()
                    }
                })

    }

    /**
     * Parses the stored JSON anew on every read, with a fresh Gson. If user is null the key ends
     * in the text "null", so it finds no entry for the viewed user.
     */
    val extCache: VCardExtInfo?
        get() {
            val json = MMKVExtension.defaultMMKV().getString("${MucSdk.empId()}_${user?.empId}", "")
            return Gson().fromJson<VCardExtInfo>(json, VCardExtInfo::class.java)
        }

    /**
     * Fills the header from user. It picks the display name, falls back to uid when that is blank,
     * copies the name into the toolbar title, and sets the signature or a default text. The gender
     * block also runs when user is null; then the icon is hidden.
     */
    private fun refreshVCard() {
        if (user != null) {
            customHeader(header!!, user!!)
            if (null != vcard_action_bar) {
                vcard_action_bar?.visibility = View.VISIBLE
            }
            // The resource flag selects OrgUtils' choice between the cn and en names instead of
            // the plain name.
            if (resources.getBoolean(R.bool.access_show_en_name)) {
                val name = OrgUtils.getShowName(applicationContext, user!!.cn, user!!.en)
                findViewById<TextView>(R.id.tv_name).setText(name)
            } else {
                findViewById<TextView>(R.id.tv_name).setText(user!!.name)
            }
            if (findViewById<TextView>(R.id.tv_name).text.toString().isBlank()) {
                findViewById<TextView>(R.id.tv_name).setText(user!!.uid)
            }
            val title = getToolbar()?.findViewById<TextView>(toolbarTitleId)
            if (title != null) {
                title.text = findViewById<TextView>(R.id.tv_name).text
            }
            if (TextUtils.isEmpty(user!!.signature)) {
                findViewById<TextView>(R.id.signature).setText(resources.getString(R.string.p_contacts_vcard_default_signature))
            } else {
                findViewById<TextView>(R.id.signature).setText(user!!.signature)
            }
            // The overridden invalidateOptionsMenu also reruns the customHeader hook.
            invalidateOptionsMenu()
        }
        when (user?.gender) {
            "1" -> findViewById<AppCompatImageView>(R.id.iv_gender).setImageResource(R.drawable.p_contacts_vcard_gender_male)
            "2" -> findViewById<AppCompatImageView>(R.id.iv_gender).setImageResource(R.drawable.p_contacts_vcard_gender_female)
            else -> {
                findViewById<AppCompatImageView>(R.id.iv_gender).visibility = View.GONE
            }
        }

    }

    // 刷新个人信息
    private fun refreshVCardExtInfo(vCardExtInfo: VCardExtInfo) {
        // Refreshes the rows, then derives button visibility from the model the adapter built.
        // Call and SMS show only when phoneItem is non-empty.
        adapter.refresh(context, user!!, vCardExtInfo)
        if (null == adapter.vCardModel || adapter.vCardModel!!.phoneItem.isEmpty()) {
            fl_call?.visibility = View.GONE
            fl_sms?.visibility = View.GONE
        } else {
            fl_call?.visibility = View.VISIBLE
            fl_sms?.visibility = View.VISIBLE
        }
        // Mail shows only with email access, a mail module present, and at least one visible
        // VCardMailField with a non-empty value.
        if (!UserAppAccess.hasEmailAccess() || !ClassUtil.isMailPresent() || adapter.vCardModel == null || adapter.vCardModel!!.getFields(true) == null || adapter.vCardModel!!.getFields(true)!!.none { it is VCardMailField && it.visible() && !TextUtils.isEmpty(it.value) }) {//没有邮箱
            fl_mail?.visibility = View.GONE
        } else {
            fl_mail?.visibility = View.VISIBLE
        }
    }

    /**
     * Opens a chat with the viewed user, deriving a unique session id from the chat sid and both
     * appkeys; the chat title falls back to uid when the name is empty.
     */
    private fun clickSendMessage() {
        if (user == null) {
            return
        }
        var sid = SidManager.get().getChatSid(uid, getAppContext().lastUid)
        if (user != null) {
            sid = SidManager.get().createUniqueSid(sid, MIMClient.getAppKey(), user?.appkey)
        }
        val name = if (TextUtils.isEmpty(user?.name)) uid else user?.name

        V5ChatActivity.intent(this).sid(sid).uid(uid).rollback(2).name(name).start()
    }

    /**
     * Needs a mobile number. Any exception from starting the SMS app, such as no app handling
     * smsto:, is turned into a toast.
     */
    private fun clickSendSms() {
        if (user == null || TextUtils.isEmpty(user!!.mobile)) {
            ToastUtils.showLong(getActivity(), ConnectApplication.getApp().getString(R.string.p_contacts_vcard_no_mobile_hints))
            return
        }
        try {
            val uri = Uri.parse("smsto:" + user?.mobile)
            val intent = Intent(Intent.ACTION_SENDTO, uri)
            intent.putExtra("sms_body", "")
            startActivity(intent)
        } catch (e: Exception) {
            ToastUtils.showShort(this, R.string.no_support_sms)
        }

    }

    /**
     * Sends mail only when the current user's info is available; otherwise it shows an error
     * toast.
     */
    private fun clickEmail() {
        val userInfo = MucSdk.curUserInfo()
        if (userInfo != null) {
            MailUtil.sendMail(this, user?.cn, user?.mail)
        } else {
            ToastUtils.showShort(getActivity(), R.string.mc_get_user_info_error)
        }
    }

    /**
     * Lists the adapter's phone fields in an action sheet. A tap builds a tel: URI from the
     * field's string form and opens the dialer with ACTION_DIAL, which does not place the call
     * itself.
     */
    private fun clickPhoneCall() {

        val items = McActionSheet.ListAdapter(adapter.vCardModel?.phoneItem)
        items.setOnItemClickListener(object : McActionSheet.OnItemClickListener<VCardField> {
            override fun onItemClick(actionSheet: McActionSheet, holder: McActionSheet.ItemHolder, t: VCardField?) {
                val uri = Uri.parse("tel:" + t)
                val intent = Intent(Intent.ACTION_DIAL, uri)
                startActivity(intent)
            }

        })

        // The sheet is shown only when the adapter's user has a mobile number, even if phoneItem
        // holds other entries.
        if (!TextUtils.isEmpty(adapter.user.mobile)) {
            McActionSheet.Builder().setAdapter(items).build().show(supportFragmentManager)
        } else {
            ToastUtils.showLong(getActivity(), getString(R.string.p_contacts_vcard_no_mobile_hints))
        }

    }

    /////////////////
    // 添加按钮
    //////////////

    private fun clickFollow() {
        // Toggles friendship based on the local friend list, which onPrepareOptionsMenu also reads
        // for the follow icon.
        val beanDB = ContactBean.getInstance(context)
        if (!beanDB.isFriend(uid, mamAppkey)) {
            requestAdd()
        } else {
            requestDelete()
        }
    }

    /**
     * The map step runs on the io scheduler, before observeOn, so the friend list reload and the
     * event post happen off the main thread.
     */
    private fun requestAdd() {
        Organization.getInstance(context)
                .orgClient
                .addContact(MucSdk.appKey(), MucSdk.uid(), uid, mamAppkey, null)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .map { r: Result<*> ->
                    if (r.isSuccess) {
                        // The local friend list is reloaded first, so the menu refresh the event
                        // brings sees the new friend.
                        ContactBean.getInstance(context).load(MucSdk.appKey(), MucSdk.uid())
                        EventBus.getDefault().post(ContactChangeEvent.AddContactEvent())
                    }
                    r
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<Result<*>>(applicationContext) {
                    override fun onSuccess(result: Result<*>) {
                        invalidateOptionsMenu()
                        ToastUtils.showShort(this@V5VCardActivity, R.string.p_contacts_vcard_add_friend_success)
                    }

                    override fun onFailed(e: Throwable) {
                        MLog.e(e)
                    }

                    override fun report(context: Context, e: Throwable) {
                        // Errors are not reported
                    }

                    // Returns true for every error, while report is left empty.
                    override fun showToast(e: Throwable): Boolean {
                        return true
                    }
                })
    }

    private fun requestDelete() {
        Organization.getInstance(context)
                .orgClient
                .removeContact(MucSdk.appKey(), MucSdk.uid(), uid, mamAppkey)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .map { r: Result<*> ->
                    if (r.isSuccess) {
                        // The event is posted before the local entry is removed; onSuccess calls
                        // invalidateOptionsMenu after this map step has finished, so the menu sees
                        // the removal by then.
                        EventBus.getDefault().post(ContactChangeEvent.RemoveContactEvent())
                        // The local friend entry is removed only after the server confirms.
                        ContactBean.getInstance(context).removeContact(uid, mamAppkey)
                    }
                    r
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<Result<*>>(applicationContext) {
                    override fun onSuccess(result: Result<*>) {
                        invalidateOptionsMenu()
                        ToastUtils.showShort(this@V5VCardActivity, R.string.p_contacts_vcard_delete_friend_success)
                    }

                    override fun onFailed(e: Throwable) {
                        MLog.e(e)
                    }

                    override fun report(context: Context, e: Throwable) {
                        // Errors are not reported
                    }

                    override fun showToast(e: Throwable): Boolean {
                        return true
                    }
                })

    }

    /**
     * Delivered on the main thread; hides any tips dialog and rebuilds the menu so the follow icon
     * matches the friend list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(changeEvent: ContactChangeEvent.ChangeEvent) {
        hideTipsDialog()
        invalidateOptionsMenu()
    }

    /////////////////
    // 刷新菜单
    //////////////
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Clearing first keeps repeated calls from adding duplicate items.
        menu?.clear()
        menuInflater.inflate(R.menu.p_contacts_menu_vcard, menu)
        return true
    }

    /**
     * Opens the reused fragment for uid, anchored on the avatar view.
     */
    private fun showProfilePicture() {
        profilePictureFragment.showById(findViewById<ImageView>(R.id.iv_profile_picture), uid!!)
    }

    /**
     * When collapsed, it switches to dark status bar icons, shows the name as toolbar title and
     * hides rl_bar. When expanded, it reverses that. Both paths rebuild the menu so icons follow
     * the state.
     */
    fun refreshCollapsedState() {
        if (barStatus == AppBarStateChangeListener.State.COLLAPSED) {
            setWindowLightStatusBar(true)
            getToolbar()?.findViewById<TextView>(toolbarTitleId)?.visibility = View.VISIBLE
            getToolbar()?.findViewById<TextView>(toolbarTitleId)?.text = findViewById<TextView>(R.id.tv_name).text
            findViewById<RelativeLayout>(R.id.rl_bar).visibility = View.GONE
            invalidateOptionsMenu()
        } else {
            if (!isLightMode()) {
                setWindowLightStatusBar(false)
            }
            getToolbar()?.findViewById<TextView>(toolbarTitleId)?.visibility = View.GONE
            getToolbar()?.findViewById<TextView>(toolbarTitleId)?.text = ""
            findViewById<RelativeLayout>(R.id.rl_bar).visibility = View.VISIBLE
            invalidateOptionsMenu()
        }
    }

    /**
     * Picks icon sets by barStatus: white-text "dark" icons over the expanded image, light icons
     * when collapsed. A friend then gets the follow-on icon, overriding index 0.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        if (null == menu) return true
        val followItem = menu.findItem(R.id.action_follow)
        val shareItem = menu.findItem(R.id.action_share)
        if (barStatus == AppBarStateChangeListener.State.EXPANDED) {
            // Indices are fixed by getMenuIcons: 0 follow, 1 share, 2 back.
            val menuIcons = getMenuIcons(true)
            followItem?.setIcon(menuIcons[0])
            shareItem?.setIcon(menuIcons[1])
            val back = ContextCompat.getDrawable(context, menuIcons[2])
            getToolbar()?.findViewById<AppCompatTextView>(R.id.toolbar_navigation_button)?.setCompoundDrawablesWithIntrinsicBounds(back, null, null, null)
            getNavigationButton()?.setTextColor(Color.WHITE)
        } else if (barStatus == AppBarStateChangeListener.State.COLLAPSED) {
            val menuIcons = getMenuIcons(false)
            followItem?.setIcon(menuIcons[0])
            shareItem?.setIcon(menuIcons[1])
            val back = ContextCompat.getDrawable(context, menuIcons[2])
            getToolbar()?.findViewById<AppCompatTextView>(R.id.toolbar_navigation_button)?.setCompoundDrawablesWithIntrinsicBounds(back, null, null, null)
            getNavigationButton()?.setTextColor(ContextCompat.getColor(this, R.color.p_contacts_fore_bar_light))
        }
        val beanDB = ContactBean.getInstance(context)
        if (beanDB.isFriend(uid, mamAppkey) && null != followItem) {
            followItem.setIcon(R.drawable.p_contacts_vcard_follow_on)
        }
        return true
    }

    override fun getToolbarId(): Int {
        return R.id.toolbar
    }

    override fun hasActionbar(): Boolean {
        return true
    }

    /**
     * The order of the three drawables must match the indices onPrepareOptionsMenu reads: follow,
     * share, back.
     */
    @McAspect
    private fun getMenuIcons(lightTheme: Boolean): MutableList<Int> {
        val menuIcons = ArrayList<Int>()
        if (lightTheme) {
            menuIcons.add(R.drawable.p_contacts_vcard_follow_off_dark)
            menuIcons.add(R.drawable.p_contacts_vcard_share_dark)
            menuIcons.add(R.drawable.p_contacts_vcard_back_dark)
        } else {
            menuIcons.add(R.drawable.p_contacts_vcard_follow_off_light)
            menuIcons.add(R.drawable.p_contacts_vcard_share_light)
            menuIcons.add(R.drawable.p_contacts_vcard_back_light)
        }
        return menuIcons
    }

    /**
     * Each menu rebuild also reruns the customHeader hook once user is loaded.
     */
    override fun invalidateOptionsMenu() {
        super.invalidateOptionsMenu()
        if (user != null) {
            customHeader(header!!, user!!)
        }
    }

    @McAspect
    private fun customHeader(header: View, organizationUser: OrganizationUser) {
        // Hook for @McAspect
    }

    /**
     * Only delegates to the base class.
     */
    @McAspect
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
    }
}
