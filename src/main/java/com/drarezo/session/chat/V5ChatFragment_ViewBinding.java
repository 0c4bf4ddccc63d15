/*
 * Looks up eight required views in the source view by resource id and stores them in fields of a
 * V5ChatFragment, then sets those same fields back to null on unbind. Each bind pairs with at most
 * one unbind, because a second unbind finds the target gone and throws.
 */
package com.drarezo.session.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.egxt.R;

public class V5ChatFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind, and its null value is what marks the
   * bindings as already cleared.
   */
  private V5ChatFragment target;

  @UiThread
  public V5ChatFragment_ViewBinding(V5ChatFragment target, View source) {
    this.target = target;

    // Butter Knife's required lookups throw if the id is absent from the source view, and the
    // description string names the field in that error.
    target.chatListView = Utils.findRequiredViewAsType(source, R.id.chat_list_view, "field 'chatListView'", RecyclerView.class);
    target.chatUnreadTv = Utils.findRequiredViewAsType(source, R.id.chat_unread_tv, "field 'chatUnreadTv'", TextView.class);
    target.chatUnreadLayout = Utils.findRequiredView(source, R.id.chat_unread_layout, "field 'chatUnreadLayout'");
    target.chatTipsHeadIv = Utils.findRequiredViewAsType(source, R.id.chat_tips_head_iv, "field 'chatTipsHeadIv'", ImageView.class);
    target.chatTipsLayout = Utils.findRequiredView(source, R.id.chat_tips_layout, "field 'chatTipsLayout'");
    target.chatNewMsgTv = Utils.findRequiredViewAsType(source, R.id.chat_new_msg_tv, "field 'chatNewMsgTv'", TextView.class);
    target.chatNewMsgLayout = Utils.findRequiredView(source, R.id.chat_new_msg_layout, "field 'chatNewMsgLayout'");
    target.chatLayout = Utils.findRequiredViewAsType(source, R.id.chat_layout, "field 'chatLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    V5ChatFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so a repeated unbind fails at the null
    // check instead of running again.
    this.target = null;

    target.chatListView = null;
    target.chatUnreadTv = null;
    target.chatUnreadLayout = null;
    target.chatTipsHeadIv = null;
    target.chatTipsLayout = null;
    target.chatNewMsgTv = null;
    target.chatNewMsgLayout = null;
    target.chatLayout = null;
  }
}
