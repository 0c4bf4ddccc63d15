/*
 * Shows a login-choice screen with the last user's photo and name, a version label and a language
 * picker, and offers password login, other login and camera face login. Password and other login
 * hand over to LoginActivity. Face login asks for camera permission, starts an external
 * live-detect activity and reads its JSON result in onActivityResult. A lifecycle-bound status
 * listener from MIMClient either moves to MainActivity on login success or hides the progress
 * dialog and shows an error dialog. Language picks update mLanguage, set the locale and finish the
 * screen.
 */
package com.drarezo.start.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.egxt.R;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.StatusListener;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.util.LocaleHelper;
import com.drarezo.util.ToastUtils;
import com.branoro.activity.McBaseActivity;
import com.branoro.bean.DiffBean;
import com.branoro.bean.ErrorTipBean;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.event.FinanceEvent;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationUser;
import com.branoro.type.MainFromType;
import com.branoro.utils.OrgUtils;
import com.branoro.widget.ActionSheet;

import io.reactivex.functions.Consumer;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class LoginSelectActivity extends McBaseActivity implements View.OnClickListener {


    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    @BindView(R.id.tv_username)
    TextView tvUsername;
    @BindView(R.id.tv_version)
    TextView tvVersion;

    @BindView(R.id.tv_language)
    public TextView tvLanguage;

    @BindView(R.id.sv_loginSelect)
    ScrollView svLoginSelect;

    /**
     * Index of the current language: 0 English, 1 Chinese, 2 Japanese. It is compared with the
     * action sheet's button index, so it must follow the order of the languages string array.
     */
    public int mLanguage;

    public static final int LOGIN_REQUEST_FOR_RECOGNIZE = 101;

    /**
     * Request code for the live-detect activity, matched in onActivityResult.
     */
    private static final int START_LIVEDETECT = 100;
    @BindView(R.id.tv_faceLogin)
    public TextView tvFaceLogin;
    @BindView(R.id.tv_pwdLogin)
    public TextView tvPwdLogin;
    @BindView(R.id.tv_other_login)
    TextView tvOtherLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_select);
        // The status bar colour needs Lollipop or later; a failure is printed and ignored so the
        // rest of the screen still loads.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.login_status_bar_bg));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Views must be bound before afterViews and initHeaderName, since both write to bound
        // fields.
        ButterKnife.bind(this);
        afterViews();
        initHeaderName();
        // The listener is registered against this activity's lifecycle. On success the screen
        // opens MainActivity in a new task, marked as coming from login, and finishes itself.
        MIMClient.registerListener(getLifecycle(), (StatusListener) statusCode -> {
            if (statusCode == StatusCode.LOGIN_SUCCESS) {
                hideTipsDialog();
                MainActivity.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).extra(MainActivity.EXTRA_FROM, MainFromType.LOGIN).start();
                finish();
            } else if (statusCode == StatusCode.LOGIN_FAILED || statusCode == StatusCode.KICKED) {
                hideTipsDialog();
                // Two specific status codes get username and password messages; every other failed
                // or kicked code uses the message that ErrorTipBean builds from the status.
                if (TextUtils.equals(statusCode.code, "61008")) {
                    showErrorDialog(getString(R.string.p_start_username_error));
                } else if (TextUtils.equals(statusCode.code, "61003")) {
                    showErrorDialog(getString(R.string.p_start_password_error));
                } else {
                    showErrorDialog(ErrorTipBean.getErrMsg(getContext(), statusCode));
                }
            } else if (statusCode == StatusCode.NETWORK_ERROR) {
                hideTipsDialog();
                showErrorDialog(getString(R.string.mc_tip_net_unavailable));
            } else if (statusCode == StatusCode.CONNECT_FAILED) {
                hideTipsDialog();
                // On a failed connection the client is disconnected before the error is shown.
                MIMClient.disconnect();
                showErrorDialog(getString(R.string.mc_tip_net_connect_server_error));
            }
        });
    }

    private String[] languages;

    private void afterViews() {
        // Only the language code is compared, so any Chinese variant gives 1, Japanese gives 2,
        // and everything else, such as "fr", falls back to 0.
        languages = getResources().getStringArray(R.array.languages);
        String language = LocaleHelper.getLanguage(getContext());
        if (TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), language)) {
            mLanguage = 1;
        } else if (TextUtils.equals(Locale.JAPAN.getLanguage(), language)) {
            mLanguage = 2;
        } else {
            mLanguage = 0;
        }
        tvVersion.setText(String.format("V%s", "1.0.0.200225001"));
        // The logo is set first and may be replaced by the saved head photo in initHeaderName.
        ivLogo.setImageResource(DiffBean.getInstance().getLoginLogo());
        tvPwdLogin.setOnClickListener(this);
        tvFaceLogin.setOnClickListener(this);
        tvLanguage.setOnClickListener(this);
        tvOtherLogin.setOnClickListener(this);
    }

    /**
     * The preferences file is named per user; a last uid of "42" reads "42_personal_pref".
     */
    private final String PREF_NAME_FORMAT = "%s_personal_pref";
    private final String PREF_HEAD_PHOTO = "photo";

    void initHeaderName() {
        SharedPreferences pref = getContext().getSharedPreferences(String.format(PREF_NAME_FORMAT, application.getLastUid()), Context.MODE_PRIVATE);
        String headPhoto = pref.getString(PREF_HEAD_PHOTO, null);
        // The photo loads only when a non-empty URL was saved; otherwise the logo stays.
        if (!TextUtils.isEmpty(headPhoto)) {
            GlideUtil.loadHeadFromUrl(ivLogo, headPhoto, -1L);
        }
        // The user is looked up by last uid and app key; the name label is set only when a user is
        // found.
        OrganizationUser selfUser = OrgDaoFactory.getUserDao(this.getContext()).searchUserByUid(application.getLastUid(), application.getBaseAppKey());
        if (selfUser != null) {
            String showName = OrgUtils.getShowName(this.getContext(), selfUser.getCn(), selfUser.getEn());
            tvUsername.setText(showName);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_faceLogin:
                faceLogin();
                break;
            case R.id.tv_pwdLogin:
                otherLogin(true);
                break;
            case R.id.tv_other_login:
                otherLogin(false);
                break;
            case R.id.tv_language:
                clickChangeLanguage();
                break;
        }
    }

    public void otherLogin(boolean needLogin) {
        // Other login passes a single space as the user, while password login passes the last uid;
        // the password extra is null in both cases.
        String tmpUser = " ";
        if (needLogin) {
            tmpUser = application.getLastUid();
        }
        LoginActivity.intent(this.getContext()).user(tmpUser).password(null).start();
        // The slide transition is applied right after the launch so it affects the LoginActivity
        // opening.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    public void faceLogin() {
        String[] permissionImage = new String[]{Manifest.permission.CAMERA};
        // The live-detect activity is started only after the camera permission is granted; a
        // denial shows a toast and nothing else.
        RxPermissionsUtils.getInstance(LoginSelectActivity.this).request(permissionImage).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isRandomable", true);
                    bundle.putString("actions", "09");
                    bundle.putString("selectActionsNum", "1");
                    bundle.putString("singleActionDectTime", "5");
                    bundle.putBoolean("openSound", false);//设置是否开启语音播报，true为打开，false为关闭。
                    // The detector's settings go inside one Bundle stored under
                    // "comprehensive_set", and the activity is addressed by class name inside this
                    // package.
                    intent.putExtra("comprehensive_set", bundle);
                    intent.setComponent(new ComponentName(getContext(), "com.livedetect.LiveDetectActivity"));
                    startActivityForResult(intent, START_LIVEDETECT);
                    // The loading dialog shown here is hidden in onActivityResult on the failure,
                    // cancel and parse-error paths.
                    showLoading();
                } else {
                    ToastUtils.showShort(LoginSelectActivity.this, com.branoro.wrap.R.string.permission_camera_failed);
                }
            }
        });
    }

    /**
     * Used as the default errCode when the JSON has none, and such a failure then only hides the
     * dialog.
     */
    public final int FACE_BACK = -1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for START_LIVEDETECT are handled; a result other than RESULT_OK just hides
        // the dialog.
        if (requestCode == START_LIVEDETECT){
            if (resultCode == RESULT_OK){
                if (data != null){
                    String jsonString = FinanceEvent.handleResult(data);
                    try {
                        JSONObject json = new JSONObject(jsonString);
                        boolean isSuccess = json.optBoolean("isSuccess", false);
                        int errCode = json.optInt("errCode", FACE_BACK);
                        if (isSuccess){
                            String imgUrl = json.optString("imgUrl", "");
                        }else {
                            hideTipsDialog();
                            // For example, {"isSuccess":false,"errCode":3} hides the dialog and
                            // shows the failure message, while {"isSuccess":false} gets errCode
                            // -1000 and only hides it.
                            if (errCode != FACE_BACK) {
                                showErrorDialog(getString(R.string.login_select_face_faile_text));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unparsable result text hides the dialog and shows the face error
                        // message.
                        hideTipsDialog();
                        showErrorDialog(getString(R.string.login_select_face_error_text));
                    }
                }
            }else {
                hideTipsDialog();
            }
        }
    }

    public void showErrorDialog(String message) {
        // Both the AlertDialog and the fragment wrapper are made non-cancelable, so only the OK
        // button, which has no listener, closes the message.
        McDialogFragment dialog = McDialogFragment.newInstance(new AlertDialog.Builder(this).setMessage(message).setPositiveButton(com.branoro.wrap.R.string.ok, null).setCancelable(false).create());
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager());
    }

    /**
     * 多语言切换
     */
    private void clickChangeLanguage() {
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem actionItem) {
                // Choosing the current language does nothing. Any other index stores it, sets the
                // matching locale and finishes this screen.
                if (mLanguage != index) {
                    mLanguage = index;
                    switch (mLanguage) {
                        case 0:
                            //en
                            LocaleHelper.setLocale(LoginSelectActivity.this, "en");
                            break;
                        case 1:
                            //zh
                            LocaleHelper.setLocale(LoginSelectActivity.this, "zh");
                            break;
                        case 2:
                            //ja
                            LocaleHelper.setLocale(LoginSelectActivity.this, "ja");
                            break;
                    }
                    finish();
                }
            }
        };

        // The button titles come from the languages array, so a button's index is the value stored
        // in mLanguage.
        ActionSheet sheet = ActionSheet
                .createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(com.branoro.wrap.R.string.cancel)
                .setOtherButtonTitles(languages)
                .setCancelableOnTouchOutside(true)
                .setListener(listener).build();
        sheet.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so this screen can't be left that way; every other key returns false
        // without calling super, which skips the activity's default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }


}
