/*
 * Assigns the activity's view fields from views found under a root view, failing when a required
 * view is missing or has the wrong type, and clears them again on unbind.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.news.R;

public class PdfDisplayActivity_ViewBinding implements Unbinder {
  private PdfDisplayActivity target;

  @UiThread
  public PdfDisplayActivity_ViewBinding(PdfDisplayActivity target) {
    // The default root is the window's decor view, so this must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PdfDisplayActivity_ViewBinding(PdfDisplayActivity target, View source) {
    this.target = target;

    // container is looked up through com.branoro.news.R and the rest through com.drarezo.egxt.R,
    // matching the @BindView ids in the activity.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    target.tv_amount = Utils.findRequiredViewAsType(source, com.drarezo.egxt.R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.tv_pageno = Utils.findRequiredViewAsType(source, com.drarezo.egxt.R.id.tv_pageno, "field 'tv_pageno'", TextView.class);
    target.relayout = Utils.findRequiredViewAsType(source, com.drarezo.egxt.R.id.relayout, "field 'relayout'", RelativeLayout.class);
    target.bt_next = Utils.findRequiredViewAsType(source, com.drarezo.egxt.R.id.bt_next, "field 'bt_next'", ImageButton.class);
    target.bt_pre = Utils.findRequiredViewAsType(source, com.drarezo.egxt.R.id.bt_pre, "field 'bt_pre'", ImageButton.class);
    // tv_reload is bound as a plain View, so no type check is made.
    target.tv_reload = Utils.findRequiredView(source, com.drarezo.egxt.R.id.tv_reload, "field 'tv_reload'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PdfDisplayActivity target = this.target;
    // A second unbind throws. The target reference is cleared before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field releases the views held by the activity.
    target.container = null;
    target.tv_amount = null;
    target.tv_pageno = null;
    target.relayout = null;
    target.bt_next = null;
    target.bt_pre = null;
    target.tv_reload = null;
  }
}
