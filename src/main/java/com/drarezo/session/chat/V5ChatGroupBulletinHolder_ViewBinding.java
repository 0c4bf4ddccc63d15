/*
 * Fills the four text-view fields of a V5ChatGroupBulletinHolder from its item view, with ids
 * drawn from three different R classes, and nulls them again on unbind. Unbinding a second time
 * throws, because the holder reference is cleared on the first call.
 */
package com.drarezo.session.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

public class V5ChatGroupBulletinHolder_ViewBinding implements Unbinder {
  private V5ChatGroupBulletinHolder target;

  @UiThread
  public V5ChatGroupBulletinHolder_ViewBinding(V5ChatGroupBulletinHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the source view, and the description string
    // names the field in that error.
    target.datetime = Utils.findRequiredViewAsType(source, R.id.datetime, "field 'datetime'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, butterknife.R.id.text, "field 'text'", TextView.class);
    target.from = Utils.findRequiredViewAsType(source, R.id.from, "field 'from'", TextView.class);
    target.messageReadState = Utils.findRequiredViewAsType(source, com.drarezo.egxt.R.id.message_read_state, "field 'messageReadState'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    V5ChatGroupBulletinHolder target = this.target;
    // A null target means unbind already ran, so this call fails instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.datetime = null;
    target.text = null;
    target.from = null;
    target.messageReadState = null;
  }
}
