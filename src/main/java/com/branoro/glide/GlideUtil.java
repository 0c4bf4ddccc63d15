package com.branoro.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.drarezo.im.api.model.IMMessage;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.signature.ObjectKey;
import com.branoro.model.OrganizationUser;
import com.branoro.wrap.R;

import java.io.File;

/**
 * Pictures of people: their avatars (round heads, or the whole picture), and the people
 * themselves for views; and what an image shows while it loads or when it cannot.
 */
public final class GlideUtil {

    private GlideUtil() {
    }

    public static void pause(Context context) {
        GlideApp.with(context).pauseRequests();
    }

    public static void resume(Context context) {
        GlideApp.with(context).resumeRequests();
    }

    public static Drawable getImagePlaceholderDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.wrap_default_image_placeholder);
    }

    public static Drawable getImageErrorDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.wrap_default_image_load_failed);
    }

    public static void createContactHead(ImageView iv, String uid) {
        createContactHead(iv, uid, null, true, null);
    }

    /**
     * The avatar of the message's sender.
     */
    public static void createContactHead(ImageView iv, IMMessage message) {
        createContactHead(iv, message.getFId());
    }

    public static void createContactHead(ImageView iv, String uid, String appkey) {
        createContactHead(iv, uid, appkey, true, null);
    }

    public static void createContactHead(ImageView iv, String uid, boolean isDisplayCard, RequestListener<Drawable> listener) {
        createContactHead(iv, uid, null, isDisplayCard, listener);
    }

    /**
     * The avatar kept for uid (their photo, else their initials), else the one fetched through
     * the organisation, which is then kept. isDisplayCard: as a round head, else the whole picture.
     */
    public static void createContactHead(ImageView iv, String uid, String appkey, boolean isDisplayCard, RequestListener<Drawable> listener) {
        File file = FileCacheUtils.getIdFile(iv.getContext(), uid);
        GlideRequest<Drawable> request = file.exists()
                ? GlideApp.with(iv).load(file).signature(new ObjectKey(file.lastModified()))
                : GlideApp.with(iv).load(McUri.toUserUri(uid, appkey).build()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        head(request, isDisplayCard).listener(listener).into(iv);
    }

    /**
     * A photo by its URL; timestamp tells when it changed.
     */
    public static void loadHeadFromUrl(ImageView iv, String url, long timestamp) {
        loadHeadFromUrl(iv, url, timestamp, true);
    }

    public static void loadHeadFromUrl(ImageView iv, String url, long timestamp, boolean isDisplayCard) {
        head(GlideApp.with(iv).load(url).signature(new ObjectKey(timestamp)), isDisplayCard).into(iv);
    }

    /**
     * The user's photo, else their avatar by uid. No user, no load.
     */
    public static void loadContactHead(ImageView iv, OrganizationUser user, RequestListener<Drawable> listener) {
        if (user == null) {
            return;
        }
        if (TextUtils.isEmpty(user.getPhoto())) {
            createContactHead(iv, user.getUid(), user.getAppkey(), true, listener);
        } else {
            head(GlideApp.with(iv).load(user.getPhoto()).signature(new ObjectKey(user.getTimestamp())), true).listener(listener).into(iv);
        }
    }

    /**
     * Forgets the avatar kept for uid (after their photo changed).
     */
    public static void updateHeaderCache(Context context, String uid) {
        FileCacheUtils.deleteCacheFile(context, uid);
    }

    /**
     * Loads the person (by employee id, else by uid) into the target.
     */
    public static void loadContactInfo(UserTarget<? extends View> target, String empId, String uid, String appkey) {
        GlideApp.with(target.getView()).as(OrganizationUser.class)
                .load(McUri.toGetUserUri(empId, appkey, uid))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontTransform()
                .into(target);
    }

    private static GlideRequest<Drawable> head(GlideRequest<Drawable> request, boolean isDisplayCard) {
        return isDisplayCard ? request.circleCrop() : request;
    }
}
