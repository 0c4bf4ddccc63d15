/*
 * load decides what to show. With no identifier extra, it loads the URL extra. With an identifier,
 * it looks the module up in ModuleBean and either opens the installed index.html, starts an
 * install, or first fetches the module's details. Progress, failure and change events from the
 * module store arrive on the main thread and move the progress bar, show the failure text, or call
 * load again, so load runs repeatedly until a page shows. The Cordova view is built in onCreate
 * and destroyed in onDestroy.
 */
package com.branoro.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.events.AidlKickedEvent;
import com.branoro.events.RefreshWebEvent;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.web.WebServiceConnectEvent;
import com.drarezo.egxt.R;
import com.drarezo.hybird.AttachmentBean;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * The app's web container: it shows the app-store module its intent names (fetching and installing
 * it first when it is not yet), or the address its intent gives, in Cordova's web view, whose
 * bridge takes a page's calls to the plug-ins of res/xml/config.xml. Files the page offers for
 * download go to {@link AttachmentBean}.
 */
public class ModuleWebActivity extends McBaseActivity {

    /**
     * The value of RefreshModuleProgressEvent.getState() at which this screen treats the module as
     * installed and runs load again.
     */
    private static final int STATE_INSTALLED = 3;

    protected WebView webView;
    private CordovaWebView cordovaWebView;
    private ProgressBar progress;
    private TextView failed;
    private String identifier;
    /**
     * Registered on the bus separately from the activity. Its sticky subscription receives the
     * last WebServiceConnectEvent even when that event was posted before this screen opened.
     */
    private final BindWebService bindWebService = new BindWebService();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_web);
        webView = findViewById(R.id.module_web);
        progress = findViewById(R.id.module_progress);
        failed = findViewById(R.id.module_failed);
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(this);
        // The layout's WebView must be a SystemWebView or this cast fails. init runs before
        // load(), so the plug-in entries are in place before the first page loads.
        cordovaWebView = new CordovaWebViewImpl(new SystemWebViewEngine((SystemWebView) webView));
        cordovaWebView.init(new CordovaInterfaceImpl(this), config.getPluginEntries(), config.getPreferences());
        AttachmentBean attachments = new AttachmentBean(this);
        // Downloads the page starts are passed to AttachmentBean with only the URL, user agent and
        // content disposition.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, length) ->
                attachments.downloadFile(url, userAgent, contentDisposition));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        identifier = getIntent().getStringExtra(WebHelper.EXTRA_IDENTIFIER);
        // Registered before load, so progress events for an install that load starts are not
        // missed.
        EventBus.getDefault().register(bindWebService);
        load();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(bindWebService);
        // the plug-ins end with the page, then the web view goes
        cordovaWebView.handleDestroy();
        super.onDestroy();
    }

    @Override
    public boolean hasActionbar() {
        // The toolbar shows only when the caller passed From.WEB; any other value, or none, hides
        // it.
        return getIntent().getSerializableExtra(WebHelper.EXTRA_FROM) == From.WEB;
    }

    /**
     * Whether a newer version of the module is fetched while the installed one shows.
     */
    public boolean isAutoUpdateModule() {
        return false;
    }

    private void load() {
        String url = getIntent().getStringExtra(WebHelper.EXTRA_URL);
        // A null or empty identifier means plain web mode; show turns an empty URL into the
        // failure text.
        if (TextUtils.isEmpty(identifier)) {
            show(url);
            return;
        }
        ModuleBean modules = ModuleBean.getInstance(this);
        ModuleInfo module = modules.getModuleByIdentifier(identifier);
        if (module == null) {
            // not in the catalogue kept here yet: asked of the app store, then installed
            progress.setVisibility(View.VISIBLE);
            // The result is handled on the main thread and dropped once the screen's lifecycle
            // ends. A successful detail goes to modules.update, whose progress events later call
            // load again.
            modules.getWidgetDetail(identifier)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(result -> {
                        if (result.isSuccess() && result.getData() != null) {
                            modules.update(result.getData());
                        } else {
                            fail();
                        }
                    }, error -> fail());
        } else if (modules.isExists(module)) {
            // For an installed module, the entry page is the file URL of index.html inside
            // URL.getModulePath(identifier).
            show(Uri.fromFile(new File(URL.getModulePath(identifier), "index.html")).toString());
            // isAutoUpdateModule returns false here, so only a subclass that overrides it updates
            // the module; the installed page stays shown meanwhile.
            if (isAutoUpdateModule() && module.isUpdatable()) {
                modules.update(module);
            }
        } else {
            progress.setVisibility(View.VISIBLE);
            modules.update(module);
        }
    }

    private void show(String url) {
        if (TextUtils.isEmpty(url)) {
            fail();
            return;
        }
        progress.setVisibility(View.GONE);
        failed.setVisibility(View.GONE);
        webView.loadUrl(url);
    }

    private void fail() {
        progress.setVisibility(View.GONE);
        failed.setVisibility(View.VISIBLE);
    }

    private boolean isMine(ModuleInfo module) {
        // Events for other modules share the bus; a null module or a different identifier fails
        // this check.
        return module != null && TextUtils.equals(module.getIdentifier(), identifier);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleChangeEvent event) {
        // Not filtered by identifier: a change to any module makes this screen run load again.
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        if (isMine(event.getModule())) {
            if (event.getState() == STATE_INSTALLED) {
                load();
            } else {
                progress.setProgress(event.getProgress());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        if (isMine(event.getModule())) {
            fail();
        }
    }

    /**
     * Tells the page that the location it follows changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatingMapLocationEvent event) {
        webView.evaluateJavascript("window.dispatchEvent(new Event('locationchange'))", null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshWebEvent event) {
        webView.reload();
    }

    /**
     * The user was signed in elsewhere: the page closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlKickedEvent event) {
        finish();
    }

    /**
     * Knows whether the app's web service is up for this page's plug-ins.
     */
    public static class BindWebService {
        private boolean connected;

        @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
        public void onEvent(WebServiceConnectEvent event) {
            connected = true;
        }
    }
}
