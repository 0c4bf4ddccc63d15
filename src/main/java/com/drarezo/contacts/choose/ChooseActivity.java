package com.drarezo.contacts.choose;

import android.content.Context;
import android.content.Intent;

import com.branoro.activity.McBaseActivity;
import com.drarezo.im.api.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact chooser. Here only the way it is opened: its screens come with the contacts issue.
 * actionType says what the choice is for (0: forward the messages, 4: start a group chat).
 */
public class ChooseActivity extends McBaseActivity {

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    public static class IntentBuilder {
        private final Context context;
        private final Intent intent;

        IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, ChooseActivity.class);
        }

        public IntentBuilder actionType(int actionType) {
            intent.putExtra("actionType", actionType);
            return this;
        }

        public IntentBuilder supportCustomerTitle(boolean support) {
            intent.putExtra("supportCustomerTitle", support);
            return this;
        }

        public IntentBuilder minSelectedCount(int count) {
            intent.putExtra("minSelectedCount", count);
            return this;
        }

        public IntentBuilder forceMulti(boolean forceMulti) {
            intent.putExtra("forceMulti", forceMulti);
            return this;
        }

        public IntentBuilder canChooseOwn(boolean canChooseOwn) {
            intent.putExtra("canChooseOwn", canChooseOwn);
            return this;
        }

        public IntentBuilder messages(List<IMMessage> messages) {
            intent.putExtra("messages", new ArrayList<>(messages));
            return this;
        }

        public Intent get() {
            return intent;
        }

        public void start() {
            context.startActivity(intent);
        }
    }
}
