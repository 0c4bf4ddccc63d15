package com.drarezo.contacts.utils;

import android.support.design.widget.AppBarLayout;

/**
 * Tells when an app bar becomes expanded (fully open), collapsed (scrolled at least the given
 * share of its range) or idle (in between), once each change.
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    private final float collapsedFraction;
    private State state = State.IDLE;

    /**
     * @param collapsedFraction the share of the scroll range (0 to 1) from which the bar counts
     *                          as collapsed
     */
    public AppBarStateChangeListener(float collapsedFraction) {
        this.collapsedFraction = collapsedFraction;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int range = appBarLayout.getTotalScrollRange();
        State now;
        if (verticalOffset == 0) {
            now = State.EXPANDED;
        } else if (range > 0 && Math.abs(verticalOffset) >= range * collapsedFraction) {
            now = State.COLLAPSED;
        } else {
            now = State.IDLE;
        }
        if (now != state) {
            state = now;
            onStateChanged(appBarLayout, now);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
