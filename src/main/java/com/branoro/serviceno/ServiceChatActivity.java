/*
 * Reads a service number's pushes straight from the IM message table, lists them in a ListView,
 * then marks the session read. onCreate builds two parallel lists, pushes and images, whose
 * indices match. The adapter uses the flag list to pick a row kind: image rows inflate the image
 * layout with an ImageHolder, and the others use the platform's one-line text layout with a
 * ContentHolder. Each holder rides on its row as the tag and sends taps to open.
 */
package com.branoro.serviceno;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.branoro.activity.McBaseActivity;
import com.branoro.commonui.util.WebHelper;
import com.branoro.serviceno.adapter.helper.ContentHolder;
import com.branoro.serviceno.adapter.helper.ImageHolder;
import com.branoro.serviceno.info.ServicePushInfo;
import com.drarezo.egxt.R;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.session.chat.V5ChatFragment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * A service number's session: the pushes it sent, oldest first, each in its row (ContentHolder for
 * a text, ImageHolder for an image, which a tap opens). Opening it reads them, as a chat does.
 */
public class ServiceChatActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_chat);
        // The session id arrives as an int extra and is queried as text; a missing extra gives
        // "0".
        String sid = String.valueOf(getIntent().getIntExtra("sid", 0));
        List<ServicePushInfo> pushes = new ArrayList<>();
        List<Boolean> images = new ArrayList<>();
        // Ties between pushes with equal timestamps are broken by id, so the order is the same on
        // every load.
        for (IMRawColumn row : MessageManager.get().query("SELECT subtype, body FROM message WHERE sid = ? ORDER BY timestamp, id", sid)) {
            ServicePushInfo push = new ServicePushInfo();
            push.setContent(row.getString("body"));
            pushes.add(push);
            // Kept apart from the push, at the same index, because ServicePushInfo carries only
            // its content.
            images.add(row.getInt("subtype") == MessageType.SubType.MESSAGE_CHAT_IMAGE.getValue());
        }
        ListView list = findViewById(R.id.service_chat_list);
        list.setAdapter(new ArrayAdapter<ServicePushInfo>(this, 0, pushes) {
            @Override
            public int getViewTypeCount() {
                // With two row kinds the ListView reuses image rows only at image positions and
                // text rows only at text positions; getView relies on this when it reads the
                // reused row's tag.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return images.get(position) ? 1 : 0;
            }

            @NonNull
            @Override
            public View getView(int position, View row, @NonNull ViewGroup parent) {
                if (row == null) {
                    // Only a new row gets a holder of its kind; a recycled row already carries one
                    // as its tag.
                    ContentHolder holder = images.get(position) ? new ImageHolder() : new ContentHolder();
                    holder.itemView = LayoutInflater.from(parent.getContext()).inflate(images.get(position)
                            ? R.layout.p_serviceno_item_image : android.R.layout.simple_list_item_1, parent, false);
                    holder.itemView.setTag(holder);
                    // The method reference fits the holder's Kotlin function type, which is why
                    // open returns Unit.
                    holder.setOnClick(ServiceChatActivity.this::open);
                    row = holder.itemView;
                }
                ((ContentHolder) row.getTag()).bindData(getItem(position), null, false);
                return row;
            }
        });
        // The session is marked read only after the list has been set up.
        V5ChatFragment.read(sid);
    }

    /** A tapped image opens in the app's browser. */
    private Unit open(View view, ServicePushInfo push, Object extra) {
        WebHelper.intent(this).url(push.getContent()).start();
        return Unit.INSTANCE;
    }
}
