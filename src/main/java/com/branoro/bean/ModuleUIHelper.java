/*
 * Routes user clicks on catalog modules to the right way of opening them. Special identifiers get
 * their own screens, and action modules open a service chat. Foreign modules launch an installed
 * app or its download page, and web modules open in the WebHelper container or are first
 * downloaded through the ModuleBean singleton. Most paths branch on
 * BuildConfigHelper.Companion.fH5QuickEnter(): when true, web modules open directly and the web
 * layer is asked to check for updates; when false, local existence and the updatable flags choose
 * between download, update dialog and opening. Dialogs are wrapped in McDialogFragment on the
 * activity's support fragment manager, and module state codes are also mapped to ProgressButton2
 * labels.
 */
package com.branoro.bean;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drarezo.app.activity.ModuleDetailActivity;
import com.drarezo.egxt.R;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.AlgorithmUtils;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.FileUtil;
import com.drarezo.util.ToastUtils;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.commonui.widget.ProgressButton2;
import com.branoro.events.ModuleClickEvent;
import com.branoro.fragment.McDialogFragment;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.util.SystemUtil;
import com.branoro.serviceno.SNSDK;
import com.branoro.serviceno.ServiceChatActivity;
import com.branoro.utils.AESUtil;
import com.branoro.utils.MailUtil;
import com.branoro.web.WebAidlManger;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no mutable state of its own; what changes between
 * calls lives in the ModuleBean singleton, the MucSdk user session and sticky EventBus events.
 */
public class ModuleUIHelper {

    private static final boolean needAutoUpload = false;

    /**
     * Identifiers intercepted by filter(Context, String) before any generic handling; matching is
     * exact through TextUtils.equals, so any other spelling falls through to the normal module
     * path.
     */
    public static final String MODULE_MAIL = "com.branoro.mission.mail";

    public static final String MODULE_SCHEDULE = "com.branoro.mission.schedule";

    public static final String MODULE_NEWS = "com.branoro.mideaNews";

    /**
     * 判断更新或者打开module
     *
     * @param activity
     * @param info
     */
    public static void handleModuleClick(@NonNull
                                                 FragmentActivity activity, @NonNull ModuleInfo info) {
        // A busy module is never opened or updated from here; the click only shows the installing
        // toast and returns, so repeated taps cannot start a second update.
        if (info.isBusy()) {
            ToastUtils.showShort(activity, R.string.app_installing);
            return;
        }

        // filter returns false when it has already handled the click itself (special identifier,
        // action type 3 or foreign type 2), so the code below only deals with the remaining module
        // types.
        if (filter(activity, info)) {
            // Quick-enter mode: on wifi the module opens at once with updateCheck true, leaving
            // updates to the web layer; off wifi it opens only when present locally and not
            // updatable, otherwise the update dialog asks before anything is fetched over mobile
            // data.
            if (BuildConfigHelper.Companion.fH5QuickEnter()) {
                if (SystemUtil.isWifiConnected(activity)) {
                    openModule(activity, info, true);
                } else {
                    if (ModuleBean.getInstance(activity).isExists(info) && !info.isUpdatable()) {
                        openModule(activity, info, true);
                    } else {
                        showRocketUpdateDialog(activity, info);
                    }
                }
            } else {
                // Without quick-enter a missing module is downloaded straight away whatever the
                // network, while an existing one shows the update dialog when updatable and
                // otherwise opens without an update check.
                if(!ModuleBean.getInstance(activity).isExists(info)){
                    ModuleBean.getInstance(activity).update(info);
                } else {
                    // "我的应用"页面这里的"有更新"不区分wifi
                    if (info.isUpdatable()) {
                        SystemUtil.isWifiConnected(activity);
                        showRocketUpdateDialog(activity, info);
                    } else {
                        openModule(activity ,info);
                    }
                }
            }
        }
    }

