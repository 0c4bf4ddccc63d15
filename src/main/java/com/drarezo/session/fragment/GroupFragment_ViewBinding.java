/*
 * Fills the recycler view, selection bar, and delete button fields of a GroupFragment from its
 * content view by resource id, and nulls them on unbind. A second unbind throws, because the first
 * one clears the fragment reference.
 */
package com.drarezo.session.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.egxt.R;

public class GroupFragment_ViewBinding implements Unbinder {
  private GroupFragment target;

  @UiThread
  public GroupFragment_ViewBinding(GroupFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing, and the description string names the field in the
    // error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.select_layout = Utils.findRequiredView(source, R.id.select_layout, "field 'select_layout'");
    target.action_delete = Utils.findRequiredViewAsType(source, R.id.action_delete, "field 'action_delete'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupFragment target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.select_layout = null;
    target.action_delete = null;
  }
}
