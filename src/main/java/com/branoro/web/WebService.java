/*
 * Bridges the app's EventBus to Messenger clients in other processes. onCreate registers the
 * service on the bus and posts the sticky connect event, and onDestroy undoes both, removing the
 * sticky event first so no later subscriber is told the service is up. Binding hands out a
 * messenger whose handler runs on the main looper and keeps the client list. Every subscriber also
 * runs on the main thread, so the list is only read and changed there. Each subscriber turns one
 * event type into a call of send with its own message code.
 */
package com.branoro.web;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.branoro.events.AidlKickedEvent;
import com.branoro.events.AidlLoginFailedEvent;
import com.branoro.events.RefreshWebEvent;
import com.branoro.events.VPNResultEvent;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The service web modules bind to, from their own process. While it runs a sticky
 * WebServiceConnectEvent says so. Clients register by sending MSG_REGISTER with their replyTo
 * messenger; each app event is passed on to them as a message whose {@code what} names the event,
 * with a state or success flag in {@code arg1}, a progress in {@code arg2} and a module identifier
 * or message as the data's "text".
 */
public class WebService extends Service {
    /**
     * Codes 1 and 2 come in from clients; codes 10 to 18 go out, one per event type.
     */
    public static final int MSG_REGISTER = 1;
    public static final int MSG_UNREGISTER = 2;
    public static final int MODULE_CHANGED = 10;
    public static final int MODULE_PROGRESS = 11;
    public static final int MODULE_FAILED = 12;
    public static final int LOCATION_UPDATING = 13;
    public static final int LOGIN = 14;
    public static final int KICKED = 15;
    public static final int REFRESH_WEB = 16;
    public static final int LOGIN_FAILED = 17;
    public static final int VPN_RESULT = 18;

    /**
     * Registering the same messenger twice makes it receive every message twice, and one
     * unregister removes only one of the copies.
     */
    final List<Messenger> clients = new ArrayList<>();
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REGISTER) {
                clients.add(msg.replyTo);
            } else if (msg.what == MSG_UNREGISTER) {
                clients.remove(msg.replyTo);
            }
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        EventBus.getDefault().postSticky(new WebServiceConnectEvent());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding shares this one messenger, so a client is known only by the replyTo it
        // registers with; binding alone delivers nothing.
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().removeStickyEvent(WebServiceConnectEvent.class);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Sends to every client; a client whose process is gone is dropped. */
    private void send(int what, int arg1, int arg2, String text) {
        // Iterates a copy because the catch below removes from clients during the loop.
        for (Messenger client : new ArrayList<>(clients)) {
            Message msg = Message.obtain(null, what, arg1, arg2);
            Bundle data = new Bundle();
            // The text may be null; the client then reads null for "text".
            data.putString("text", text);
            msg.setData(data);
            try {
                client.send(msg);
            } catch (RemoteException e) {
                clients.remove(client);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleChangeEvent event) {
        send(MODULE_CHANGED, 0, 0, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        // For a progress event with state 2, progress 40 and module "mail", clients get what 11,
        // arg1 2, arg2 40 and text "mail"; the event's module must be non-null.
        send(MODULE_PROGRESS, event.getState(), event.getProgress(), event.getModule().getIdentifier());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        send(MODULE_FAILED, 0, 0, event.getModule().getIdentifier());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatingMapLocationEvent event) {
        send(LOCATION_UPDATING, 0, 0, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        // arg1 is 1 only for status Success, else 0; the event's message rides as text.
        send(LOGIN, event.getStatus() == MdEvent.Status.Success ? 1 : 0, 0, event.getMsg());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlKickedEvent event) {
        send(KICKED, 0, 0, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshWebEvent event) {
        send(REFRESH_WEB, 0, 0, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlLoginFailedEvent event) {
        send(LOGIN_FAILED, 0, 0, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VPNResultEvent event) {
        // arg1 carries isSuccess as 1 or 0; no text is sent.
        send(VPN_RESULT, event.isSuccess() ? 1 : 0, 0, null);
    }
}
