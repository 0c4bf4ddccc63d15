/*
 * Opens the image viewer on a favourite's message with adding to favourites switched off. When the
 * tapped thumbnail has a transition name, the opening animates from that thumbnail.
 */
package com.drarezo.favorites

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.widget.ImageView
import com.drarezo.session.activity.ImageViewerActivity

/** A favourite image, full screen, in the image viewer (one message, nothing to add to favourites). */
class FavoritePhotoPreviewActivity : ImageViewerActivity() {

    companion object {
        fun start(activity: Activity, view: ImageView?, favorite: Favorite) {
            val intent = Intent(activity, FavoritePhotoPreviewActivity::class.java)
                .putExtra(ImageViewerActivity.MSG_EXTRA, favorite.message)
                .putExtra(ImageViewerActivity.CAN_FAV_EXTRA, false)
            // A shared-element transition needs the view's transition name, so a null view, or one
            // without a name, opens the viewer without animation.
            if (view?.transitionName != null) {
                activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity, view, view.transitionName).toBundle())
            } else {
                activity.startActivity(intent)
            }
        }
    }
}
