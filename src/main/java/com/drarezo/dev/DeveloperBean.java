/*
 * Builds the developer-mode menu shown in a RecyclerView, where each entry pairs a label with a
 * callback that opens demo screens, toggles debug flags, shows diagnostic dialogs, or uploads and
 * restores data against a development server. getActions is the entry point. create shows the
 * confirmation dialog that leads into the developer screen, and isV5Developer gates access by
 * checking the last user id against a fixed list. Several labels embed current state when the list
 * is built, so they change only when getActions runs again, as the PC status action does. The only
 * shared static state is the developer list and the CRAZY_IMG_MODE flag.
 */
package com.drarezo.dev;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Optional;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drarezo.base.BaseActivity;
import com.drarezo.contacts.activity.OrganizationActivity;
import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.dev.uikit.activity.weex.WeexDemoActivity;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.AndroidManager;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.manager.UserManager;
import com.drarezo.im.database.ImSQLiteOpenHelper;
import com.drarezo.imfile.FileSDK;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.activity.SessionPageActivity;
import com.drarezo.start.activity.GuidePageActivity;
import com.drarezo.util.FileUtil;
import com.drarezo.util.PushUtil;
import com.drarezo.util.SizeUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.common.sdk.util.ZipUtils;
import com.drarezo.weex.WeexActivity;
import com.branoro.Wrap;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.UserAppAccess;
import com.branoro.common.sdk.util.IOUtils;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.model.DeveloperModeAction;
import com.branoro.news.R;
import com.branoro.web.bean.MideaCommonPluginImpl;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * All members are static, so the class serves as a holder of helpers and settings.
 */
