package com.branoro.bean;

import com.branoro.serviceno.event.ServiceSavePushEvent;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.model.IMMessage;

import org.greenrobot.eventbus.EventBus;

/** Service numbers' pushes that come over IM. */
public final class ServiceNoBean {

    private ServiceNoBean() {
    }

    /** Keeps the push in its service number's session (unread) and tells the service number parts. */
    public static void savePushByIM(IMMessage push) {
        MessageManager.get().createOrUpdate(push);
        EventBus.getDefault().post(new ServiceSavePushEvent());
    }
}
