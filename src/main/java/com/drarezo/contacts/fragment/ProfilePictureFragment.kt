/*
 * A full-screen overlay that shows one contact's avatar, found either by a uid or by an
 * OrganizationUser, and lets the user save it to the gallery with a long press. Callers pass any
 * view from a host FragmentActivity to showById or showByUser. On first use the fragment adds a
 * FrameLayout with id profile_picture_id to the content root's first child and commits itself into
 * it. Later calls only make that container visible and reload the image. Visibility is tracked
 * only through that container, which every show, hide and back-press check looks up by id.
 */
package com.drarezo.contacts.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.github.chrisbanes.photoview.PhotoView
import com.drarezo.base.BaseFragment
import com.drarezo.egxt.R
import com.drarezo.im.api.manager.AndroidManager
import com.drarezo.log.MLog
import com.drarezo.muc.api.MucSdk
import com.drarezo.util.ToastUtils
import com.branoro.ConnectApplication
import com.branoro.glide.GlideUtil
import com.branoro.model.OrganizationUser
import com.branoro.utils.BitmapUtil
import com.branoro.utils.GalleryUtil
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils
import com.drarezo.widget.dialog.McActionSheet

import java.io.File

class ProfilePictureFragment: BaseFragment() {
    /**
     * Picks the source refreshUi reads: uid in ID mode, organizationUser in USER mode.
     */
    enum class Mode{
        ID,USER
    }
    var uid: String? = null
    var mode = Mode.ID
    var myView: View? = null
    var organizationUser: OrganizationUser? = null
    var modify = true
    companion object{
        /**
         * 查找头像显示页面是否在显示
         */
        fun isShown(activity: Activity): Boolean {
            // The lookup goes through the activity, so it works without any reference to the
            // fragment instance.
            val view = activity.findViewById<View>(R.id.profile_picture_id)
            return view != null && view.visibility == View.VISIBLE
        }

        /**
         * 隐藏头像显示页面
         */
        fun hide(activity: Activity) {
            val view = activity.findViewById<View>(R.id.profile_picture_id)
            if (view != null) {
                view.visibility = View.GONE
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.p_contacts_fragment_profile_picture_view,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Taps on the backdrop and on the image both dismiss the overlay.
        view.setOnClickListener {
            hidePage()
        }
        this.view!!.findViewById<PhotoView>(R.id.iv_profile_picture).setOnClickListener {
            hidePage()
        }
        // Long press opens a one-item action sheet; picking it asks for WRITE_EXTERNAL_STORAGE,
        // saves only when granted and otherwise shows a toast. Returning true consumes the long
        // click.
        this.view!!.findViewById<PhotoView>(R.id.iv_profile_picture).setOnLongClickListener {
            val items = McActionSheet.ListAdapter(arrayOf(ConnectApplication.getApp().resources.getString(R.string.p_contacts_save_profile_picture)))
            items.setOnItemClickListener {
                sheet, holder, t ->
                sheet.dismiss()
                RxPermissionsUtils.request(view.context, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                    if (it){
                        storeInLocal()
                    }else{
                        ToastUtils.showShort(view.context,R.string.mc_request_external_storage)
                    }
                }
            }
            val sheet = McActionSheet.Builder()
                    .setAdapter(items).build()
            sheet.show((it.context as FragmentActivity).supportFragmentManager)
            true
        }
        refreshUi()
    }
    fun showByUser(view: View, user: OrganizationUser) {
        // This is false only when the same user, compared with equals, is shown again while
        // already in USER mode; any other call sets it to true.
        modify = !(organizationUser == user)
                || mode != Mode.USER
        mode = Mode.USER
        this.organizationUser = user
        show(view)
    }

    fun showById(view: View, uid: String) {
        // This works like showByUser: repeating the same uid in ID mode gives false.
        modify = !TextUtils.equals(this.uid, uid)
                || mode != Mode.ID
        mode = Mode.ID
        this.uid = uid
        show(view)
    }

    private fun show(view: View) {
        myView = view
        // A null activity means the fragment is not attached yet. If the container already exists
        // it is only made visible. Otherwise a match-parent container is created, added and filled
        // by a replace transaction, and onViewCreated later loads the image.
        if (activity == null) {
            if (view.context is FragmentActivity){
                val fm = (view.context as FragmentActivity).supportFragmentManager
                val ft = fm.beginTransaction()
                // This expects the content view's first child to be a ViewGroup, because the new
                // container is added to it below.
                var v = (view.context as FragmentActivity).findViewById<ViewGroup>(android.R.id.content).getChildAt(0).findViewById<View>(R.id.profile_picture_id)
                if (v != null){
                    v.visibility = View.VISIBLE
                }else{
                    v = FrameLayout(view.context!!)
                    v!!.id = R.id.profile_picture_id
                    val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
                    v.layoutParams = layoutParams
                    ((view.context as FragmentActivity).findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).addView(v)
                    ft.replace(R.id.profile_picture_id, this)
                    ft.commit()
                }
            }
        } else {
            // When the fragment is already attached, refreshUi reloads the image for the uid or
            // user just set.
            showPage()
            refreshUi()
        }
    }

    private fun showPage() {
        if (activity != null) {
            val view = activity!!.findViewById<View>(R.id.profile_picture_id)
            if (view != null) {
                view.visibility = View.VISIBLE
            }
        }
    }


    /**
     * 根据不同的模式设置布局内容
     */
    private fun refreshUi() {
        // In USER mode a non-empty photo URL is loaded with the user's timestamp, or 0 if it is
        // null. A user without a photo falls back to a head generated from their uid, and a null
        // user hides the overlay. ID mode needs a non-null uid.
        when (mode) {
            Mode.ID -> GlideUtil.createContactHead(view!!.findViewById<PhotoView>(R.id.iv_profile_picture), uid!!, MucSdk.appKey(), false, null)
            Mode.USER -> if (!TextUtils.isEmpty(organizationUser?.photo)) {
                GlideUtil.loadHeadFromUrl(view!!.findViewById<PhotoView>(R.id.iv_profile_picture), organizationUser?.photo!!, organizationUser?.timestamp?:0, false)
            } else if (!(organizationUser==null)) {
                GlideUtil.createContactHead(view!!.findViewById<PhotoView>(R.id.iv_profile_picture), organizationUser!!.uid, MucSdk.appKey(), false, null)
            } else {
                hidePage()
            }
        }
    }

    /**
     * 隐藏头像显示页面
     */
    private fun hidePage() {
        if (activity != null) {
            val view = activity!!.findViewById<View>(R.id.profile_picture_id)
            if (view != null) {
                view.visibility = View.GONE
            }
        }
    }

    /**
     * 查找头像显示页面是否在显示
     */
    private fun isHide(): Boolean {
        // This returns true when the fragment is detached or the container is missing.
        if (activity != null) {
            val view = activity!!.findViewById<View>(R.id.profile_picture_id)
            if (view != null && view.visibility == View.VISIBLE) {
                return false
            }
        }
        return true
    }

    /**
     * Returns true, consuming the back press, only when it has just hidden a visible overlay.
     */
    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        if (!isHide()) {
            hidePage()
            return true
        }
        return false
    }
    @SuppressLint("MissingPermission")
    internal fun storeInLocal() {
        try {
            val photoView = view!!.findViewById<PhotoView>(R.id.iv_profile_picture)
            // The view is measured with UNSPECIFIED specs before its drawing cache is read as the
            // bitmap to save.
            val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            photoView.measure(widthSpec,heightSpec)
            photoView.buildDrawingCache()
            val bitmap = photoView.drawingCache
            // For example, uid "abc" gives recFileDir/profile/abc.png.
            val filePath = AndroidManager.get().recFileDir() + File.separator + "profile" + File.separator
            // The file is named after the uid of the person shown.
            val fileNameFull = (if (mode == Mode.USER) organizationUser?.uid else uid) + ".png"
            val imagePathFull = File(filePath, fileNameFull).absolutePath
            BitmapUtil.saveBitmap(bitmap, imagePathFull)
            GalleryUtil.saveImageToGallery(context, imagePathFull)
            if (context != null) {
                ToastUtils.showShort(context!!, getString(R.string.p_contacts_save_image_successfully))
            }
        } catch (e: Exception) {
            MLog.e(e)
            if (context != null) {
                ToastUtils.showShort(context!!, R.string.mc_hit_save_failed)
            }
        } finally {
            hidePage()
        }
    }
}
