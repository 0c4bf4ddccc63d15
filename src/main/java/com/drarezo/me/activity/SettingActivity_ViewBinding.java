/*
 * Connects SettingActivity's annotated view fields and click methods to views found under a root
 * view. Required views are looked up by id and cast to the field's type. Each clickable view is
 * stored here so unbind can later remove its listener. The one-argument constructor uses the
 * window's decor view as the root. unbind clears the activity's fields and every listener, and a
 * second call throws.
 */
package com.drarezo.me.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarezo.egxt.R;
import com.drarezo.widget.McButton;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value is what marks the bindings as already cleared.
   */
  private SettingActivity target;

  /**
   * Each of these fields holds one clickable view found in the constructor and is kept only so
   * unbind can detach its listener.
   */
  private View view2131297390;

  private View view2131296934;

  private View view2131297739;

  private View view2131296652;

  private View view2131296650;

  private View view2131296275;

  private View view2131297569;

  private View view2131296273;

  private View view2131297211;

  private View view2131297554;

  private View view2131297379;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // With the decor view as root, the lookups search the whole window of the activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is missing from the layout or the view has the wrong
    // type; the quoted text names the field in that error.
    target.languageTV = Utils.findRequiredViewAsType(source, R.id.language_tv, "field 'languageTV'", AppCompatTextView.class);
    target.cacheTV = Utils.findRequiredViewAsType(source, R.id.cache_tv, "field 'cacheTV'", AppCompatTextView.class);
    target.newBtn = Utils.findRequiredViewAsType(source, R.id.new_btn, "field 'newBtn'", McButton.class);
    // One lookup serves both the field and the click target; castView then checks that the view
    // has the field's type.
    view = Utils.findRequiredView(source, R.id.main_config, "field 'mailConfigTV' and method 'clickMailConfig'");
    target.mailConfigTV = Utils.castView(view, R.id.main_config, "field 'mailConfigTV'", AppCompatTextView.class);
    view2131297390 = view;
    // ButterKnife's debouncing listener ignores further clicks until the main thread has moved
    // past the current one, so a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMailConfig(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.file_transfer, "field 'fileTransferTV' and method 'clickFileTransfer'");
    target.fileTransferTV = Utils.castView(view, R.id.file_transfer, "field 'fileTransferTV'", AppCompatTextView.class);
    view2131296934 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFileTransfer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy, "field 'privacyTV' and method 'clickPrivacy'");
    target.privacyTV = Utils.castView(view, R.id.privacy, "field 'privacyTV'", AppCompatTextView.class);
    view2131297739 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPrivacy(p0);
      }
    });
    // Views bound only to a method have no field in the activity; only the view reference is kept
    // here, for unbinding.
    view = Utils.findRequiredView(source, R.id.clear_cache, "method 'clickClearCache'");
    view2131296652 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClearCache(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_all_message, "method 'clickClearAllMessage'");
    view2131296650 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClearAllMessage(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.account, "method 'clickAccount'");
    view2131296275 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAccount(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.new_message, "method 'clickNewMessage'");
    view2131297569 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickNewMessage(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.about, "method 'clickAbout'");
    view2131296273 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAbout(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.language, "method 'clickLanguage'");
    view2131297211 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLanguage(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_feedback, "method 'clickFeedback'");
    view2131297554 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFeedback(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.logout, "method 'clickLogout'");
    view2131297379 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLogout(p0);
      }
    });
  }

  /**
   * The target is nulled before anything else, so a repeated call reaches the null check and
   * throws instead of clearing twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references stops the activity from holding its views after unbinding.
    target.languageTV = null;
    target.cacheTV = null;
    target.newBtn = null;
    target.mailConfigTV = null;
    target.fileTransferTV = null;
    target.privacyTV = null;

    // Listeners are removed before the references are dropped, so the views can no longer call
    // back into the activity.
    view2131297390.setOnClickListener(null);
    view2131297390 = null;
    view2131296934.setOnClickListener(null);
    view2131296934 = null;
    view2131297739.setOnClickListener(null);
    view2131297739 = null;
    view2131296652.setOnClickListener(null);
    view2131296652 = null;
    view2131296650.setOnClickListener(null);
    view2131296650 = null;
    view2131296275.setOnClickListener(null);
    view2131296275 = null;
    view2131297569.setOnClickListener(null);
    view2131297569 = null;
    view2131296273.setOnClickListener(null);
    view2131296273 = null;
    view2131297211.setOnClickListener(null);
    view2131297211 = null;
    view2131297554.setOnClickListener(null);
    view2131297554 = null;
    view2131297379.setOnClickListener(null);
    view2131297379 = null;
  }
}