public class DeveloperBean {
    private static final String MIDEA_WALLET_HOST = "midea_wallet_host";
    /**
     * Public switch flipped on a background thread by the crazy send img action.
     */
    public static boolean CRAZY_IMG_MODE = false;
    /**
     * User ids that isV5Developer accepts, filled once in the static block with four entries.
     */
    private static List<String> developers = new ArrayList<>();
    static {
        developers.add("devuser1");
        developers.add("devuser2");
        developers.add("devuser3");
        developers.add("devuser4");
    }
    /**
     * Builds a fresh list on every call, so labels that embed state, such as the file sender
     * version and PC status, show the values at call time. rl is looked up once here and captured
     * by the PC status action, which refreshes its adapter after the list is rebuilt.
     */
    public static List<DeveloperModeAction> getActions(BaseActivity activity) {
        List<DeveloperModeAction> actions = new ArrayList<>();
        RecyclerView rl = activity.findViewById(R.id.recyclerview);
        actions.add(new DeveloperModeAction("Glide clear", () -> {
            Glide.get(activity).clearMemory();
            // clearMemory stays on the calling thread while clearDiskCache moves to a new thread,
            // because Glide requires disk cache clearing off the main thread and memory clearing
            // on it.
            new Thread(() -> {
                Glide.get(activity).clearDiskCache();
                ToastUtils.showShort(CommonApplication.getApp(), "Glide clearMemory and clearDiskCache successfully!");
            }).start();
        }));
        // The label is fixed now; after a toggle it keeps showing the old version until the list
        // is rebuilt, while the toast reports the new one.
        String fileTitle = FileSDK.v5Sender ? "5.0" : "4.0";
        actions.add(new DeveloperModeAction("当前使用文件:" + fileTitle, () ->
        {
            FileSDK.v5Sender = !FileSDK.v5Sender;
            String newFileTitle = FileSDK.v5Sender ? "5.0" : "4.0";
            ToastUtils.showShort(CommonApplication.getApp(), "切换文件" + newFileTitle + "成功!");
        }));

        actions.add(new DeveloperModeAction("联系人分组", () ->
        {
            // Implicit intent whose action is the package name plus a suffix; it resolves only if
            // some activity declares that action in its intent filter, and the same holds for the
            // other package-name intents below.
            activity.startActivity(new Intent(activity.getPackageName() + ".ContactsDemoActivity"));

        }));
        actions.add(new DeveloperModeAction("Wallet immHost", () -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            // The radio group saves the chosen host as soon as a button is checked, so the OK
            // button needs no listener.
            builder.setView(createWalletRadiogroup(activity));
            builder.setPositiveButton(com.branoro.wrap.R.string.ok, null);
            builder.create().show();
        }));
        actions.add(new DeveloperModeAction("用户权限", () -> {
            new AlertDialog.Builder(activity)
                    .setTitle("用户权限")
                    .setMessage(
                            "协作圈权限:" + UserAppAccess.hasTeamZoneAccess() +
                                    "\n钱包权限:" + UserAppAccess.hasWalletAccess() +
                                    "\n同事圈权限:" + UserAppAccess.hasEmployeeZoneAccess() +
                                    "\n发送图片权限:" + UserAppAccess.hasImageAccess() +
                                    "\n保存图片到本地相册:" + UserAppAccess.hasImageSaveAccess() +
                                    "\n发送文件权限:" + UserAppAccess.hasFileAccess() +
                                    "\n发送文件大小:" + UserAppAccess.getFileLimit() +
                                    "\n选择部门或人员创建群聊:" + UserAppAccess.hasGroupWithDepartAccess() +
                                    "\n美信电话:" + UserAppAccess.hasMeixinPhoneAccess() +
                                    "\n邮箱:" + UserAppAccess.hasEmailAccess() +
                                    "\n创建群聊成员数量:" + UserAppAccess.getGroupLimit() +
                                    "\n红包:" + UserAppAccess.hasRedPackageAccess() +
                                    "\n关闭水印开关:" + UserAppAccess.hasImageWaterMark() +
                                    "\n创建群聊权限:" + UserAppAccess.hasGroupAccess() +
                                    "\n群发助手权限" + UserAppAccess.hasGROUP_ASSIST() +
                                    "\n跨域建群权限" + UserAppAccess.getGroupCrossKeyList().toString()
                    )
                    .setPositiveButton("确认", null)
                    .show();
        }));
        actions.add(new DeveloperModeAction("统一组件-反馈提示", () -> {
            activity.startActivity(new Intent(activity.getPackageName() + ".UiKitDemoActivity"));
        }));
        actions.add(new DeveloperModeAction("Muc实例", () -> {
            activity.startActivity(new Intent(activity.getPackageName() + ".MucDemoActivity"));
        }));
        actions.add(new DeveloperModeAction("IM实例", () -> {
            // ComponentName.createRelative exists only from API 23, so on older devices this
            // action does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ComponentName componentName = ComponentName.createRelative(activity.getPackageName(), "com.drarezo.dev.uikit.activity.IMDemoActivity");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                activity.startActivity(intent);
            }
        }));
        actions.add(new DeveloperModeAction("bugly奔溃测试", () -> {
            // Throws a test Java crash through the crash reporting library, so crash capture can
            // be checked end to end.
            CrashReport.testJavaCrash();
        }));
        actions.add(new DeveloperModeAction("应用版本", () -> {
            // %d requires URL.APP_BUILD to be an integral type; any other type would throw
            // IllegalFormatConversionException when the toast text is built.
            ToastUtils.showShort(CommonApplication.getApp(), String.format(Locale.CHINA, "Version: %s, build: %d", URL.APP_VERSION, URL.APP_BUILD));
        }));
        actions.add(new DeveloperModeAction("华为Token", () -> {
            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(PushUtil.getHuaWeiToken(activity));
            ToastUtils.showShort(CommonApplication.getApp(), PushUtil.getHuaWeiToken(activity) + " 拷贝成功");
        }));
        actions.add(new DeveloperModeAction("Open webview", () -> {
            View dialogView = LayoutInflater.from(activity).inflate(com.branoro.wrap.R.layout.view_plugin_dialog, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Open webview");
            builder.setView(dialogView);
            builder.setCancelable(false);
            // The dialog layout's password field is reused as a URL input, and resetting the input
            // type to plain text makes the typed URL visible.
            EditText editText = dialogView.findViewById(com.branoro.wrap.R.id.input_password);
            editText.setHint("Please input your url");
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            builder.setNegativeButton(com.branoro.wrap.R.string.cancel, null);
            // The field is read only when OK is pressed, so an empty field passes an empty URL to
            // WebHelper.
            builder.setPositiveButton(com.branoro.wrap.R.string.ok, (dialog, which) -> {
                WebHelper.intent(activity)
                        .from(From.WEB_NO_TITLE)
                        .url(editText.getText().toString())
                        .start();
            });
            builder.create().show();

        }));
        actions.add(new DeveloperModeAction("restore last", () ->
        {
            // OkHttp calls both callback methods on its own background thread, so the file work
            // below runs off the main thread.
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ToastUtils.showShort(CommonApplication.getApp(), e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only an exact 200 triggers the restore; any other status just closes the
                    // response and leaves the database untouched.
                    if (response.code() == 200) {
                        // Download the remote IM database, back up the current one and swap it in
                        File dbFile = CommonApplication.getApp().getDatabasePath(ImSQLiteOpenHelper.getHelper().dbName());
                        // The download is written beside the live database first, so a failed copy
                        // leaves the current file in place.
                        File downloadFile = new File(dbFile.getAbsolutePath() + "_download");
                        // The backup name appends month and day followed by hour, minute and
                        // second, so each restore keeps its own copy of the replaced database.
                        File lastDbFile = new File(dbFile.getAbsolutePath() + "_" + new SimpleDateFormat("MMdd_HH_mm_ss", Locale.CHINA).format(new Date()));
                        if (!downloadFile.exists()) {
                            downloadFile.createNewFile();
                        }
                        // try-with-resources closes both the body stream and the file, which also
                        // releases the response on this branch.
                        try (InputStream body = response.body().byteStream(); FileOutputStream outputStream = new FileOutputStream(downloadFile)) {
                            IOUtils.copy(body, outputStream);
                        }
                        // The IM client is disconnected before any file moves. The live file then
                        // becomes the timestamped backup, and the download takes its name.
                        MIMClient.disconnect();
                        FileUtil.moveFile(dbFile.getAbsolutePath(), lastDbFile.getAbsolutePath());
                        FileUtil.moveFile(downloadFile.getAbsolutePath(), dbFile.getAbsolutePath());
                        ToastUtils.showShort(CommonApplication.getApp(), "restore finish!");
                    } else {
                        response.close();
                    }
                }
            };
            // The request is keyed by the current IM username.
            String url = "http://dev.example/packService/log/lastIMLog?username=" + MIMClient.getUsername();
            // A new client with default timeouts is built per tap; enqueue returns at once and the
            // callback above handles the result.
            OkHttpClient client = new OkHttpClient.Builder().build();
            client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
        }));
        actions.add(new DeveloperModeAction("用户信息", () ->
        {
            // The same JSON string is shown in the dialog and copied when the user confirms.
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();
            String curUser = gson.toJson(MucSdk.curUserInfo());
            new AlertDialog.Builder(activity)
                    .setTitle("用户信息")
                    .setMessage(curUser).setPositiveButton("确认", (dialog, which) -> {
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(curUser);
                ToastUtils.showShort(CommonApplication.getApp(), "用户信息拷贝成功");
            })
                    .show();
        }));
        actions.add(new DeveloperModeAction("Upload custom log", DeveloperBean::uploadCustomLog));
        actions.add(new DeveloperModeAction("TinkerId", () -> {
            logTinkerResult();
            try {
                // GET_META_DATA is needed for metaData to be filled; TINKER_ID is read from the
                // manifest meta-data, and a failed package lookup only prints a stack trace.
                ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                String id = appInfo.metaData.getString("TINKER_ID");
                new AlertDialog.Builder(activity).setTitle("TinkerId")
                        .setMessage(id).setPositiveButton(com.branoro.wrap.R.string.ok, null)
                        .show();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }));
        actions.add(new DeveloperModeAction("crazy send img", () -> {
            // Both the flag flip and its toast run on a new thread, not the calling one.
            new Thread(() -> {
                CRAZY_IMG_MODE = !CRAZY_IMG_MODE;
                ToastUtils.showShort(CommonApplication.getApp(), "crazy send img mode:" + (CRAZY_IMG_MODE ? "on" : "off"));
            }).start();
        }));

        actions.add(new DeveloperModeAction("Upload local xlog", () -> {
            // fromCallable defers zipping until subscription, and subscribeOn moves both the
            // zipping and the upload onto the io scheduler.
            Observable.fromCallable(() ->
            {
                String path = MLog.getLogFolderPath(activity);
                File dir = new File(path);
                // The zip name joins the app string resource named connect, looked up by name
                // through getIdentifier, the user id and a month_day_hour_minute_second stamp.
                String zipName = activity.getString(activity.getResources().getIdentifier("connect", "string", activity.getPackageName())) + "_" + MucSdk.uid() + "_" + new SimpleDateFormat("MM_dd_HH_mm_ss").format(new Date());
                File zipFile = new File(activity.getCacheDir(), zipName);
                ZipUtils.zipFile(dir, zipFile);
                return zipFile;
            })
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> activity.showLoading(false))
                    .map(logFile -> {
                        // Connect, read and write timeouts are raised to one minute, unlike the
                        // default client used by restore last.
                        OkHttpClient httpClient = new OkHttpClient.Builder()
                                .readTimeout(1, TimeUnit.MINUTES)
                                .writeTimeout(1, TimeUnit.MINUTES)
                                .connectTimeout(1, TimeUnit.MINUTES)
                                .build();
                        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), logFile);
                        // Posted as a multipart form: the zip goes in the uploadfile part and
                        // logTag's JSON in the tag part.
                        MultipartBody requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("uploadfile", logFile.getName(), fileBody)
                                .addFormDataPart("tag", logTag()).build();
                        // execute is synchronous and runs on the io thread; its Response becomes
                        // the item passed to subscribe. doOnTerminate then hides the dialog on
                        // both success and error.
                        return httpClient.newCall(new Request.Builder()
                                .post(requestBody)
                                .url("http://dev.example/packService/log/uploadLog").build()
                        ).execute();
                    }).doOnTerminate(activity::hideTipsDialog)
                    .doOnError(e -> ToastUtils.showShort(CommonApplication.getApp(), e.getMessage()))
                    .subscribe(response -> {
                        // A non-2xx response still counts as success in the stream and only toasts
                        // its status message.
                        if (response.isSuccessful()) {
                            ToastUtils.showShort(CommonApplication.getApp(), "success!");
                        } else {
                            ToastUtils.showShort(CommonApplication.getApp(), response.message());
                        }
                    }, MLog::e);
        }));
        actions.add(new DeveloperModeAction("Test data erase", () ->
        {
            activity.startActivity(new Intent(activity.getPackageName() + ".TestDataEraseActivity"));
        }));
        actions.add(new DeveloperModeAction("Clear guide cache", () ->
        {
            ConfigBean.getInstance().config(
                    "show_first_app_guide", false, true);
            ConfigBean.getInstance().config(
                    "show_first_message_guide", false, true);
            ConfigBean.getInstance().config(
                    "show_first_chat_guide", false, true);
            ConfigBean.getInstance().config(
                    "show_first_search_guide", false, true);
        }));
        actions.add(new DeveloperModeAction("签名串", () ->
        {
            createGetSignature(activity);
        }));
        actions.add(new DeveloperModeAction("Weex", () ->
        {
            createWeexDialog(activity);
        }));


        actions.add(new DeveloperModeAction("悬钉", () -> {
            WebHelper.intent(activity).url("http://www.baidu.com").from(From.WEB).start();
        }));
        actions.add(new DeveloperModeAction("底座测试", () -> {
            WebHelper.intent(activity).url("http://dev.example/app/demo/index.html").from(From.WEB).start();
        }));
        actions.add(new DeveloperModeAction("weexDemo", () -> {
            activity.startActivity(new Intent(activity, WeexDemoActivity.class));
        }));
        actions.add(new DeveloperModeAction("清除所有@人", () -> {
            // No scheduler is given, so clearAt runs synchronously on the calling thread during
            // subscribe.
            Observable.just(true).doOnNext(c -> MessageManager.get().clearAt()).subscribe();
        }));
        actions.add(new DeveloperModeAction("清除引导", () -> {
            ToastUtils.showShort(activity, "清除成功");
        }));
        // The label reads the PC state when built, and a tap mocks the opposite state.
        actions.add(new DeveloperModeAction("PC状态：" + (UserManager.get().isPcOnline() ? "在线" : "下线"), () -> {
            UserManager.get().mockPcOnline(!UserManager.get().isPcOnline());
            // The rebuild runs on the UI thread because notifyDataSetChanged must be called there;
            // if the RecyclerView has no adapter, nothing is refreshed.
            activity.runOnUiThread(() -> {
                if (rl.getAdapter() != null) {
                    // the list shown is this one: its labels are made again with the new state
                    actions.clear();
                    // Copies the newly built actions into this list, the one the adapter holds.
                    actions.addAll(getActions(activity));
                    rl.getAdapter().notifyDataSetChanged();
                }
            });
        }));
        actions.add(new DeveloperModeAction("引导页", () -> {
            GuidePageActivity.intent(activity).start();
        }));
        actions.add(new DeveloperModeAction("个人Vcard页", () -> {
            Intent intent = new Intent(activity, V5VCardActivity.class);
            intent.putExtra("uid", MucSdk.uid());
            intent.putExtra("appkey", MucSdk.appKey());
            activity.startActivity(intent);
        }));
        actions.add(new DeveloperModeAction("DeviceInfo", () -> {
            // The emitted object is serialized to JSON for the dialog; errors go to MLog.e instead
            // of a toast.
            MideaCommonPluginImpl.getDeviceInfo(activity)
                    .subscribe(o -> new AlertDialog.Builder(activity)
                                    .setTitle("DeviceInfo")
                                    .setMessage(new Gson().toJson(o))
                                    .setPositiveButton(com.branoro.wrap.R.string.ok, null)
                                    .show(),
                            MLog::e);
        }));

        actions.add(new DeveloperModeAction("H5调会话页", () -> {
            Intent intent = new Intent(activity, SessionPageActivity.class);
            activity.startActivity(intent);
        }));

        actions.add(new DeveloperModeAction("组织架构", () -> {
            Intent intent = new Intent(activity, OrganizationActivity.class);
            activity.startActivity(intent);
        }));
        return actions;
    }

    /**
     * Shows a fixed toast just before the TinkerId dialog is built.
     */
    private static void logTinkerResult() {
        ToastUtils.showShort(CommonApplication.getApp(), "This is tinker result fix#13");
    }

    /**
     * Returns the dialog unshown. It is non-cancelable, so it closes only through OK or cancel,
     * and OK opens DevActivity unless the activity is already finishing.
     */
    public static AlertDialog create(BaseActivity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("是否进入app开发者模式？")
                .setPositiveButton(com.branoro.wrap.R.string.ok, (dialog, which) -> {
                    if (!activity.isFinishing()) {
                        DevActivity.Companion.start(activity);
                    }
                })
                .setNegativeButton(com.branoro.wrap.R.string.cancel, null)
                .setCancelable(false)
                .create();
    }

    /**
     * Returns the wallet host stored under MIDEA_WALLET_HOST, passing Wrap.getWalletApi() as the
     * default value.
     */
    public static String getWalletHost() {
        return ConfigBean.getInstance().get(MIDEA_WALLET_HOST, Wrap.getWalletApi(), true);
    }

    @Deprecated
    private static View createWalletRadiogroup(Activity activity) {
        final String host = getWalletHost();
        final String[] urlArray = new String[]{"https://wallet-uat.example/", "https://wallet.example/"};
        List<Integer> idList = new ArrayList<>(2);
        RadioGroup group = new RadioGroup(activity);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = SizeUtils.dp2px(activity, 15);
        params.topMargin = SizeUtils.dp2px(activity, 15);
        params.rightMargin = SizeUtils.dp2px(activity, 15);
        for (String url : urlArray) {
            RadioButton radio = new RadioButton(activity);
            radio.setPadding(10, 0, 0, 0);
            radio.setText(url);
            radio.setTextColor(Color.BLACK);
            radio.setChecked(TextUtils.equals(host, url));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Generated ids are recorded in order, so the listener can map a checked id back
                // to its index in urlArray.
                int id = View.generateViewId();
                idList.add(id);
                radio.setId(id);
            }
            group.addView(radio, params);
        }

        // Checking a button saves its URL at once; ids not in idList are ignored.
        group.setOnCheckedChangeListener((group1, checkedId) -> {
            if (checkedId == idList.get(0)) {
                ConfigBean.getInstance().config(MIDEA_WALLET_HOST, urlArray[0], true);
            } else if (checkedId == idList.get(1)) {
                ConfigBean.getInstance().config(MIDEA_WALLET_HOST, urlArray[1], true);
            }
        });
        return group;
    }


    /**
     * Shows the package name and signature; the copy button puts the signature on the clipboard
     * and does nothing if the clipboard service is null.
     */
    private static void createGetSignature(Activity activity) {
        String sign = AndroidManager.get().getSignature();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog dialog = builder.setMessage(activity.getPackageName() + " : " + sign)
                .setPositiveButton("复制", (dialog1, which) -> {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clipData = ClipData.newPlainText("Signature", sign);
                        clipboard.setPrimaryClip(clipData);
                        ToastUtils.showShort(activity, sign + " 拷贝成功");
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Each item is a script name appended to a fixed base path, and the same name is passed as the
     * page name.
     */
    private static void createWeexDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final CharSequence[] items = new CharSequence[]{"guide.js", "hello.js", "home.js", "index.js", "nono-weex.js", "nonoapi.js", "photo.js", "postmsg.js", "splash.js", "storage.js", "weex-ui.js"};
        builder.setItems(items, (dialogInterface, i) -> {
            String url = "http://dev.example/weex/" + items[i].toString();
            WeexActivity.intent(activity).pageName(items[i].toString()).bundleUrl(url).start();
        });
        builder.create().show();
    }

    /**
     * Returns a JSON object with username and applicationId, sent as the tag part of the log
     * upload; key order follows HashMap and is not fixed.
     */
    public static String logTag() {
        Map<String, String> tag = new HashMap<>();
        tag.put("username", MIMClient.getUsername());
        tag.put("applicationId", CommonApplication.getApp().getPackageName());
        return new Gson().toJson(tag);
    }

    /**
     * True only when the last uid is non-empty and among the four ids in developers;
     * TextUtils.isEmpty makes a null or empty uid return false before the list is consulted.
     */
    public static boolean isV5Developer() {
        return !TextUtils.isEmpty(CommonApplication.getApp().getLastUid()) && developers.contains(CommonApplication.getApp().getLastUid());
    }

    @Optional
    public static void uploadCustomLog() {
    }

}
