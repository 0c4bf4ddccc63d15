/*
 * Keeps up to MAX_RECENT module infos, most recent first, and shows each one's name as a TextView.
 * It listens to the event bus only while attached. Because both handlers are sticky, attaching
 * delivers the last posted event of each type right away. A module click moves that module to the
 * front; a refresh event just redraws.
 */
package com.drarezo.session.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.events.ModuleClickEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.ModuleInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The header pulled down above the session list: the modules opened last, newest first. It
 * follows the events while on screen, and on attaching takes the last ones posted sticky.
 */
public class SessionRefreshHeader extends LinearLayout {
    static final int MAX_RECENT = 4;
    /**
     * Survives detach and reattach, since only the subscription is tied to the window.
     */
    final List<ModuleInfo> recent = new ArrayList<>();

    public SessionRefreshHeader(Context context) {
        this(context, null);
    }

    public SessionRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    private void showRecent() {
        removeAllViews();
        for (ModuleInfo module : recent) {
            TextView name = new TextView(getContext());
            name.setText(module.getName());
            addView(name);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(ModuleClickEvent event) {
        ModuleInfo module = event.getModule();
        for (Iterator<ModuleInfo> it = recent.iterator(); it.hasNext(); ) {
            // Any earlier entry with the same identifier is dropped, so the clicked module is not
            // listed twice.
            if (it.next().getIdentifier().equals(module.getIdentifier())) it.remove();
        }
        recent.add(0, module);
        // Example: [A, B, C, D] with a click on C gives [C, A, B, D]. A click on new E then gives
        // [E, C, A, B, D], trimmed to [E, C, A, B].
        if (recent.size() > MAX_RECENT) recent.remove(MAX_RECENT);
        showRecent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(MdEvent.RefreshModuleEvent event) {
        // Redraws from the kept list; the event's content is not read.
        showRecent();
    }
}
