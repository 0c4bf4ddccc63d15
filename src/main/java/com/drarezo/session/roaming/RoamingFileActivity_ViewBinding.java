/*
 * Binds RoamingFileActivity's four annotated view fields. The one-argument constructor looks them
 * up in the window's decor view, while the other looks them up under any given root; a missing
 * view or one of the wrong type fails in Utils.findRequiredViewAsType. unbind nulls the fields and
 * detaches from the activity.
 */
package com.drarezo.session.roaming;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.widget.McSearchView;
import com.branoro.wrap.R;

public class RoamingFileActivity_ViewBinding implements Unbinder {
  private RoamingFileActivity target;

  @UiThread
  public RoamingFileActivity_ViewBinding(RoamingFileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RoamingFileActivity_ViewBinding(RoamingFileActivity target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", RecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, com.drarezo.egxt.R.id.search_view, "field 'searchView'", McSearchView.class);
    target.appbar = Utils.findRequiredViewAsType(source, com.drarezo.egxt.R.id.appbar, "field 'appbar'", AppBarLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoamingFileActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.tabLayout = null;
    target.searchView = null;
    target.appbar = null;
  }
}
