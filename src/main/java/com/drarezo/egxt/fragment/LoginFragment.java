/*
 * Login screen that signs a user in through MucSdk, either with account and password or with a
 * WeChat authorization code. onViewCreated prefills the form from the newInstance extras or the
 * last saved username, wires throttled click streams, and checks for pending data erasure.
 * clickLogin validates and normalizes input, and commonLogin or the WechatLoginEvent handler
 * stores parameters in fields that login reads. login tears down the previous session with
 * closeDb, calls the SDK, and on success hands the result to the DeviceBindFragment attached in
 * onAttach. The WeChat API and its broadcast receiver are set up in onCreate, and the receiver is
 * unregistered in onDestroy.
 */
package com.drarezo.egxt.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarezo.base.BaseActivity;
import com.drarezo.base.BaseFragment;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.dev.DeveloperBean;
import com.drarezo.egxt.R;
import com.drarezo.http.error.McHttpException;
import com.drarezo.im.core.ImConnect;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.activity.DomainConfigActivity;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.bean.LoginHrefBean;
import com.drarezo.start.bean.PocBean;
import com.drarezo.start.event.WechatLoginEvent;
import com.drarezo.start.fragment.DeviceBindFragment;
import com.drarezo.start.fragment.LanguageFragment;
import com.drarezo.start.widget.LoginPwdTextWatcher;
import com.drarezo.start.widget.LoginUserTextWatcher;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.DeviceUtils;
import com.drarezo.util.KeyboardUtils;
import com.drarezo.util.LocaleHelper;
import com.drarezo.util.NetworkUtils;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ErrorTipBean;
import com.branoro.bean.SettingBean;
import com.branoro.core.impl.Organization;
import com.branoro.fragment.McDialogFragment;
import com.branoro.job.DataEraseJob;
import com.branoro.serviceno.bean.ServiceBean;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("CheckResult")
public class LoginFragment extends BaseFragment {
    /**
     * SharedPreferences file and key to which commonLogin writes the domain-qualified username.
     */
    protected static final String PREF_LAST_LOGIN_USERNAME = "username_pref";
    protected static final String KEY_LAST_LOGIN_USERNAME = "LOGIN_USERNAME";

    @BindView(R.id.p_start_login_logo_layout)
    RelativeLayout logoLayout;
    @BindView(R.id.login_input_layout)
    LinearLayout inputLayout;
    @BindView(R.id.login_username_et)
    TextInputEditText usernameET;
    @BindView(R.id.login_password_et)
    TextInputEditText passwordET;
    @BindView(R.id.login_user_clear)
    ImageButton userClearBtn;
    @BindView(R.id.login_pwd_clear)
    ImageButton pwdClearBtn;
    @BindView(R.id.login_pwd_show)
    ImageButton pwdShowBtn;
    @BindView(R.id.login)
    Button loginBtn;

    @BindView(R.id.login_href_left)
    LinearLayout loginHrefLeft;
    @BindView(R.id.login_href_center)
    LinearLayout loginHrefCenter;
    @BindView(R.id.login_href_right)
    LinearLayout loginHrefRight;

    @BindView(R.id.login_version)
    TextView versionTV;

    @BindView(R.id.login_language)
    TextView languageTV;
    @BindView(R.id.layout_language)
    View languageLayout;

    @BindView(R.id.wechat_login_tv)
    TextView wechatLoginTV;
    @BindView(R.id.config)
    AppCompatImageView configIV;
    @BindView(R.id.wechat_login_btn)
    RelativeLayout wechatLoginBtn;
    @BindView(R.id.account_password_login_tv)
    TextView accountPwdLoginTV;

    @BindView(R.id.poc_setting)
    TextView pocSettingTV;

    /**
     * Prefill values from newInstance; a null username falls back to the last username stored in
     * ConfigBean.
     */
    private String extraUsername;
    private String extraPassword;

    /**
     * Written by commonLogin and read later inside login's flatMap, so they must be set before
     * login(true) runs.
     */
    private String paramUserName;
    private String paramPassword;

    /**
     * Set by extLogin before login(false) reads it.
     */
    private String paramWechatCode;

    private IWXAPI api;
    /**
     * Attached in onAttach; login's success callback hands the SDK result to it.
     */
    public DeviceBindFragment deviceBindFragment;

    public LoginFragment() {
    }

    /**
     * The extras are stored directly in fields instead of an arguments Bundle.
     */
    public static LoginFragment newInstance(String extraUsername, String extraPassword) {
        LoginFragment fragment = new LoginFragment();
        fragment.extraUsername = extraUsername;
        fragment.extraPassword = extraPassword;
        return fragment;
    }

