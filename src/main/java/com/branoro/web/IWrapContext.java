/*
 * Each method is a call the application answers: a link observer to register and drop, a binder
 * per process name, the language, a mode per id, pause and resume per context, a URL's image
 * loaded into a view with an error resource, and activity navigation.
 */
package com.branoro.web;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.branoro.bean.LinkObserver;

/**
 * What the web container and its plug-ins ask of the application.
 */
public interface IWrapContext {

    void createH5Extra(Object extraObject);

    LinkObserver regLinkBean(FragmentActivity context);

    void unRegLinkBean(Object context);

    IBinder matchBinder(String processName);

    String getLanguage();

    int getServiceRecMode(int aid);

    void glidePause(Context context);

    void glideResume(Context context);

    void loadUrlImage(ImageView imageView, String url, int errorRes);

    Activity getCurrentActivity();

    void goBackToActivity(Class<?> clazz);
}
