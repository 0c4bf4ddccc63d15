/*
 * Binds DomainConfigActivity's text field and save button from the given root view, and clears
 * them again on unbind.
 */
package com.drarezo.start.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.egxt.R;
import com.drarezo.widget.McButton;

public class DomainConfigActivity_ViewBinding implements Unbinder {
  private DomainConfigActivity target;

  @UiThread
  public DomainConfigActivity_ViewBinding(DomainConfigActivity target) {
    // Without an explicit root, the activity's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DomainConfigActivity_ViewBinding(DomainConfigActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, naming the
    // field in the message.
    target.configET = Utils.findRequiredViewAsType(source, R.id.domain_config_et, "field 'configET'", TextInputEditText.class);
    target.saveBtn = Utils.findRequiredViewAsType(source, R.id.save, "field 'saveBtn'", McButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DomainConfigActivity target = this.target;
    // A second unbind throws, since target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.configET = null;
    target.saveBtn = null;
  }
}
