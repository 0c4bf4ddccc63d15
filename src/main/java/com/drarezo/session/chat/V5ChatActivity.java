/*
 * Opens a chat screen from the extras that IntentBuilder sets. The title comes from "name". The
 * whole extras bundle goes to a V5ChatFragment placed in chat_container. "rollback" finishes that
 * many screens directly below this one in AppManager's stack. Callers get a builder from
 * intent(context), chain its setters in any order and end with start().
 */
package com.drarezo.session.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branoro.activity.McBaseActivity;
import com.branoro.utils.FragmentUtil;
import com.drarezo.base.AppManager;
import com.drarezo.egxt.R;

import java.util.List;

/**
 * A chat: the session "sid" (with "uid", whom it is with) under its "name", on the chat page.
 * rollback(n) closes the n screens that led to it, so that going back skips them.
 */
public class V5ChatActivity extends McBaseActivity {

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v5_chat);
        setToolbarTitle(getIntent().getStringExtra("name"));
        List<Activity> screens = AppManager.getActivityStack();
        int rollback = getIntent().getIntExtra("rollback", 0);
        // Walks down the stack from the entry just below this activity, and the post-decrement
        // stops the loop after rollback screens or at the bottom. A rollback of 0 or less finishes
        // nothing. With a stack of [A, B, C, this] and a rollback of 2, it finishes C and then B.
        // If this activity is not in the stack, indexOf gives -1, i starts at -2 and nothing runs.
        for (int i = screens.indexOf(this) - 1; i >= 0 && rollback-- > 0; i--) {
            screens.get(i).finish();
        }
        // On re-creation the fragment manager restores the existing fragment, so adding another
        // one here would put a second chat page in the container.
        if (savedInstanceState == null) {
            V5ChatFragment chat = new V5ChatFragment();
            chat.setArguments(getIntent().getExtras());
            FragmentUtil.replaceFragment(getSupportFragmentManager(), chat, R.id.chat_container);
        }
    }

    public static class IntentBuilder {
        private final Context context;
        private final Intent intent;

        IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, V5ChatActivity.class);
        }

        public IntentBuilder sid(String sid) {
            intent.putExtra("sid", sid);
            return this;
        }

        public IntentBuilder name(String name) {
            intent.putExtra("name", name);
            return this;
        }

        public IntentBuilder uid(String uid) {
            intent.putExtra("uid", uid);
            return this;
        }

        public IntentBuilder rollback(int screens) {
            intent.putExtra("rollback", screens);
            return this;
        }

        public void start() {
            context.startActivity(intent);
        }
    }
}
