/*
 * Lets a list view be pulled down below the coordinator's app bar (found by R.id.appbar), then
 * slides it back up after a pause. Vertical nested scrolls reach onNestedPreScroll, which sums the
 * pull into offset and sets translationY from it. onStopNestedScroll either settles the list fully
 * below the app bar or hands it straight to hide for the delayed slide back. onTouchEvent cancels
 * a running slide back on a new press, and hide's listener writes the final position back into
 * offset.
 */
package com.drarezo.session.widget

import android.animation.Animator
import android.content.Context
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.view.ViewCompat
import android.support.v4.view.animation.LinearOutSlowInInterpolator
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AccelerateInterpolator

import com.branoro.connect.R

class ChatListPullDownBehavior(context: Context, attrs: AttributeSet) : CoordinatorLayout.Behavior<View>(context, attrs) {
    /**
     * True from an accepted vertical nested scroll until onStopNestedScroll; onTouchEvent treats
     * touches during a scroll like a new press.
     */
    private var nestedScrolling: Boolean = false
    /**
     * Running sum of the pull's dy values, so it is zero or negative while pulled; translationY is
     * its negation capped at the app bar height.
     */
    internal var offset: Int = 0
    private var startHiding: Boolean = false
    /**
     * A per-event dy at or below this is ignored, so slow finger motion does not move the list.
     */
    private var touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View,
                                     directTargetChild: View, target: View, axes: Int): Boolean {
        nestedScrolling = axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0
        return nestedScrolling
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, dx: Int, dy: Int, consumed: IntArray) {
        Log.i("Log", "dy:$dy")
        // Pull down: move the list below the app bar while it is still above the app bar's bottom edge
        if (dy < 0 && Math.abs(dy) > touchSlop && child.y < coordinatorLayout.findViewById<AppBarLayout>(R.id.appbar).height.toFloat() + coordinatorLayout.findViewById<AppBarLayout>(R.id.appbar).y) {
            // Example: app bar 56 tall, offset 0, dy -30 gives offset -30 and translationY 30; a
            // further dy -40 gives offset -70, capped to translationY 56.
            offset += dy
            child.translationY = Math.min(coordinatorLayout.findViewById<AppBarLayout>(R.id.appbar).height, -offset).toFloat()
            // Consuming all of dy stops the list from scrolling its own content while it is being
            // pulled.
            consumed[1] = dy
        }
    }

    override fun onNestedFling(coordinatorLayout: CoordinatorLayout,
                               child: View, target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        Log.i("Log", "onNestedFling")
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed)
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View) {
        Log.i("Log", "onStopNestedScroll")
        nestedScrolling = false

        // A list resting exactly at the app bar's bottom needs no settle animation and goes
        // straight to the delayed slide back.
        if (child.y == coordinatorLayout.findViewById<AppBarLayout>(R.id.appbar).height.toFloat() + coordinatorLayout.findViewById<AppBarLayout>(R.id.appbar).y) {
            hide(child)
        } else if (child.y > coordinatorLayout.findViewById<AppBarLayout>(R.id.appbar).y) {
            // Duration scales with the distance left: app bar at y 0 and 100 tall with the list
            // top at 40 gives 60/100 of 300, that is 180 ms.
            val duration = ((coordinatorLayout.findViewById<AppBarLayout>(R.id.appbar).height.toFloat() + coordinatorLayout.findViewById<AppBarLayout>(R.id.appbar).y - child.y) * 1.0f / (coordinatorLayout.findViewById<AppBarLayout>(R.id.appbar).height.toFloat() + coordinatorLayout.findViewById<AppBarLayout>(R.id.appbar).y) * 300).toInt().toLong()

            child.animate().translationY(coordinatorLayout.findViewById<AppBarLayout>(R.id.appbar).height.toFloat())
                    .setInterpolator(LinearOutSlowInInterpolator()).setDuration(duration)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {

                        }

                        override fun onAnimationEnd(animation: Animator) {
                            hide(child)
                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationRepeat(animation: Animator) {

                        }
                    }).setStartDelay(0).start()
        }
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: View, ev: MotionEvent): Boolean {
        // A new press or an active scroll stops a slide back already under way; other touch events
        // start the delayed slide back if the list sits at the app bar's bottom.
        if (ev.action == MotionEvent.ACTION_DOWN || nestedScrolling) {
            if (startHiding) {
                child.animate().cancel()
            }
        } else {
            if (child.y == parent.findViewById<AppBarLayout>(R.id.appbar).height.toFloat() + parent.findViewById<AppBarLayout>(R.id.appbar).y) {
                hide(child)
            }
        }
        return super.onTouchEvent(parent, child, ev)
    }

    private fun hide(view: View) {
        // Waits 1500 ms so the pulled list stays in view, then accelerates back to translationY 0
        // over 300 ms.
        view.animate().translationY(0f).setDuration(300).setStartDelay(1500)
                .setInterpolator(AccelerateInterpolator())
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // Marks the slide back as begun, which lets onTouchEvent cancel it.
                        startHiding = true
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // offset follows where the list was left (0 after the full slide back, part
                        // way after a cancel), so the next pull starts from there.
                        offset = -view.translationY.toInt()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        startHiding = false
                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                }).start()
    }
}
