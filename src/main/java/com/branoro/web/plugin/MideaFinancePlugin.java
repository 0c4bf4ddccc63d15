package com.branoro.web.plugin;

import android.webkit.ValueCallback;

import com.branoro.commonui.event.FinanceEvent;
import com.branoro.commonui.event.WTokenEvent;
import com.branoro.commonui.event.WTokenStartEvent;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The finance web plugins: face live-detection and soft tokens, each answering a page's callback.
 */
public class MideaFinancePlugin {

    /**
     * Waits for one live-detection result and hands it to the page as JSON (see
     * {@link FinanceEvent#handleResult}).
     */
    public static class LiveDetect {
        private final ValueCallback<String> callback;

        public LiveDetect(ValueCallback<String> callback) {
            this.callback = callback;
            EventBus.getDefault().register(this);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(FinanceEvent event) {
            EventBus.getDefault().unregister(this);
            callback.onReceiveValue(FinanceEvent.handleResult(event.getData()));
        }
    }

    /**
     * Tells the page when a soft token starts being generated ({"started": true}) and then the
     * token ({"token"}), after which it leaves the bus.
     */
    public static class WToken {
        private final ValueCallback<String> callback;

        public WToken(ValueCallback<String> callback) {
            this.callback = callback;
            EventBus.getDefault().register(this);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(WTokenEvent event) {
            EventBus.getDefault().unregister(this);
            callback.onReceiveValue(new JSONObject(Collections.singletonMap("token", event.getToken())).toString());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(WTokenStartEvent event) {
            callback.onReceiveValue(new JSONObject(Collections.singletonMap("started", true)).toString());
        }
    }
}
