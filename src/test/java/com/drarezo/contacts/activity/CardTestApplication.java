/*
 * Extends StartTestApplication with fixed answers for screens that take their application as
 * ConnectApplication. Identity calls return alice, employee id E001 and app key egxt, isLogin
 * returns true and logout emits "alice". Every other lookup, loader and reporting call returns
 * null, zero or false, or does nothing. onCreate runs the inherited entered() only after the
 * parent's setup has finished.
 */
package com.drarezo.contacts.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.StartTestApplication;
import com.branoro.bean.LinkObserver;
import com.branoro.commonui.model.UserInfo;
import com.bumptech.glide.request.RequestListener;
import com.drarezo.http.rx.AbsRequestReLoginFunction;

import java.util.List;

import io.reactivex.Observable;

/**
 * The app with alice logged in, for the screens that take their application as ConnectApplication;
 * what they do not ask of it answers nothing.
 */
public class CardTestApplication extends StartTestApplication {
    /**
     * entered() runs after super.onCreate, so the parent application is fully set up first.
     */
    @Override public void onCreate() { super.onCreate(); entered(); }
    @Override public String getLastUid() { return "alice"; }
    @Override public Observable<String> logout() { return Observable.just("alice"); }
    @Override public String getOrgServerUrl() { return null; }
    @Override public String getContactAccessList() { return null; }
    @Override public int getOrgVersion() { return 0; }
    @Override public boolean isFullPathMode() { return false; }
    @Override public UserInfo getUserByUid(String uid) { return null; }
    @Override public List<UserInfo> getMembersById(String groupId) { return null; }
    @Override public Observable preLoadUsers(String... targetId) { return null; }
    @Override public String getNickName(String uid) { return null; }
    @Override public String getNickName(String uid, String cn) { return null; }
    @Override public void loadProfilePicture(ImageView imageView, String uid, RequestListener<Drawable> requestListener) { }
    @Override public void loadProfilePicture(ImageView imageView, String uid, boolean isDisplayCard, RequestListener<Drawable> requestListener) { }
    @Override public void loadProfile(TextView textView, String format, String unionId, String uid) { }
    @Override public void createContactHead(ImageView iv, Object targetId) { }
    @Override public String getLastName() { return null; }
    /**
     * isLogin returns true while getAccessToken returns null, so screens treat alice as logged in
     * without holding a token.
     */
    @Override public boolean isLogin() { return true; }
    /**
     * "egxt" is the same app key the card tests pass to the activity and the IM client.
     */
    @Override public String getBaseAppKey() { return "egxt"; }
    @Override public String getAccessToken() { return null; }
    @Override public String getUid() { return "alice"; }
    /**
     * E001 matches the empId in the tests' login JSON and the first half of the card-info key
     * "E001_E003".
     */
    @Override public String getEmpId() { return "E001"; }
    @Override public long getAccessTokenUpdateTime() { return 0; }
    @Override public AbsRequestReLoginFunction getReLoginFunction() { return null; }
    @Override public boolean isDebug() { return false; }
    @Override public boolean buildConfigVBoolean(String key) { return false; }
    @Override public String getServerPackageName() { return null; }
    @Override public String getHost() { return null; }
    @Override public void reportException(Throwable ex) { }
    @Override public void reportError(Exception e) { }
    @Override public void createH5Extra(Object extraObject) { }
    @Override public LinkObserver regLinkBean(FragmentActivity context) { return null; }
    @Override public void unRegLinkBean(Object context) { }
    @Override public IBinder matchBinder(String processName) { return null; }
    @Override public String getLanguage() { return null; }
    @Override public int getServiceRecMode(int aid) { return 0; }
    @Override public void glidePause(Context context) { }
    @Override public void glideResume(Context context) { }
    @Override public void loadUrlImage(ImageView imageView, String url, int errorRes) { }
    @Override public Activity getCurrentActivity() { return null; }
    @Override public void goBackToActivity(Class<?> clazz) { }
}
