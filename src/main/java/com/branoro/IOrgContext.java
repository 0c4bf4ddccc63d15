/*
 * Declares what the organisation module needs from the host application: its server address,
 * access and version settings, user lookups, and loading of profile pictures and names into views.
 * OrgSDK.init checks whether the application context implements this interface and, if so, copies
 * getOrgServerUrl into its own setting.
 */
package com.branoro;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.model.UserInfo;
import com.bumptech.glide.request.RequestListener;

import java.util.List;

import io.reactivex.Observable;

/**
 * What the organisation (contacts) module asks of the application: its server, the people it
 * knows and their pictures.
 */
public interface IOrgContext {

    /**
     * OrgSDK reads this once, in init; a value that changes later is not seen by
     * OrgSDK.getOrgServerUrl.
     */
    String getOrgServerUrl();

    String getContactAccessList();

    int getOrgVersion();

    boolean isFullPathMode();

    UserInfo getUserByUid(String uid);

    List<UserInfo> getMembersById(String groupId);

    Observable preLoadUsers(String... targetId);

    String getNickName(String uid);

    String getNickName(String uid, String cn);

    void loadProfilePicture(ImageView imageView, String uid, RequestListener<Drawable> requestListener);

    void loadProfilePicture(ImageView imageView, String uid, boolean isDisplayCard, RequestListener<Drawable> requestListener);

    void loadProfile(TextView textView, String format, String unionId, String uid);

    void createContactHead(ImageView iv, Object targetId);
}
