/*
 * Assigns five views of the image viewer into the target's fields, looking each up in the source
 * view. Every lookup is required, and four are also checked against a view type. unbind nulls
 * those fields and drops the target reference, so a second unbind throws.
 */
package com.drarezo.session.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.widget.McButton;

/**
 * ButterKnife binding for the views of ImageViewerActivity, created by ButterKnife.bind(this).
 */
public class ImageViewerActivity_ViewBinding implements Unbinder {
  private ImageViewerActivity target;

  @UiThread
  public ImageViewerActivity_ViewBinding(ImageViewerActivity target) {
    // Without a given source, views are looked up under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImageViewerActivity_ViewBinding(ImageViewerActivity target, View source) {
    this.target = target;

    // This id comes from another module's R class; the field takes a plain View, so no type is
    // checked.
    target.container = Utils.findRequiredView(source, com.branoro.news.R.id.container, "field 'container'");
    target.downloadBtn = Utils.findRequiredViewAsType(source, com.drarezo.egxt.R.id.download_btn, "field 'downloadBtn'", McButton.class);
    target.viewPager = Utils.findRequiredViewAsType(source, com.drarezo.egxt.R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.moreBtn = Utils.findRequiredViewAsType(source, com.drarezo.egxt.R.id.more_btn, "field 'moreBtn'", ImageView.class);
    target.nonTrackTips = Utils.findRequiredViewAsType(source, com.drarezo.egxt.R.id.non_track_tips, "field 'nonTrackTips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageViewerActivity target = this.target;
    // The cleared target doubles as the already-unbound marker.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.downloadBtn = null;
    target.viewPager = null;
    target.moreBtn = null;
    target.nonTrackTips = null;
  }
}
