/*
 * Forwards lifecycle events to an AttachmentBean; only ON_DESTROY is mapped, to onDestroy.
 */
package com.drarezo.hybird;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class AttachmentBean_LifecycleAdapter implements GeneratedAdapter {

    final AttachmentBean mReceiver;

    AttachmentBean_LifecycleAdapter(AttachmentBean receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The bean has no any-event method, so the any-event pass does nothing.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            // With a logger, the call runs only when the logger approves it by name and call type.
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                mReceiver.onDestroy();
            }
            return;
        }

    }
}
