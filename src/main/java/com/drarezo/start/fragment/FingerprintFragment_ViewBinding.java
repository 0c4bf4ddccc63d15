/*
 * ButterKnife binding that sets the four views of FingerprintFragment from the layout inflated in
 * onCreateView, and clears them again on unbind.
 */
package com.drarezo.start.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.egxt.R;

public class FingerprintFragment_ViewBinding implements Unbinder {
  private FingerprintFragment target;

  @UiThread
  public FingerprintFragment_ViewBinding(FingerprintFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type throws during binding, so
    // the layout must hold all four views.
    target.headIV = Utils.findRequiredViewAsType(source, R.id.iv_unlock_head, "field 'headIV'", ImageView.class);
    target.fingerLogoIV = Utils.findRequiredViewAsType(source, R.id.iv_finger_logo, "field 'fingerLogoIV'", AppCompatImageView.class);
    target.tipsTV = Utils.findRequiredViewAsType(source, R.id.tv_finger_unlock_tips, "field 'tipsTV'", TextView.class);
    target.otherLoginTV = Utils.findRequiredViewAsType(source, R.id.tv_other_login, "field 'otherLoginTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FingerprintFragment target = this.target;
    // The target is cleared before the fields, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the fragment's references to the views.
    target.headIV = null;
    target.fingerLogoIV = null;
    target.tipsTV = null;
    target.otherLoginTV = null;
  }
}
