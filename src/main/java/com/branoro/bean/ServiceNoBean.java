package com.branoro.bean;

import com.branoro.serviceno.event.ServiceSavePushEvent;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.model.IMMessage;

import org.greenrobot.eventbus.EventBus;

/** Service numbers' pushes that come over IM. */
public final class ServiceNoBean {

    private ServiceNoBean() {
    }

    /**
     * Keeps the push in its service number's session (unread, delivered: not one of the user's
     * messages that ChatBean sends again) and tells the service number parts.
     */
    public static void savePushByIM(IMMessage push) {
        push.setMsgDeliveryState(IMMessage.DeliveryState.SUCCESS.state);
        MessageManager.get().createOrUpdate(push);
        EventBus.getDefault().post(new ServiceSavePushEvent());
    }
}
