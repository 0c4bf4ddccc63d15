package com.branoro.bean;

import com.branoro.utils.AppUtil;
import com.drarezo.im.api.manager.ChatManager;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.log.MLog;

import io.reactivex.Observable;

/** Chat work after each IM login. */
public final class ChatBean {

    private ChatBean() {
    }

    /**
     * Sends again, in the background, the user's messages that were still being sent when the app
     * stopped: those found at the login, not those sent after it.
     */
    public static void init() {
        Observable.fromIterable(MessageManager.get().query("SELECT * FROM message WHERE msgDeliveryState = ?",
                String.valueOf(IMMessage.DeliveryState.SENDING.state)))
                .map((IMRawColumn row) -> ChatManager.get().send(MessageManager.get().parse(row, new IMMessage())))
                .subscribeOn(AppUtil.appPool())
                .subscribe(sent -> MLog.d("sent again " + sent.getMid()), MLog::e);
    }
}
