/*
 * Draws a count or dot badge in a corner of a full-size overlay view laid over its target, and
 * turns touches on the badge into a drag. bindTarget places the overlay, and the setters store
 * size, position and shadow settings, then redraw. onDraw rebuilds badgeRect from those settings
 * on each pass. onTouchEvent hit-tests against that last drawn rect, moves it by the finger's
 * travel, and on release either hides the badge or lets it snap back, reporting each step to the
 * listener.
 */
package com.drarezo.widget.badge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * The badge view: a red rounded label (or dot) drawn over the corner of its target. A target that
 * is a FrameLayout takes the badge as its top child; any other target is put into a FrameLayout
 * with the badge in its place. A draggable badge follows the finger and disappears when let go
 * further away than three times its height.
 */
public class QBadgeView extends View implements Badge {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badgeRect = new RectF();

    private View target;
    private int number;
    private int gravity = Gravity.END | Gravity.TOP;
    private float offsetX;
    private float offsetY;
    private boolean draggable;
    private OnDragStateChangedListener dragListener;

    private boolean dragging;
    private float downX;
    private float downY;
    private float dragX;
    private float dragY;

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(0xFFE84E40);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(sp(11));
        // Filling the parent lets the corner math in onDraw use this view's own width and height
        // as the target's.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public Badge bindTarget(View target) {
        // A view can have only one parent, so detaching first lets the same badge be bound again
        // to another target without addView throwing.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        this.target = target;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added last, the badge is drawn above the frame's other children.
        if (target instanceof FrameLayout) {
            ((FrameLayout) target).addView(this, params);
            return this;
        }
        // Otherwise a new FrameLayout takes the target's place at the same index, with the
        // target's own layout params, and holds the target and the badge stacked. A target with no
        // ViewGroup parent is only recorded, and the badge is not added anywhere.
        ViewParent parent = target.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            group.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this, params);
            group.addView(container, index, targetParams);
        }
        return this;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
        // Zero also makes onDraw and touch handling bail out, while negative numbers stay visible
        // as a dot.
        setVisibility(number == 0 ? GONE : VISIBLE);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        textPaint.setTextSize(isSpValue ? sp(size) : size);
        invalidate();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        if (showShadow) {
            // Hardware-accelerated canvases before API 28 draw shadow layers only for text, so the
            // view is switched to a software layer.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            backgroundPaint.setShadowLayer(dp(1), 0, dp(1), 0x33000000);
        } else {
            backgroundPaint.clearShadowLayer();
        }
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? dp(offsetX) : offsetX;
        this.offsetY = isDpValue ? dp(offsetY) : offsetY;
        invalidate();
        return this;
    }

    @Override
    public Badge setDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    @Override
    public Badge setOnDragStateChangedListener(OnDragStateChangedListener listener) {
        this.dragListener = listener;
        return this;
    }

    @Override
    public void hide(boolean animate) {
        // Zeroing the number keeps drawing and touches inert until a new number is set.
        number = 0;
        dragging = false;
        setVisibility(GONE);
    }

    /**
     * The text the badge shows: the count, "99+" above 99, nothing for a dot.
     */
    private String getBadgeText() {
        return number < 0 ? "" : number > 99 ? "99+" : String.valueOf(number);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (number == 0) {
            return;
        }
        String text = getBadgeText();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        // A dot is an 8dp square, which the half-height corner radius turns into a circle, and
        // text gets 2dp above its line height. Width never drops below height, so one digit gives
        // a circle and "99+" a pill, which is its text width plus 8dp of padding.
        float height = text.isEmpty() ? dp(8) : textHeight + dp(2);
        float width = text.isEmpty() ? height : Math.max(height, textPaint.measureText(text) + dp(8));
        // Resolving against layout direction turns START and END into LEFT or RIGHT, so
        // right-to-left layouts mirror the badge. Any horizontal gravity other than LEFT, such as
        // CENTER, puts the badge at the right, and any vertical gravity other than BOTTOM puts it
        // at the top.
        int absolute = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
        boolean start = (absolute & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
        boolean bottom = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
        // Offsets push the badge inward from its corner: with a 200px view, offsetX 4 and a 20px
        // badge, an end badge starts at left 176.
        float left = start ? offsetX : getWidth() - offsetX - width;
        float top = bottom ? getHeight() - offsetY - height : offsetY;
        badgeRect.set(left, top, left + width, top + height);
        // While dragging, the rect is moved by the finger's travel since ACTION_DOWN, so it stays
        // under the finger.
        if (dragging) {
            badgeRect.offset(dragX, dragY);
        }
        canvas.drawRoundRect(badgeRect, height / 2, height / 2, backgroundPaint);
        if (!text.isEmpty()) {
            // Subtracting the mean of ascent and descent puts the middle of the glyph box, not the
            // baseline, at the rect's centre.
            canvas.drawText(text, badgeRect.centerX(), badgeRect.centerY() - (metrics.ascent + metrics.descent) / 2, textPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touches off the badge go on to the target beneath.
                if (!draggable || number == 0 || !badgeRect.contains(event.getX(), event.getY())) {
                    return false;
                }
                // Keeps a scrolling parent from taking over the gesture once the drag has begun.
                getParent().requestDisallowInterceptTouchEvent(true);
                dragging = true;
                downX = event.getX();
                downY = event.getY();
                // Resets the travel so the badge does not jump to where an earlier drag left it.
                dragX = 0;
                dragY = 0;
                notifyDrag(OnDragStateChangedListener.STATE_START);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Travel is measured from the down point each time, not added up between
                    // moves.
                    dragX = event.getX() - downX;
                    dragY = event.getY() - downY;
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                // Only a lift can count as a throw, and a cancelled gesture always snaps back. The
                // threshold is three badge heights of straight-line travel: a 16px-high badge must
                // be let go more than 48px away.
                boolean away = event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.hypot(dragX, dragY) > badgeRect.height() * 3;
                // Cleared first so the redraw or hide below uses the badge's resting place.
                dragging = false;
                if (away) {
                    // Hidden before the listener is told, so the listener sees a badge whose
                    // number is already 0 and which is gone.
                    hide(false);
                    notifyDrag(OnDragStateChangedListener.STATE_SUCCEED);
                } else {
                    invalidate();
                    notifyDrag(OnDragStateChangedListener.STATE_CANCELED);
                }
                return true;
            default:
                // Other actions, such as a second finger, are consumed only while a drag is under
                // way.
                return dragging;
        }
    }

    private void notifyDrag(int state) {
        if (dragListener != null) {
            // The target passed here is null if the badge was never bound.
            dragListener.onDragStateChanged(state, this, target);
        }
    }

    /**
     * Both converters scale by the current display metrics, and the sp one also follows the user's
     * font size setting.
     */
    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
