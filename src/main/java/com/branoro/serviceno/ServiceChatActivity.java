package com.branoro.serviceno;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.branoro.activity.McBaseActivity;
import com.drarezo.egxt.R;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.model.IMRawColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * A service number's session: the pushes it sent, oldest first.
 */
public class ServiceChatActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_chat);
        String sid = String.valueOf(getIntent().getIntExtra("sid", 0));
        List<String> pushes = new ArrayList<>();
        for (IMRawColumn row : MessageManager.get().query("SELECT body FROM message WHERE sid = ? ORDER BY timestamp", sid)) {
            pushes.add(row.getString("body"));
        }
        ListView list = findViewById(R.id.service_chat_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, pushes));
    }
}
