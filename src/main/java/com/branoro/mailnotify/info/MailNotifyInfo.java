package com.branoro.mailnotify.info;

/**
 * A new-mail notice that reaches the app as a service-number message.
 */
public class MailNotifyInfo {
}
