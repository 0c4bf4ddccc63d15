package com.drarezo.widget.badge;

import android.view.View;

/**
 * A count or a dot on the corner of a view. Setters return the badge, so they chain.
 */
public interface Badge {

    /**
     * Puts the badge on the target view.
     */
    Badge bindTarget(View target);

    /**
     * A count above 0 is shown (above 99 as "99+"), 0 hides the badge, below 0 shows a plain dot.
     */
    Badge setBadgeNumber(int number);

    /**
     * @param gravity which corner, e.g. {@code Gravity.END | Gravity.TOP}
     */
    Badge setBadgeGravity(int gravity);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    Badge setShowShadow(boolean showShadow);

    /**
     * How far the badge stands in from its corner.
     */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    /**
     * A draggable badge can be pulled off its view: let go far enough away and it is gone.
     */
    Badge setDraggable(boolean draggable);

    Badge setOnDragStateChangedListener(OnDragStateChangedListener listener);

    void hide(boolean animate);

    interface OnDragStateChangedListener {
        int STATE_START = 1;
        int STATE_CANCELED = 2;
        /** Let go far enough away: the badge is gone. */
        int STATE_SUCCEED = 3;

        void onDragStateChanged(int dragState, Badge badge, View targetView);
    }
}
