/*
 * Hosts the login screen, filling login_layout with a login fragment and reading optional
 * username, password and need-login extras from its Intent. Callers build that Intent with the
 * nested IntentBuilder, which writes the same extra keys that onCreate reads back. Before
 * starting, the builder closes any LoginActivity already open through AppManager. When need-login
 * mode is set, pressing back ends the screen with RESULT_CANCELED so a caller that used
 * needLoginForResult receives a result.
 */
package com.drarezo.start.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import butterknife.ButterKnife;

import com.drarezo.base.AppManager;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.egxt.R;
import com.drarezo.egxt.fragment.LoginFragment;
import com.branoro.activity.McBaseActivity;
import com.branoro.utils.FragmentUtil;

public class LoginActivity extends McBaseActivity {
    /**
     * These keys are shared by IntentBuilder (writing) and onCreate (reading), so renaming one
     * side breaks the handoff.
     */
    private static final String EXTRA_USERNAME = "user";
    private static final String EXTRA_PASSWORD = "password";
    private static final String EXTRA_NEED_USER_LOGIN = "needLogin";

    private String extraUsername;
    private String extraPassword;
    private boolean extraNeedUserLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // Each extra is copied only when its key is present; absent keys leave the fields at null,
        // null and false.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(EXTRA_USERNAME))
                this.extraUsername = bundle.getString(EXTRA_USERNAME);
            if (bundle.containsKey(EXTRA_PASSWORD))
                this.extraPassword = bundle.getString(EXTRA_PASSWORD);
            if (bundle.containsKey(EXTRA_NEED_USER_LOGIN)) {
                this.extraNeedUserLogin = bundle.getBoolean(EXTRA_NEED_USER_LOGIN);
            }
        }
        // The fragment comes from getLoginFragment, so overriding or intercepting that method
        // changes what fills login_layout.
        FragmentUtil.replaceFragment(getSupportFragmentManager(), getLoginFragment(extraUsername, extraPassword), R.id.login_layout);
    }

    @Override
    public boolean hasActionbar() {
        return false;
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @McAspect
    public Fragment getLoginFragment(String username, String password) {
        return LoginFragment.newInstance();
    }

    public boolean needUserLoginMode() {
        return extraNeedUserLogin;
    }

    @Override
    public void onBackPressed() {
        // In need-login mode the caller started this screen with needLoginForResult, so back
        // reports RESULT_CANCELED to that caller instead of taking the default back path.
        if (needUserLoginMode()) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    public static class IntentBuilder {
        /**
         * Callers of needLoginForResult should compare against this value (0x1000, i.e. 4096) in
         * their onActivityResult.
         */
        public static final int REQUEST_CODE_FOR_NEED_LOGIN = 0x1000;
        private Context context;
        private Intent intent;

        private IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, LoginActivity.class);
            // CLEAR_TOP is the default, but flags() calls setFlags, which replaces every flag, so
            // it is dropped unless the caller passes it again.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        public IntentBuilder user(String user) {
            intent.putExtra(EXTRA_USERNAME, user);
            return this;
        }

        public IntentBuilder password(String pwd) {
            intent.putExtra(EXTRA_PASSWORD, pwd);
            return this;
        }

        public IntentBuilder flags(int flags) {
            intent.setFlags(flags);
            return this;
        }

        public IntentBuilder needUserLogin(boolean needLogin) {
            intent.putExtra(EXTRA_NEED_USER_LOGIN, needLogin);
            return this;
        }

        /**
         * Any open LoginActivity is closed first so that only the new one remains; an exception
         * here is printed and swallowed so the launch still happens.
         */
        private void finishLoginPage() {
            try {
                AppManager.finishActivity(LoginActivity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void start() {
            // The old login page is finished before the new Intent is started.
            finishLoginPage();
            context.startActivity(intent);
        }

        public void needLoginForResult(Activity activity) {
            finishLoginPage();
            activity.startActivityForResult(intent, REQUEST_CODE_FOR_NEED_LOGIN);
        }

        /**
         * Returns the builder's own Intent, so any later change to it also changes what start() or
         * needLoginForResult() launch.
         */
        public Intent get() {
            return intent;
        }

    }
}