    public static LoginFragment newInstance() {
        return newInstance(null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the WeChat API with the app id from BuildConfigHelper; clickWechatLogin and
        // wxReceiver both use this instance.
        api = WXAPIFactory.createWXAPI(getContext(), BuildConfigHelper.Companion.weixinAppId(), true);
        // Registered here and unregistered in onDestroy, so the pair spans the fragment's
        // create-to-destroy lifetime.
        getContext().registerReceiver(wxReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        deviceBindFragment = DeviceBindFragment.attach(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_gxt, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paints the window's content root white behind this fragment's layout.
        final View content = view.getRootView().findViewById(android.R.id.content);
        content.setBackgroundColor(Color.WHITE);

        versionTV.setText(String.format("V%s", "1.0.0.200225001"));
        // Shortens the version to its first three dotted parts: "1.0.0.200225001" splits into four
        // parts, so the label becomes "V1.0.0".
        String[] strings = "1.0.0.200225001".split("\\.");
        if (strings.length >= 3) {
            versionTV.setText(String.format("V%s", strings[0] + "." + strings[1] + "." + strings[2]));
        }


        new LoginHrefBean(getContext()).init(loginHrefLeft, loginHrefCenter, loginHrefRight).getLoginHref();

        if (extraUsername == null) {
            // Same ConfigBean key that clickLogin writes, so the form reopens with the last
            // username used.
            extraUsername = ConfigBean.getInstance().get("sys_last_login_page_username");
        }
        passwordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
        usernameET.addTextChangedListener(new LoginUserTextWatcher(usernameET, userClearBtn));
        usernameET.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordET.addTextChangedListener(new LoginPwdTextWatcher(passwordET, pwdClearBtn, pwdShowBtn));
        passwordET.setImeOptions(EditorInfo.IME_ACTION_GO);
        // The keyboard's Go action on the password field triggers the same handler as tapping the
        // login button.
        passwordET.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                loginBtn.callOnClick();
                return true;
            }
            return false;
        });


        usernameET.setOnFocusChangeListener((v, hasFocus) ->
                getView().findViewById(R.id.username_underline).setSelected(hasFocus));

        passwordET.setOnFocusChangeListener((v, hasFocus) ->
                getView().findViewById(R.id.password_underline).setSelected(hasFocus));


        if (!TextUtils.isEmpty(extraUsername)) {
            // The stored username includes the domain; it is shown without it, and clickLogin adds
            // it back through userNameWithDomain.
            extraUsername = DomainConfigActivity.userNameNoDomain(extraUsername);
            usernameET.setText(extraUsername);
            usernameET.setSelection(extraUsername.length());
        }
        passwordET.setText(extraPassword);
        // With a username already filled in, focus goes to the password with the cursor at its
        // end; otherwise the username field gets focus.
        if (!TextUtils.isEmpty(extraUsername)) {
            passwordET.setSelection(TextUtils.isEmpty(extraPassword) ? 0 : extraPassword.length());
            passwordET.requestFocus();
        } else {
            usernameET.setSelection(extraUsername == null ? 0 : extraUsername.length());
            usernameET.requestFocus();
        }

        PocBean.Companion.click(pocSettingTV, getActivity());

        initLanguageTV(languageLayout);

        // Each click stream keeps only the first click per window (one second, or 500 ms for the
        // password toggle), so a double tap cannot start two logins, and it is disposed with the
        // fragment lifecycle.
        RxView.clicks(loginBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(o -> clickLogin());
        RxView.clicks(languageLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(o -> clickLanguage());
        RxView.clicks(pwdShowBtn)
                .throttleFirst(TimeUnit.MILLISECONDS.toMillis(500), TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .subscribe(o -> togglePassword());
        RxView.clicks(userClearBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(o -> usernameET.setText(""));
        RxView.clicks(pwdClearBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(o -> passwordET.setText(""));
        RxView.clicks(versionTV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(o -> clickVersion());
        // When the password is masked and not empty, a delete key press clears the whole field
        // instead of removing one character.
        RxView.keys(this.passwordET, keyEvent -> keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL && passwordET.getTransformationMethod() != null && passwordET.getTransformationMethod() == PasswordTransformationMethod.getInstance() && !TextUtils.isEmpty(passwordET.getText().toString()))
                .compose(bindToLifecycle()).subscribe(keyEvent -> passwordET.setText(""));


        RxView.clicks(wechatLoginTV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(o -> clickWechatLogin());
        RxView.clicks(wechatLoginBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(o -> clickWechatLogin());
        RxView.clicks(accountPwdLoginTV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(o -> {
                    // Hides the container of the WeChat button and shows the container of the
                    // WeChat text link, switching to the account form, then asks for domain setup
                    // if none exists.
                    LinearLayout layout = (LinearLayout) wechatLoginBtn.getParent();
                    layout.setVisibility(View.GONE);
                    ((LinearLayout) wechatLoginTV.getParent()).setVisibility(View.VISIBLE);
                    if (!DomainConfigActivity.hasConfigured()) {
                        showDomainConfigDialog();
                    }
                });


        configIV.setVisibility(View.VISIBLE);
        RxView.clicks(configIV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(o -> startActivity(new Intent(getActivity(), DomainConfigActivity.class)));
        checkDataErase();
    }


    /**
     * Shows ZH for the simplified Chinese language code, JP for Japanese, and EN for any other
     * language, including an unset one.
     */
    @McAspect
    private void initLanguageTV(View link) {
        final String language = LocaleHelper.getLanguage(getContext());
        if (TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), language)) {
            languageTV.setText("ZH");
        } else if (TextUtils.equals(Locale.JAPAN.getLanguage(), language)) {
            languageTV.setText("JP");
        } else {
            languageTV.setText("EN");
        }
    }


    private void clickWechatLogin() {
        // Sends a WeChat authorization request whose scope and state come from string resources.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = getString(R.string.wechat_login_scope);
        req.state = getString(R.string.wechat_login_state);
        api.sendReq(req);
    }

    private BroadcastReceiver wxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registers the app id again with the API created in onCreate whenever the WeChat
            // refresh broadcast arrives.
            api.registerApp(BuildConfigHelper.Companion.weixinAppId());
        }
    };

    /**
     * Runs on the main thread; the authorization code carried by the event starts a code-based
     * login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WechatLoginEvent event) {
        extLogin(event.getCode());
    }

    private void slide(View view, boolean up) {
        final float offset = up ? -inputLayout.getTop() : inputLayout.getTop();
        view.animate()
                .translationY(offset)
                .setDuration(300)
                .start();
    }

    private void checkDataErase() {
        // When erasure is enabled, a loading message is shown, and after 2000 ms an immediate job
        // and a scheduled job are both queued.
        if (DataEraseJob.enable(getContext())) {
            showLoading(getString(R.string.mc_erasing_data), false);
            new Handler().postDelayed(() -> {
                DataEraseJob.scheduleJobImmediately();
                DataEraseJob.scheduleJob();
            }, 2000);
        }
    }

    /**
     * The dialog cannot be cancelled; only its positive button opens DomainConfigActivity.
     */
    private void showDomainConfigDialog() {
        McDialogFragment dialogFragment = McDialogFragment.newInstance(new AlertDialog.Builder(getActivity())
                .setMessage(R.string.config_msg)
                .setPositiveButton(R.string.p_start_config, (dialog, which) -> startActivity(new Intent(getActivity(), DomainConfigActivity.class)))
                .setNegativeButton(R.string.cancel, null)
                .create());
        dialogFragment.setCancelable(false);
        dialogFragment.show(getActivity().getSupportFragmentManager());
    }

    /**
     * Checks run in order, and the first failure stops: domain configured, PocBean check,
     * non-empty username, non-empty password, password of at least 4 characters, then network.
     * Only after all pass is the cleaned input written back to the fields.
     */
    public void clickLogin() {
        if (!DomainConfigActivity.hasConfigured()) {
            showDomainConfigDialog();
            return;
        }
        // The pattern removes every whitespace character, not only the ends: " a b " becomes "ab".
        String username = usernameET.getText().toString().trim().replaceAll("\\s*", "");
        if (!PocBean.Companion.check(getActivity())) {
            return;
        }
        if (TextUtils.isEmpty(username)) {
            showErrorDialog(getString(R.string.login_username_cannot_be_empty));
            return;
        }
        String usernameWithDomain = DomainConfigActivity.userNameWithDomain(username);
        String password = passwordET.getText().toString().trim().replaceAll("\\s*", "");
        if (TextUtils.isEmpty(password)) {
            showErrorDialog(getString(R.string.login_password_cannot_be_empty));
            return;
        }
        // Counted after whitespace removal: "ab c" becomes "abc", length 3, and is rejected as too
        // short.
        if (password.length() < 4) {
            showErrorDialog(getString(R.string.login_password_short));
            return;
        }
        if (!NetworkUtils.isConnected(getContext())) {
            showErrorDialog(getString(R.string.tips_network_fail));
            return;
        }

        usernameET.setText(username);
        passwordET.setText(password);
        passwordET.setSelection(password.length());
        passwordET.requestFocus();

        // Stores the domain-qualified name that onViewCreated reads back as the default username.
        ConfigBean.getInstance().config("sys_last_login_page_username", usernameWithDomain);
        KeyboardUtils.hideSoftInput(getActivity());
        commonLogin(usernameWithDomain, password);
    }

    private void commonLogin(String username, String password) {
        // Also saves the username to private SharedPreferences before the parameters are set and
        // login starts.
        getActivity().getSharedPreferences(PREF_LAST_LOGIN_USERNAME, Context.MODE_PRIVATE)
                .edit().putString(KEY_LAST_LOGIN_USERNAME, username).apply();
        this.paramUserName = username;
        this.paramPassword = password;

        login(true);
    }

    private void extLogin(String code) {
        this.paramWechatCode = code;
        login(false);
    }

    private void login(final boolean isPasswordLogin) {
        // Waits 100 ms and drops the emission if the fragment no longer has an activity.
        Observable.timer(100L, TimeUnit.MILLISECONDS)
                .filter(aLong -> getActivity() != null)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> closeDb())
                .compose(bindToLifecycle())
                .doOnSubscribe(disposable -> showLoading())
                .doOnError(throwable -> hideTipsDialog())
                .map(aLong -> DeviceUtils.getAndroidID(getContext()))
                .flatMap(s -> {
                    // isPasswordLogin chooses between the account/password call and the
                    // WeChat-code call, using the fields set just before login was called.
                    if (isPasswordLogin) {
                        return MucSdk.getInstance().pwdLogin(paramUserName, paramPassword, "0");
                    }
                    return MucSdk.getInstance().extLogin(paramWechatCode);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // On success the dialog closes, the sys_login_from_h5 flag is set to false,
                    // the lock pattern is marked to be skipped, and the result data goes to
                    // DeviceBindFragment.
                    hideTipsDialog();
                    ConfigBean.getInstance().config("sys_login_from_h5", false);
                    SettingBean.getInstance().setSkipLockPattern(true);
                    deviceBindFragment.onLoginSuccess(result.getData());
                }, throwable -> {
                    MLog.e(throwable);
                    hideTipsDialog();
                    // Two SDK error codes map to specific username and password messages; every
                    // other error, including non-HTTP ones, uses ErrorTipBean's message.
                    if (throwable instanceof McHttpException) {
                        McHttpException e = (McHttpException) throwable;
                        if (e.getErrorCode() == 61008) {//账号不存在
                            showErrorDialog(getString(R.string.p_start_username_error));
                            return;
                        } else if (e.getErrorCode() == 61003) {//密码错误
                            showErrorDialog(getString(R.string.p_start_password_error));
                            return;
                        }
                    }
                    showErrorDialog(ErrorTipBean.getErrorMsg(throwable));
                });
    }

    private void showErrorDialog(String errorMsg) {
        FragmentActivity hostActivity = getActivity();
        // Callbacks can arrive after the fragment is detached or the activity is closing; the
        // dialog is then skipped.
        if (hostActivity != null && !hostActivity.isFinishing()) {
            KeyboardUtils.hideSoftInput(hostActivity);
            McDialogFragment dialogFragment = McDialogFragment.newInstance(new AlertDialog.Builder(hostActivity)
                    .setMessage(errorMsg)
                    .setPositiveButton(R.string.ok, null)
                    .create());
            dialogFragment.setCancelable(false);
            dialogFragment.show(hostActivity.getSupportFragmentManager());
        }
    }

    /**
     * Four teardown steps, each in its own try block, so a failure in one is printed and the
     * remaining steps still run.
     */
    public void closeDb() {
        try {
            Organization.getInstance(getContext()).redirect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ServiceBean.doLogout();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            MucSdk.clearLoginInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ImConnect.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void togglePassword() {
        // Does nothing when no transformation is set; otherwise switches between masked and
        // visible text, swaps the eye icon, and keeps the cursor at the end.
        if (passwordET.getTransformationMethod() == null) {
            return;
        }
        if (passwordET.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
            pwdShowBtn.setImageResource(R.drawable.p_start_login_invisible);
            passwordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordET.setSelection(passwordET.getEditableText().length());
            pwdClearBtn.setVisibility(View.VISIBLE);
        } else if (passwordET.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
            pwdShowBtn.setImageResource(R.drawable.p_start_login_visible);
            passwordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordET.setSelection(passwordET.getEditableText().length());
            pwdClearBtn.setVisibility(View.VISIBLE);
        }
    }

    private void clickLanguage() {
        LanguageFragment.newInstance()
                .listener((language, shortName) -> {
                    // After saving the chosen locale, the login screen restarts in a new task with
                    // the typed username and password, and the current activity is finished.
                    LocaleHelper.setLocale(getContext(), shortName);
                    languageTV.setText(shortName.toUpperCase());

                    LoginActivity.intent(getActivity())
                            .user(usernameET.getText().toString().trim())
                            .password(passwordET.getText().toString().trim())
                            .flags(Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    getActivity().finish();
                })
                .show(getActivity());
    }

    private void clickVersion() {
        // Tapping the version label opens the developer panel for the host activity, which is cast
        // to BaseActivity.
        DeveloperBean.create((BaseActivity) getActivity()).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        getContext().unregisterReceiver(wxReceiver);
    }
}
