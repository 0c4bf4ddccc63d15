/*
 * Attaches LoginFragment's view fields to the views of its inflated layout, and detaches them
 * again. The constructor looks up one id per field in source and stores the result on the matching
 * field of target. unbind clears every one of those fields and drops the target reference, so the
 * object can be unbound only once. Both entry points are marked for the UI thread.
 */
package com.drarezo.egxt.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.egxt.R;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment from construction until unbind; null means the bindings have already been
   * cleared.
   */
  private LoginFragment target;

  @UiThread
  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is absent from source or the view is not of the given
    // class, and the quoted text names the field in that error.
    target.logoLayout = Utils.findRequiredViewAsType(source, R.id.p_start_login_logo_layout, "field 'logoLayout'", RelativeLayout.class);
    target.versionTV = Utils.findRequiredViewAsType(source, R.id.login_version, "field 'versionTV'", TextView.class);
    target.languageTV = Utils.findRequiredViewAsType(source, R.id.login_language, "field 'languageTV'", TextView.class);
    // Unlike the other lookups, this one takes no class, so languageLayout is bound as a plain
    // View.
    target.languageLayout = Utils.findRequiredView(source, R.id.layout_language, "field 'languageLayout'");
    target.pocSettingTV = Utils.findRequiredViewAsType(source, R.id.poc_setting, "field 'pocSettingTV'", TextView.class);
    target.loginHrefLeft = Utils.findRequiredViewAsType(source, R.id.login_href_left, "field 'loginHrefLeft'", LinearLayout.class);
    target.loginHrefCenter = Utils.findRequiredViewAsType(source, R.id.login_href_center, "field 'loginHrefCenter'", LinearLayout.class);
    target.loginHrefRight = Utils.findRequiredViewAsType(source, R.id.login_href_right, "field 'loginHrefRight'", LinearLayout.class);
    target.usernameET = Utils.findRequiredViewAsType(source, R.id.login_username_et, "field 'usernameET'", TextInputEditText.class);
    target.passwordET = Utils.findRequiredViewAsType(source, R.id.login_password_et, "field 'passwordET'", TextInputEditText.class);
    // The login button uses the bare id R.id.login, not a login_ prefixed one like its neighbours.
    target.loginBtn = Utils.findRequiredViewAsType(source, R.id.login, "field 'loginBtn'", Button.class);
    target.inputLayout = Utils.findRequiredViewAsType(source, R.id.login_input_layout, "field 'inputLayout'", LinearLayout.class);
    target.userClearBtn = Utils.findRequiredViewAsType(source, R.id.login_user_clear, "field 'userClearBtn'", ImageButton.class);
    target.pwdClearBtn = Utils.findRequiredViewAsType(source, R.id.login_pwd_clear, "field 'pwdClearBtn'", ImageButton.class);
    target.pwdShowBtn = Utils.findRequiredViewAsType(source, R.id.login_pwd_show, "field 'pwdShowBtn'", ImageButton.class);
    // The two WeChat views and accountPwdLoginTV are required like all the others, so the layout
    // must always contain them even when that login path is not shown.
    target.wechatLoginTV = Utils.findRequiredViewAsType(source, R.id.wechat_login_tv, "field 'wechatLoginTV'", TextView.class);
    target.configIV = Utils.findRequiredViewAsType(source, R.id.config, "field 'configIV'", AppCompatImageView.class);
    target.wechatLoginBtn = Utils.findRequiredViewAsType(source, R.id.wechat_login_btn, "field 'wechatLoginBtn'", RelativeLayout.class);
    target.accountPwdLoginTV = Utils.findRequiredViewAsType(source, R.id.account_password_login_tv, "field 'accountPwdLoginTV'", TextView.class);
  }

  /**
   * Subclasses that override unbind must call this version, because only it nulls these fields and
   * the target.
   */
  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so even if a later step failed the binding would
    // still count as released.
    this.target = null;

    // Nulling the fields stops the fragment from holding on to views after its layout is gone.
    target.logoLayout = null;
    target.versionTV = null;
    target.languageTV = null;
    target.languageLayout = null;
    target.pocSettingTV = null;
    target.loginHrefLeft = null;
    target.loginHrefCenter = null;
    target.loginHrefRight = null;
    target.usernameET = null;
    target.passwordET = null;
    target.loginBtn = null;
    target.inputLayout = null;
    target.userClearBtn = null;
    target.pwdClearBtn = null;
    target.pwdShowBtn = null;
    target.wechatLoginTV = null;
    target.configIV = null;
    target.wechatLoginBtn = null;
    target.accountPwdLoginTV = null;
  }
}
