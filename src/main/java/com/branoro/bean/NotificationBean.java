package com.branoro.bean;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.branoro.commonui.CommonApplication;
import com.drarezo.egxt.R;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.manager.SessionManager;
import com.drarezo.im.api.manager.SettingManager;
import com.drarezo.im.api.manager.UserManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.session.bean.SessionSubtextBean;
import com.drarezo.session.bean.V5SessionBean;

/**
 * The app's notifications: new chat messages while the app is in the background (as the user's
 * message settings allow), a team's notice, and being logged out. A chat notification opens the
 * chat screen, a notice the team's notice screen, a logout the main screen; the screens get the
 * session's "sid", "name" and "uid".
 */
public final class NotificationBean {

    private static final NotificationBean INSTANCE = new NotificationBean();
    private static final int KICKED_ID = 1;

    /** Creates a notification channel (called on API 26 and later only). */
    public interface ChannelCallback {
        void onCreate(NotificationManager manager, String channelId, String channelName);
    }

    /** The two channels: messages, and the others. */
    public static class ChannelBuilder {
        String msgId;
        String msgName;
        String otherId;
        String otherName;
        ChannelCallback callback;

        public ChannelBuilder msgId(String msgId) {
            this.msgId = msgId;
            return this;
        }

        public ChannelBuilder msgName(String msgName) {
            this.msgName = msgName;
            return this;
        }

        public ChannelBuilder otherId(String otherId) {
            this.otherId = otherId;
            return this;
        }

        public ChannelBuilder otherName(String otherName) {
            this.otherName = otherName;
            return this;
        }

        public ChannelBuilder callback(ChannelCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private Class<?> mainClass;
    private Class<?> chatClass;
    private Class<?> noticeClass;
    private V5SessionBean sessionBean;
    private ChannelBuilder channels;
    private boolean listening;

    private NotificationBean() {
    }

    public static NotificationBean getInstance() {
        return INSTANCE;
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Takes the screens the notifications open, creates the channels and notifies messages from now on. */
    public void initComponent(Class<?> mainClass, Class<?> chatClass, Class<?> noticeClass,
                              V5SessionBean sessionBean, ChannelBuilder channels) {
        this.mainClass = mainClass;
        this.chatClass = chatClass;
        this.noticeClass = noticeClass;
        this.sessionBean = sessionBean;
        this.channels = channels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channels.callback != null) {
            NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
            channels.callback.onCreate(manager, channels.msgId, channels.msgName);
            channels.callback.onCreate(manager, channels.otherId, channels.otherName);
        }
        SessionSubtextBean.init(context());
        if (!listening) {
            listening = true;
            MIMClient.listener(new MessageListener() {
                @Override
                public void receive(IMMessage message) {
                    if (message.getType() == MessageType.MESSAGE_CHAT.getTypeValue()) {
                        notifyMessage(message, chatClass);
                    }
                }
            }).register();
        }
    }

    /** A team's notice, which opens the team's notice screen. */
    public void notifyNotice(IMMessage notice) {
        notifyMessage(notice, noticeClass);
    }

    /**
     * A new message, which opens the screen, unless it is read (the user's own), the app is in the
     * foreground, the user switched notifications off or is in the quiet time, the session is
     * muted, or alerts are muted while the PC client is online.
     */
    private void notifyMessage(IMMessage message, Class<?> screen) {
        if (message.isRead() || !CommonApplication.getApp().isAppBackground()
                || !SettingBean.getInstance().isNotifyMessageEnableByCacheInfo() || SettingBean.getInstance().isInMuteTime()
                || sessionBean.isMute(message)
                || (UserManager.get().isPcOnline() && SettingManager.get().isMuteAlerts())) {
            return;
        }
        Context context = context();
        String text = SettingBean.getInstance().isMessagePlain()
                ? message.getFName() + ": " + SessionSubtextBean.subtext(message)
                : context.getString(R.string.p_session_notify_hidden);
        int defaults = (SettingBean.getInstance().isMessageVoiceEnableByCacheInfo() ? NotificationCompat.DEFAULT_SOUND : 0)
                | (SettingBean.getInstance().isMessageVibrateEnableByCacheInfo() ? NotificationCompat.DEFAULT_VIBRATE : 0);
        show(message.getSid().hashCode(), channels.msgId, sessionBean.title(message), text, defaults, chat(screen, message));
    }

    /** The user was logged out (for the reason given); opens the main screen. */
    public void showKickedNotify(String message) {
        Context context = context();
        Intent intent = new Intent(context, mainClass);
        show(KICKED_ID, channels.otherId, context.getString(R.string.app_name), message, NotificationCompat.DEFAULT_ALL, intent);
    }

    /** Takes all the app's notifications away. */
    public void cancel() {
        NotificationManagerCompat.from(context()).cancelAll();
    }

    private Intent chat(Class<?> screen, IMMessage message) {
        Intent intent = new Intent(context(), screen);
        intent.putExtra("sid", message.getSid());
        intent.putExtra("name", sessionBean.title(message));
        IMSession session = SessionManager.get().query(message.getSid());
        intent.putExtra("uid", session != null ? session.getUid() : message.getSid());
        return intent;
    }

    private void show(int id, String channel, String title, String text, int defaults, Intent intent) {
        Context context = context();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent open = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManagerCompat.from(context).notify(id, new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.ic_statusbar)
                .setContentTitle(title)
                .setContentText(text)
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(open)
                .build());
    }

    private static Context context() {
        return CommonApplication.getApp();
    }
}
