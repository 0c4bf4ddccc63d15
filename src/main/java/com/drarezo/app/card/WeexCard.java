package com.drarezo.app.card;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.drarezo.app.card.event.WeexCardPageAppearEvent;
import com.drarezo.app.card.event.WeexRefreshByUserEvent;
import com.drarezo.egxt.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A workplace card drawn by the module {@code identifier}. While the module installs the card says
 * so; a newly installed version is shown when the page next comes into view, and at once when the
 * user refreshes. It follows the events while its view is on screen.
 */
public class WeexCard {
    private final String identifier;
    public final TextView view;
    private String name;
    private boolean stale;

    public WeexCard(Context context, String identifier, String name) {
        this.identifier = identifier;
        this.name = name;
        view = new TextView(context);
        view.setText(name);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                EventBus.getDefault().register(WeexCard.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(WeexCard.this);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        if (!identifier.equals(event.getModule().getIdentifier())) return;
        name = event.getModule().getName();
        if (event.getState() == 3) {
            stale = true;
        } else if (event.getState() == 2) {
            view.setText(view.getContext().getString(R.string.index_module_installing));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WeexRefreshByUserEvent event) {
        show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WeexCardPageAppearEvent event) {
        if (stale) show();
    }

    private void show() {
        stale = false;
        view.setText(name);
    }
}
