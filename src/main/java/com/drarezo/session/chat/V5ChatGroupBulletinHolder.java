/*
 * RecyclerView row holder for a group bulletin that exposes four text views, which Butter Knife
 * fills from the item view as soon as the holder is constructed.
 */
package com.drarezo.session.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.wrap.R;

public class V5ChatGroupBulletinHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.datetime)
    public TextView datetime;
    @BindView(butterknife.R.id.text)
    public TextView text;
    @BindView(R.id.from)
    public TextView from;
    @BindView(com.drarezo.egxt.R.id.message_read_state)
    public TextView messageReadState;

    public V5ChatGroupBulletinHolder(View itemView) {
        super(itemView);
         // Binding in the constructor means every field is set before any adapter code can read
         // it.
         ButterKnife.bind(this,itemView);
    }
}
