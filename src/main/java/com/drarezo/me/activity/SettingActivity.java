/*
 * Settings screen: after views are bound it shows the current language, shows or hides the update
 * button, measures the cache folder on an IO thread and shows its size, and may reveal the file
 * transfer and privacy entries. Each tap either opens another screen or asks for confirmation
 * first. Clearing cache or messages deletes files on an IO thread, re-measures the cache folder
 * there, then updates the size label on the main thread. Logout runs the application's logout
 * stream and, whether it succeeds or fails, posts a LogoutEvent and closes this screen.
 */
package com.drarezo.me.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarezo.base.annotation.McAspect;
import com.drarezo.egxt.R;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.FileManager;
import com.drarezo.im.api.manager.SessionManager;
import com.drarezo.im.api.manager.SidManager;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.start.fragment.LanguageFragment;
import com.drarezo.util.FileUtil;
import com.drarezo.util.RomUtils;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.McButton;
import com.branoro.ConnectApplication;
import com.branoro.activity.AccountAndSafeActivity;
import com.branoro.activity.McBaseActivity;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.event.FloatBallShowEvent;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.utils.FontSizeHelper;
import com.branoro.utils.MailUtil;
import com.branoro.widget.ActionSheet;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends McBaseActivity {

    @BindView(R.id.language_tv)
    AppCompatTextView languageTV;
    @BindView(R.id.cache_tv)
    AppCompatTextView cacheTV;
    @BindView(R.id.new_btn)
    McButton newBtn;
    @BindView(R.id.main_config)
    AppCompatTextView mailConfigTV;

    @BindView(R.id.file_transfer)
    AppCompatTextView fileTransferTV;
    @BindView(R.id.privacy)
    AppCompatTextView privacyTV;

    /**
     * Both singletons are looked up in afterViews with the activity context, so they are null
     * until onCreate has run.
     */
    ModuleBean moduleBean;
    ModuleDao moduleDao;


    /**
     * The font-size sheet builds its titles in this array's order, so the index the sheet reports
     * can be used directly as an index into this array.
     */
    FontSizeHelper.FontSize[] fontSizes = FontSizeHelper.FontSize.values();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        // These strings are read before afterViews because afterViews uses settings as the toolbar
        // title.
        settings = getString(R.string.settings);
        languages = getResources().getStringArray(R.array.languages);
        afterViews();
    }

    String settings;
    String[] languages;


    /**
     * Must run after ButterKnife.bind, since it writes to the bound text views and button.
     */
    @McAspect
    void afterViews() {
        moduleBean = ModuleBean.getInstance(getContext());
        moduleDao = ModuleDao.getInstance(getContext());
        setToolbarTitle(settings);
        languageTV.setText(LanguageFragment.getCurrentLanguageShowName(this));

        // appVersion() may be null when no version information is available; the button is then
        // hidden. INVISIBLE rather than GONE keeps the button's space in the layout.
        if (MamSdk.appVersion() != null && MamSdk.appVersion().hasNewVersion()) {
            newBtn.setVisibility(View.VISIBLE);
        } else {
            newBtn.setVisibility(View.INVISIBLE);
        }

        // The cache size label fills in asynchronously; until then it keeps whatever the layout
        // sets.
        handleCache();
        handleGxt();
    }

    @OnClick(R.id.clear_cache)
    public void clickClearCache(View view) {
        // Clearing runs only from the positive button; the negative button has a null listener, so
        // it just closes the dialog.
        McDialogFragment.newInstance(new AlertDialog.Builder(this).setTitle(R.string.mc_setting_cache).setMessage(R.string.confirm_clear_cache).setPositiveButton(R.string.p_me_setting_clear, (dialog, which) -> {
            handleClearCache();
        }).setNegativeButton(com.branoro.wrap.R.string.cancel, null).create()).show(getSupportFragmentManager());

    }

    @OnClick(R.id.clear_all_message)
    public void clickClearAllMessage(View view) {
        McDialogFragment.newInstance(new AlertDialog.Builder(this).setMessage(R.string.confirm_setting_clear).setPositiveButton(com.branoro.wrap.R.string.ok, (dialog, which) -> {
            handleClearMessage();
        }).setNegativeButton(com.branoro.wrap.R.string.cancel, null).create()).show(getSupportFragmentManager());

    }


    /**
     * Titles are collected in fontSizes order, so tapping the second title reports index 1 and
     * selects fontSizes[1].
     */
    private void clickFontSize() {
        String[] strings = new String[fontSizes.length];
        for (int i = 0; i < fontSizes.length; i++) {
            strings[i] = getString(fontSizes[i].fontSizeTagRes);
        }
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem item) {
                // Relies on the titles having been built in the same order as fontSizes.
                FontSizeHelper.setCurFontSize(fontSizes[index]);
                MLog.i("SETTING setFontSize:" + fontSizes[index]);
            }

            @Override
            public void onDismiss(ActionSheet sheet, boolean isCancel) {
            }
        };
        ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(com.branoro.wrap.R.string.cancel)
                .setOtherButtonTitles(strings).setOtherButtonTextColor(0xff666666).setCancelableOnTouchOutside(true)
                .setListener(listener).build().show();
    }

    @OnClick(R.id.account)
    public void clickAccount(View view) {
        startActivity(new Intent(getContext(), AccountAndSafeActivity.class));
    }

    @OnClick(R.id.new_message)
    public void clickNewMessage(View view) {
        startActivity(new Intent(getContext(), SettingMessageActivity.class));
    }

    @OnClick(R.id.about)
    public void clickAbout(View view) {
        startActivity(new Intent(getContext(), AboutActivity.class));
    }

    @OnClick(R.id.main_config)
    public void clickMailConfig(View view) {
        // Resetting the mail setup needs the current user's info; without it a toast is shown and
        // nothing else happens.
        if (MucSdk.curUserInfo() != null) {
            MailUtil.resetMail(this);
        } else {
            ToastUtils.showShort(this, R.string.mc_get_user_info_error);
        }

    }


    @OnClick(R.id.language)
    public void clickLanguage(View view) {
        // Only the display name is used to update the label; the language code passed to the
        // listener is ignored here.
        LanguageFragment.newInstance().listener((code, name) -> {
            languageTV.setText(name);
        }).show(getActivity());
    }

    @OnClick(R.id.nav_feedback)
    public void clickFeedback(View view) {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.logout)
    public void clickLogout(View view) {
        McDialogFragment.newInstance(new AlertDialog.Builder(this).setTitle(com.branoro.wrap.R.string.sn_dialog_title).setMessage(com.branoro.wrap.R.string.logout_tips).setNegativeButton(com.branoro.wrap.R.string.cancel, null).setPositiveButton(com.branoro.wrap.R.string.ok, (dialog, which) -> {
            showLoading();
            // doFinally runs on success, on error and on disposal, so the LogoutEvent, hiding the
            // loading dialog and finish() happen whichever way logout ends.
            CommonApplication.getApp().logout().doFinally(() -> {
                EventBus.getDefault().post(new LogoutEvent());
                hideTipsDialog();
                hideFloatView();
                finish();
            }).subscribe(uid -> {
            }, MLog::e);
        }).create()).show(getSupportFragmentManager());

    }

    @OnClick(R.id.file_transfer)
    public void clickFileTransfer(View view) {
        // Opens the chat screen on the file transfer session id with the localised title and the
        // current uid.
        V5ChatActivity.intent(getActivity()).sid(SidManager.get().getFileTransferSid()).name(getString(R.string.p_contacts_file_transfer)).rollback(1)
                .uid(MucSdk.uid()).start();
    }

    @OnClick(R.id.privacy)
    public void clickPrivacy(View view) {
        WebHelper.intent(getActivity()).from(From.WEB).url("http://portal.example/privacy/index.html").shareRange(-100).mini(true).start();
    }

    /**
     * The checks apply only when the package name matches the literal and the uid is non-empty.
     * Any such user sees the privacy entry, but only uids starting with one of the two prefixes
     * also get the file transfer entry and mockAccess.
     */
    private void handleGxt() {
        try {
            // test accounts on the egxt build also get the file transfer entry
            if (TextUtils.equals(getPackageName(), "com.drarezo.egxt") && !TextUtils.isEmpty(MucSdk.uid())) {
                // For example a uid of "apptest10abc" passes this check, while "apptest11abc" only
                // gets the privacy entry.
                if (MucSdk.uid().startsWith("apptest10") || MucSdk.uid().startsWith("apptest09")) {
                    fileTransferTV.setVisibility(View.VISIBLE);
                    MIMClient.mockAccess();
                }

                privacyTV.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Runs even if the entry was already made visible before the exception, for example if
            // mockAccess throws, so the entry ends up hidden.
            fileTransferTV.setVisibility(View.GONE);
            MLog.e(e);
        }
    }


    /**
     * 清除缓存
     */
    private void handleClearCache() {
        // just(1) is only a trigger. The map step runs on the IO thread, deletes the files and
        // returns the new cache folder size, and that size is then handled on the main thread.
        Observable.just(1).subscribeOn(Schedulers.io()).map(integer -> {
            deleteCacheFiles();
            return FileUtil.getAllSize(URL.CACHE_PATH);
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(size -> {
            // Glide's clearMemory must be called on the main thread, while clearDiskCache in
            // deleteCacheFiles must not be, which is why the two are split across threads.
            GlideApp.get(this).clearMemory();
            refreshCache(size);
            ToastUtils.showShort(this, R.string.success_setting_clear);
        }, MLog::e);
    }


    /**
     * Called only from the IO-thread map step in handleClearCache.
     */
    private void deleteCacheFiles() {
        FileUtil.deleteFile(URL.CACHE_PATH, false);
        FileManager.get().clearFileCache();
        GlideApp.get(this).clearDiskCache();
    }

    /**
     * Follows the same pattern as handleClearCache, but deletes message data and tells
     * SessionManager that its data changed instead of clearing Glide's memory cache.
     */
    private void handleClearMessage() {
        Observable.just(1).subscribeOn(Schedulers.io()).map(integer -> {
            deleteMessageData();
            // The size is measured after deletion, so the label shows what is left rather than
            // what was removed.
            return FileUtil.getAllSize(URL.CACHE_PATH);
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(size -> {
            SessionManager.get().notifyChanged();
            ToastUtils.showShort(this, R.string.success_setting_clear);
            refreshCache(size);

        }, MLog::e);
    }

    private void deleteMessageData() {
        FileUtil.deleteFile(URL.CACHE_PATH, false);
        MIMClient.clearData();
        ServiceBean.getInstance().clearData();
    }

    /**
     * bindToLifecycle ties the subscription to the activity's lifecycle, so a slow size scan does
     * not update the label after the screen has gone.
     */
    private void handleCache() {
        Flowable.fromCallable(() -> {
            return FileUtil.getAllSize(URL.CACHE_PATH);
        }).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(size -> {
            refreshCache(size);
        }, MLog::e);
    }

    private void refreshCache(long size) {

        // A size of zero or less blanks the label instead of showing a formatted zero; for example
        // 0 gives "", and any positive size goes through convertFileSize.
        if (size <= 0) {
            cacheTV.setText("");
        } else {
            cacheTV.setText(FileUtil.convertFileSize(size));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The screen closes only when the result code is 1 and data is present; any other result
        // leaves it open.
        if (data != null && 1 == resultCode) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe(priority = 3, threadMode = ThreadMode.MAIN)
    public void onEvent(FloatBallShowEvent event) {
    }

    public void showFloatBallPermissionDialog() {
        // The description text is formatted with the app's name string. There is only a positive
        // button, which requests the permission through RomUtils and then closes the dialog.
        AlertDialog.Builder floatPermissionBuilder = new AlertDialog.Builder(getContext()).setTitle(R.string.p_appbrand_request_float_window_permission_title)
                .setMessage(ConnectApplication.getAppContext().getString(R.string.p_appbrand_request_float_window_permission_description, ConnectApplication.getAppContext().getString(R.string.connect)))
                .setPositiveButton(R.string.p_appbrand_request_float_window_permission_granted, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RomUtils.applyPermission(SettingActivity.this);
                        dialog.dismiss();
                    }
                });

        McDialogFragment.newInstance(floatPermissionBuilder.create()).show(getSupportFragmentManager());
    }


    @McAspect
    private void hideFloatView() {
    }

}