    /**
     * In quick-enter mode shortcuts behave exactly like a normal click; otherwise a module that is
     * missing locally or flagged isUpgrade is sent to its detail page instead of being opened, so
     * installing happens there.
     */
    public static void handleShortcutModuleClick(@NonNull FragmentActivity activity, @NonNull ModuleInfo info) {
        if (BuildConfigHelper.Companion.fH5QuickEnter()) {
            handleModuleClick(activity, info);
        } else {
            if (!ModuleBean.getInstance(activity).isExists(info) || info.isUpgrade()) {
                ModuleDetailActivity.start(activity, info);
            } else {
                if (filter(activity, info)) {
                    // Branches on getModType, whereas openModule branches on getWidgetType: types
                    // 0 and 1 open in the web container without an update check, 2 goes through
                    // the foreign-app confirmation, anything else only shows a toast.
                    if (info.getModType() == 0 || info.getModType() == 1) {//native h5
                        WebHelper.intent(activity)
                                .identifier(info.getIdentifier())
                                .from(From.MAIN)
                                .userAgent(UserAgentType.AppStore)
                                .start();

                    } else if (info.getModType() == 2) {//foreign
                        callForeignApp(activity, info);
                    } else {
                        ToastUtils.showShort(activity, R.string.unknown_module);
                    }
                }
            }
        }
    }

    /**
     * 搜索页面列表item的点击处理
     *
     * @param activity
     * @param app
     */
    public static void handleSearchAppResultClick(@NonNull FragmentActivity activity, @NonNull ModuleInfo app) {
        // Search results reuse shortcut handling, so they get the same detail-page redirect for
        // missing or upgrade-flagged modules.
        handleShortcutModuleClick(activity, app);
    }


