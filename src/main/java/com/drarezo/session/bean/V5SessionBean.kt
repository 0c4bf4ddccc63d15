package com.drarezo.session.bean

import android.content.Context
import com.branoro.assistant.event.GroupAssistantEvent
import com.branoro.serviceno.event.ServiceDisableEvent
import com.branoro.serviceno.event.ServiceInSessionEvent
import com.branoro.serviceno.event.ServiceRecModeChangeRequestEvent
import com.branoro.serviceno.event.ServiceSavePushEvent
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent
import com.drarezo.im.api.manager.SessionManager
import com.drarezo.im.api.model.IMMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

/**
 * The V5 session list's side of the app: it names sessions for notifications, and has the session
 * lists reload when service numbers or the group assistant change their sessions.
 */
class V5SessionBean private constructor() {

    private var mainContextRef: WeakReference<Context>? = null

    /** The main screen's context (the main screens set it), for the session work that needs one. */
    val mainContext: Context?
        get() = mainContextRef?.get()

    fun setMainContext(context: Context) {
        mainContextRef = WeakReference(context)
    }

    /** The message's session name, else its sender's. */
    fun title(message: IMMessage): String? {
        return SessionManager.get().query(message.sid)?.name ?: message.fName
    }

    /** Whether the user muted the message's session. */
    fun isMute(message: IMMessage): Boolean {
        return SessionManager.get().query(message.sid)?.isMute ?: false
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: ServiceSavePushEvent) {
        SessionManager.get().notifyChanged()
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: ServiceDisableEvent) {
        SessionManager.get().notifyChanged()
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: ServiceSubscribeChangeEvent) {
        SessionManager.get().notifyChanged()
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: ServiceRecModeChangeRequestEvent) {
        SessionManager.get().notifyChanged()
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: ServiceInSessionEvent) {
        SessionManager.get().notifyChanged()
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: GroupAssistantEvent) {
        SessionManager.get().notifyChanged()
    }

    companion object {
        private val bean: V5SessionBean by lazy {
            V5SessionBean().also { EventBus.getDefault().register(it) }
        }

        fun getInstance(): V5SessionBean = bean
    }
}
