package com.branoro.serviceno;

import com.branoro.mailnotify.info.MailNotifyInfo;

/**
 * What the service-number module asks of the app.
 */
public interface SNCallback {

    void onOpenMailNotify(MailNotifyInfo mailNotifyInfo);
}