    /**
     * Returns true only when the caller still has to open the module itself. The identifier test
     * runs first, so a special identifier wins over the type; for example MODULE_MAIL returns
     * false after opening mail, a type 3 module returns false after openAction, and a type 0
     * module with an ordinary identifier returns true.
     */
    public static boolean filter(@NonNull FragmentActivity activity, @NonNull ModuleInfo info) {
        if (filter(activity, info.getIdentifier())) {
            if (info.getModType() == 3) {  //action
                openAction(activity, info);
                return false;
            } else if (info.getModType() == 2) {//foreign
                openModule(activity, info);
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 特殊应用单独判断处理
     */
    public static boolean filter(@NonNull Context context, @NonNull String identifier) {
        // Each matched identifier is opened here and reported as handled with false; any other
        // value, null included, returns true and leaves opening to the caller.
        if (TextUtils.equals(identifier, MODULE_SCHEDULE)) {
            openSchedule(context);
            return false;
        }
        if (TextUtils.equals(identifier, MODULE_MAIL)) {
            openMail(context);
            return false;
        }
        else if (TextUtils.equals(identifier, MODULE_NEWS)) {
            openNews(context);
            return false;
        }
        return true;
    }

    /**
     * Action modules store a JSON object in their foreign URL field, e.g.
     * {"type":"ServiceNO","number":"12"} opens service chat 12, while any other type does nothing.
     * A malformed JSON string or a missing or non-numeric number (optString gives "" and parseInt
     * throws) is caught and only printed, so the click has no visible effect.
     */
    private static void openAction(FragmentActivity activity, ModuleInfo info) {
        try {
            String foreignUrl = info.getForeignUrl();
            JSONObject jsonObject = new JSONObject(foreignUrl);
            String type = jsonObject.optString("type");
            switch (type) {
                case "ServiceNO":
                    int sid = Integer.parseInt(jsonObject.optString("number"));
                    openServiceNo(activity, sid);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * openAction passes the parsed number directly, while the quick-enter path of openModule
     * starts the same screen itself with an id from SNSDK.getServiceId.
     */
    public static void openServiceNo(Context context, Integer sid) {
        Intent intent = new Intent(context, ServiceChatActivity.class);
        intent.putExtra("sid", sid);
        context.startActivity(intent);
    }

    /**
     * The schedule screen is found by an implicit action built from URL.APP_PACKAGE_NAME plus
     * ".ScheduleActivity"; if nothing handles it startActivity throws and the catch turns that
     * into the module-missing toast.
     */
    public static void openSchedule(@NonNull Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(URL.APP_PACKAGE_NAME + ".ScheduleActivity");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-activity context such as the application context.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShort(context, R.string.module_not_exist);
        }
    }

    public static void openMail(@NonNull Context context) {
        // Mail needs a logged-in user from MucSdk; without one the user only sees the user-info
        // error toast.
        if (MucSdk.curUserInfo() != null) {
            MailUtil.openMail(context);
        } else {
            ToastUtils.showShort(context, R.string.mc_get_user_info_error);
        }
    }

    public static void openNews(@NonNull Context context) {
        try {
            Intent intent = new Intent();
            // An explicit component in this app's own package; if that class is not present
            // startActivity throws and the catch shows the module-missing toast.
            intent.setComponent(new ComponentName(context.getPackageName(), "com.branoro.news.activity.NewsMainActivity"));
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShort(context, R.string.module_not_exist);
        }
    }

    public static void openMideaChat(@NonNull Context context) {
        // Opens a fixed identifier with the same entry source and user agent that module clicks
        // use, without setting an update check.
        WebHelper.intent(context)
                .identifier("com.branoro.msd.mideaChat")
                .from(From.MAIN)
                .userAgent(UserAgentType.AppStore)
                .start();
    }

    /**
     * Receives the module the user confirmed deleting; the caller decides what removal means.
     */
    public interface DeleteCallback {
        void onResult(ModuleInfo info);
    }

    /**
     * This variant removes the favorite itself through ModuleBean on confirm; the overload below
     * hands the module to a callback instead, and cancel in both only closes the dialog.
     */
    @Deprecated
    public static void showDeleteConfirmDialog(@NonNull final FragmentActivity context, ModuleInfo module) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.delete_app_confirm_tips)
                .setPositiveButton(com.branoro.wrap.R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ModuleBean.getInstance(context).removeFavorite(module);
                    }
                }).setNegativeButton(com.branoro.wrap.R.string.cancel, null).create();
        McDialogFragment.newInstance(dialog).show(context.getSupportFragmentManager());
    }

    public static void showDeleteConfirmDialog(@NonNull final FragmentActivity activity, ModuleInfo module, DeleteCallback deleteCallback) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.delete_app_confirm_tips)
                .setPositiveButton(com.branoro.wrap.R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null callback is allowed; confirming then just closes the dialog.
                        if (deleteCallback != null)
                            deleteCallback.onResult(module);
                    }
                }).setNegativeButton(com.branoro.wrap.R.string.cancel, null).create();
        McDialogFragment.newInstance(dialog)
                .show(activity.getSupportFragmentManager());
    }


    /**
     * Unlike showUpdateDialog, none of these buttons finish the calling activity, so this dialog
     * suits list screens that stay open.
     */
    public static void showRocketUpdateDialog(@NonNull final FragmentActivity context, @NonNull final ModuleInfo module) {
        View content = LayoutInflater.from(context).inflate(R.layout.view_app_update_dialog, null);

        final Button okButton = content.findViewById(R.id.ok_btn);
        final Button cancelButton = content.findViewById(R.id.cancel_btn);
        final View closeButton = content.findViewById(R.id.close_btn);
        TextView appSizeView = content.findViewById(R.id.app_size);
        TextView titleView = content.findViewById(R.id.title);
        TextView contentView = content.findViewById(R.id.content);
        TextView versionView = content.findViewById(R.id.version);

        AlertDialog dialog = new AlertDialog.Builder(context, R.style.AppUpdateDialog).setView(content).create();

        // The fragment is created before the listeners so each handler can dismiss it. Below,
        // getSize() is multiplied by 1024 before convertFileSize, so a size of 2048 is passed on
        // as 2,097,152.
        final McDialogFragment fragment = McDialogFragment.newInstance(dialog);

        // 当前应用的name
        titleView.setText(context.getString(R.string.app_update_title_format, module.getName()));
        // 安装最新版本提示
        versionView.setText(context.getString(R.string.app_new_version_format, module.getVersion()));
        // 应用大小
        appSizeView.setText(context.getString(R.string.app_size_format, FileUtil.convertFileSize(module.getSize() * 1024)));
        // 应用release note
        contentView.setText(module.getReleaseNote());
        // Lets a long release note scroll inside its TextView instead of stretching the dialog.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // 安装最新/更新
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In quick-enter mode the update is left to the web layer by opening with
                // updateCheck true; otherwise ModuleBean downloads the new package. The dialog is
                // dismissed after either.
                if (BuildConfigHelper.Companion.fH5QuickEnter()) {
                    openModule(context, module, true);
                } else {
                    ModuleBean.getInstance(context).update(module);
                }
                fragment.dismiss();
            }
        });

        // close new version tips dialog
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.dismiss();
            }
        });

        // 如果应用存在，并且未升级，则可以进入应用，否则关闭弹框
        if (ModuleBean.getInstance(context).isExists(module) && !module.isUpgrade()) {
            cancelButton.setText(R.string.app_update_dialog_enter);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openModule(context, module);
                    fragment.dismiss();
                }
            });
        } else {
            cancelButton.setText(R.string.app_update_dialog_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.dismiss();
                }
            });
        }
        // show dialog
        fragment.show(context.getSupportFragmentManager());
    }

    /**
     * 搜索页面点击应用详情的处理
     *
     * @param context
     * @param module
     */
    public static void handleShortcutModule(@NonNull final FragmentActivity context, @NonNull final ModuleInfo module) {
        // Same decision as the quick-enter branch of handleModuleClick, but the calling activity
        // is finished once the module is opened, and the fallback dialog finishes it on every
        // button.
        if (SystemUtil.isWifiConnected(context)) {
            openModule(context, module, true);
            context.finish();
        } else {
            if (ModuleBean.getInstance(context).isExists(module) && !module.isUpdatable()) {
                openModule(context, module, true);
                context.finish();
            } else {
                showUpdateDialog(context, module);
            }
        }
    }


    /**
     * 更新dialog
     *
     * @param context
     * @param module
     */
    public static void showUpdateDialog(@NonNull final FragmentActivity context, @NonNull final ModuleInfo module) {
        // Same layout and texts as showRocketUpdateDialog, but ok always opens with updateCheck
        // true whatever the build flag, and every button finishes the calling activity.
        View content = LayoutInflater.from(context).inflate(R.layout.view_app_update_dialog, null);

        final Button okButton = content.findViewById(R.id.ok_btn);
        final Button cancelButton = content.findViewById(R.id.cancel_btn);
        final View closeButton = content.findViewById(R.id.close_btn);
        TextView appSizeView = content.findViewById(R.id.app_size);
        TextView titleView = content.findViewById(R.id.title);
        TextView contentView = content.findViewById(R.id.content);
        TextView versionView = content.findViewById(R.id.version);

        AlertDialog dialog = new AlertDialog.Builder(context, R.style.AppUpdateDialog).setView(content).create();

        final McDialogFragment fragment = McDialogFragment.newInstance(dialog);

        // 当前应用的name
        titleView.setText(context.getString(R.string.app_update_title_format, module.getName()));
        // 安装最新版本提示
        versionView.setText(context.getString(R.string.app_new_version_format, module.getVersion()));
        // 应用大小
        appSizeView.setText(context.getString(R.string.app_size_format, FileUtil.convertFileSize(module.getSize() * 1024)));
        // 应用release note
        contentView.setText(module.getReleaseNote());
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // 安装最新/更新
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The module is started before finish() so the new screen is launched from a
                // still-running activity.
                openModule(context, module, true);
                fragment.dismiss();
                context.finish();
            }
        });

        // close new version tips dialog
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.dismiss();
                context.finish();
            }
        });

        // no need app update or no upgrade app
        // 如果应用存在，并且未升级，则可以进入应用，否则退出当前页面
        if (ModuleBean.getInstance(context).isExists(module) && !module.isUpgrade()) {
            cancelButton.setText(R.string.app_update_dialog_enter);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.dismiss();
                    // Entering skips the update check, so the module opens as it is stored
                    // locally.
                    openModule(context, module, false);
                    context.finish();
                }
            });
        } else {
            cancelButton.setText(R.string.app_update_dialog_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.dismiss();
                    context.finish();
                }
            });
        }
        // show dialog
        fragment.show(context.getSupportFragmentManager());
    }

    /****
     * 先判断module是否被禁用
     * 满足没有被禁用的模块之后看收藏的选中或者模块是否存在
     * 如果不满足则让收藏
     *
     * @param activity
     * @param module
     */
    public static boolean checkModule(@NonNull final FragmentActivity activity, @NonNull final ModuleInfo module, boolean isFinishing) {
        // Returns true only when the caller may open the module. Checks run in order: a deprecated
        // module gets a blocking notice; a visible module that needs the favorite tip, outside
        // quick-enter mode, gets an add prompt; otherwise filter decides. isFinishing chooses
        // whether dialog buttons also close the activity.
        if (module.isDeprecated()) {
            McDialogFragment fragment = McDialogFragment.newInstance(new AlertDialog.Builder(activity)
                    .setTitle(com.branoro.wrap.R.string.warmprompt)
                    .setMessage(R.string.module_is_ban)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        if (isFinishing) {
                            activity.finish();
                        }
                    }).create());
            // Not cancelable, so the user must press the button and the isFinishing branch always
            // gets its chance to run.
            fragment.setCancelable(false);
            fragment.show(activity.getSupportFragmentManager());
            return false;
        } else if (!module.isHidden() && needFavoriteTip(module) && !BuildConfigHelper.Companion.fH5QuickEnter()) {
            McDialogFragment fragment = McDialogFragment.newInstance(new AlertDialog.Builder(activity)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.module_add_tips)
                    .setPositiveButton(R.string.module_goto_add, (dialog, which) -> {
                        ModuleDetailActivity.start(activity, module);
                        dialog.dismiss();
                        if (isFinishing) {
                            activity.finish();
                        }
                    }).setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        dialog.dismiss();
                        if (isFinishing) {
                            activity.finish();
                        }
                    }).create());
            fragment.setCancelable(false);
            fragment.show(activity.getSupportFragmentManager());
            return false;
        } else {
            // When filter already handled the click (special identifier, action or foreign module)
            // the calling activity is closed, and false is returned so the caller does not open it
            // again.
            boolean filter = filter(activity, module);
            if (!filter) {
                activity.finish();
            }
            return filter;
        }

    }

    /**
     * True for any module that is not a favorite. For a favorite the web AIDL module interface is
     * asked whether it exists, and true is returned when it does not. If that remote call throws,
     * result keeps the false from the favorite check, so the favorite is treated as needing no
     * tip.
     */
    private static boolean needFavoriteTip(ModuleInfo module) {
        boolean result = !module.isFavorite();
        if (result) {
            return true;
        }
        try {
            result = !(WebAidlManger.getInterface().getIModule().isExists(module));
        } catch (Exception e) {
            // nothing
        }

        return result;
    }

    /**
     * 打开模块
     */
    public static void openModule(@NonNull FragmentActivity activity, @NonNull ModuleInfo info) {
        // Convenience overload that opens without asking the web layer for an update check.
        openModule(activity, info, false);
    }

    /**
     * 打开模块
     *
     * @param updateCheck 是否需要更新检查
     */
    public static void openModule(@NonNull FragmentActivity activity, @NonNull ModuleInfo info, boolean updateCheck) {
        // the modules opened last, which the session list's pull-down header shows
        EventBus.getDefault().postSticky(new ModuleClickEvent(info));
        // Quick-enter path: a widget type 1 module whose foreign URL is a service-number JSON is
        // opened as a service chat and the method returns even when that fails, so such modules
        // never reach the web container.
        if (BuildConfigHelper.Companion.fH5QuickEnter()) {
            if (info.getWidgetType() == 1 && !TextUtils.isEmpty(info.getForeignUrl())) {
                //服务号
                if (!info.getForeignUrl().toLowerCase(Locale.CHINESE).startsWith("http") && info.getForeignUrl().contains("type") && info.getForeignUrl().contains("number")) {
                    try {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = jsonParser.parse(info.getForeignUrl()).getAsJsonObject();
                        String serviceId = jsonObject.get("number").getAsString();
                        // An empty number starts nothing, but the return below still ends the
                        // click.
                        if (!TextUtils.isEmpty(serviceId)) {
                            int sid = SNSDK.getServiceId(serviceId);
                            Intent intent = new Intent(activity, ServiceChatActivity.class);
                            intent.putExtra("sid", sid);
                            activity.startActivity(intent);
                        }
                    } catch (Exception e) {
                        MLog.e(e);
                        ToastUtils.showShort(activity, "服务号外链参数错误");
                    }
                    return;
                }
            }
            // Types 0 and 1 open straight away with the caller's updateCheck; other types, such as
            // foreign type 2, fall through to the existence checks below.
            if (info.getWidgetType() == 0 || info.getWidgetType() == 1) {
                WebHelper.intent(activity)
                        .identifier(info.getIdentifier())
                        .from(From.MAIN)
                        .userAgent(UserAgentType.AppStore)
                        .updateCheck(updateCheck)
                        .start();
                return;
            }
        }

        // Outside quick-enter mode, or for types not handled above, local existence decides; the
        // updateCheck argument is not used on this path, so web modules open without it.
        if (ModuleBean.getInstance(activity).isExists(info)) { //本地有缓存的
            if (info.getWidgetType() == 0 || info.getWidgetType() == 1) { //native h5应用类型
                WebHelper.intent(activity)
                        .identifier(info.getIdentifier())
                        .from(From.MAIN)
                        .userAgent(UserAgentType.AppStore)
                        .start();
            } else if (info.getWidgetType() == 2) {
                callForeignApp(activity, info);
            } else {
                ToastUtils.showShort(activity, R.string.unknown_module);
            }
        } else {// 本地没有缓存
            // A missing module is downloaded silently on wifi; on other networks a dialog asks
            // first, and cancel leaves it undownloaded.
            if (SystemUtil.isWifiConnected(activity)) { //wifi下直接点资源包，直接更新
                ModuleBean.getInstance(activity).update(info);
            } else {
                //非wifi下点本地没有缓存的应用需要有下载提示
                McDialogFragment.newInstance(new AlertDialog.Builder(activity)
                        .setTitle(android.R.string.dialog_alert_title)
                        .setMessage(R.string.module_not_exits_tips)
                        .setPositiveButton(com.branoro.wrap.R.string.download, (dialog, which) -> {
                            ModuleBean.getInstance(activity).update(info);
                        }).setNegativeButton(android.R.string.cancel, null).create())
                        .show(activity.getSupportFragmentManager());
            }
        }
    }


    /**
     * Asks for confirmation, then builds the launch intent. Login data is attached only when every
     * condition in the check holds; otherwise the intent is started without it. Any exception,
     * including no app able to handle a download URL, becomes the no-associated-app toast. This
     * dialog is shown directly rather than through McDialogFragment.
     */
    public static void callForeignApp(@NonNull FragmentActivity activity, @NonNull ModuleInfo module) {
        new AlertDialog.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(R.string.p_app_download_foreign_app)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> {
                            try {
                                Intent browserIntent = getAppOpenIntentByPackageName(activity, module);
                                // the login goes only to an allowed app signed with this app's certificate
                                if (isWhiteList(module.getAndroidPackage())
                                        && activity.getPackageManager().checkSignatures(activity.getPackageName(), module.getAndroidPackage()) == PackageManager.SIGNATURE_MATCH
                                        && browserIntent != null
                                        && browserIntent.getComponent() != null
                                        && TextUtils.equals(browserIntent.getComponent().getPackageName(), module.getAndroidPackage())) {
                                    // Payload is JSON holding the MucSdk uid and the last password
                                    // decrypted with MdCipher; the whole JSON string is then
                                    // encrypted with AESUtil and put under the "drarezoData"
                                    // extra.
                                    JSONObject userJson = new JSONObject();
                                    userJson.put("user", MucSdk.uid());
                                    userJson.put("pwd",
                                            AlgorithmUtils.MdCipher.decryptString(MucSdk.getInstance().lastPassword()));
                                    if (browserIntent != null) {
                                        if (!TextUtils.isEmpty(userJson.toString())) {
                                            browserIntent.putExtra("drarezoData", AESUtil.encryptString(userJson.toString()));
                                        }
                                    }
                                }
                                // Runs whether or not login data was attached; in the fallback
                                // case it opens the module's download URL with whatever app
                                // handles it.
                                activity.startActivity(browserIntent);
                            } catch (Exception e) {
                                ToastUtils.showShort(activity, R.string.mc_no_install_associate_app);
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }


    /**
     * Lists every launcher activity on the device and takes the first one whose package equals the
     * module's Android package, returning an explicit launch intent with NEW_TASK and
     * RESET_TASK_IF_NEEDED. When none matches it returns an ACTION_VIEW intent for the download
     * URL instead, without those flags, so the result is never null.
     */
    private static Intent getAppOpenIntentByPackageName(@NonNull Context context, @NonNull ModuleInfo module) {
        PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);      //设置为启动模式
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        List<ResolveInfo> resolvelist = packageManager.queryIntentActivities(mainIntent, 0);       //设置为启动模式并且需要查询所有的activity
        String className = null;
        for (int i = 0; i < resolvelist.size(); i++) {
            ResolveInfo temp = resolvelist.get(i);
            if (temp.activityInfo.packageName.equals(module.getAndroidPackage())) {
                className = temp.activityInfo.name;
                break;
            }
        }
        // No launcher activity matched, so the app is treated as not installed and the download
        // page is offered instead.
        if (TextUtils.isEmpty(className)) {
            Uri uri = Uri.parse(module.getAppDownloadUrl());
            return new Intent(Intent.ACTION_VIEW, uri);
        }
        mainIntent.setComponent(new ComponentName(module.getAndroidPackage(), className));
        return mainIntent;
    }

    /**
     * Only these exact package names can receive login data; any other value, including null,
     * gives false.
     */
    private static boolean isWhiteList(String packageName) {
        return (TextUtils.equals(packageName, "com.tcl.cloud.client")
                || TextUtils.equals(packageName, "com.branoro.mission.test"));
    }

    /***
     * 根据下载状态修改下载圆形进程条
     * @param app
     * @param btn
     */
    public static void updateProgressButton(ModuleInfo app, ProgressButton2 btn) {
        // Checks run in order, so earlier cases win: a non-favorite module shows "add" even when
        // updatable, and an installed widget type 1 module shows "open" even without a local
        // package. For example state 3, favorite, present locally and not updatable ends as state
        // 3 with the open label.
        if (app.getState() == 6) {//等待wifi下载
            btn.setProgress(0);
            btn.setCurrentText(R.string.waiting);
        } else {
            if (app.getState() == 5) {//  正在下载
                btn.setCurrentText(com.branoro.wrap.R.string.downloading);
                // tag 里存的是百分比
                btn.setProgress(app.getTag() != null ? (int) app.getTag() : 0);

            } else if (app.getState() == 2) {//安装中
                // Installing is drawn at 99 so the bar does not look complete before installation
                // ends.
                btn.setProgress(99);
                btn.setCurrentText(R.string.install_app);
            } else if (!app.isFavorite()) { // 没有收藏的应用是添加
                btn.setState(0);
                btn.setCurrentText(R.string.add_app);
            } else if (needUpdate(btn.getContext(), app)) {//需要更新
                btn.setState(0);
                btn.setCurrentText(R.string.to_update);
            } else if (app.getState() == 3) {//已经安装
                if (ModuleBean.getInstance(btn.getContext()).isExists(app) || app.getWidgetType() == 1) {
                    btn.setState(3);
                    btn.setCurrentText(R.string.open_app);
                } else {//下载
                    btn.setState(0);
                    btn.setCurrentText(com.branoro.wrap.R.string.download);
                }
            } else {
                if (app.getWidgetType() == 1) {
                    btn.setState(3);
                    btn.setCurrentText(R.string.open_app);
                } else {//下载
                    btn.setState(0);
                    btn.setCurrentText(com.branoro.wrap.R.string.download);
                }
            }
        }

    }


    /**
     * app应用详情大厅推荐提示
     *
     * @param activity
     */
    public static void showAppStoreTipsDialog(@NonNull final FragmentActivity activity) {
        // A plain notice whose only button dismisses it; nothing else changes.
        View content = LayoutInflater.from(activity).inflate(R.layout.view_app_tips_dialog, null);

        final Button okButton = content.findViewById(R.id.ok_btn);

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AppUpdateDialog).setView(content).create();

        final McDialogFragment fragment = McDialogFragment.newInstance(dialog);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.dismiss();
            }
        });
        fragment.show(activity.getSupportFragmentManager());
    }

    /**
     * 判断是否需要下载
     *
     * @param module
     * @return
     */
    public static boolean needDownload(@NonNull Context context, @NonNull ModuleInfo module) {
        // States 0, 4 and 1 always need a download, and a module missing from ModuleBean needs one
        // whatever its state. needUpdate depends on this: state 3, present locally and updatable
        // gives false here, so needUpdate is true.
        return module.getState() == 0 ||
                module.getState() == 4 ||
                module.getState() == 1 || !ModuleBean.getInstance(context).isExists(module);
    }

    /**
     * 需要更新
     *
     * @param module
     * @return
     */
    public static boolean needUpdate(@NonNull Context context, @NonNull ModuleInfo module) {
        // 不是下载状态 且　可更新　且 模块处于安装完毕状态 且　模块存在
        return !needDownload(context, module) && module.isUpdatable() && module.getState() == 3;
    }

}
