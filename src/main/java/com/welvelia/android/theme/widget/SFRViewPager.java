/*
 * A ViewPager that, with customSwipe set, replaces drag paging with a fling check.
 * onInterceptTouchEvent and onTouchEvent both feed one shared VelocityTracker and pointer id. On
 * ACTION_UP or ACTION_CANCEL, a horizontal speed above 2000 pixels per second that beats the
 * vertical speed moves one page. customSwipe starts false, so by default both methods defer to
 * ViewPager.
 */
package com.welvelia.android.theme.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ViewPager with optional custom swipe handling
 */
public class SFRViewPager extends ViewPager {
    /**
     * Empty string
     */
    private static final String EMPTY = "";
    /**
     * VelocityTracker instance
     */
    private VelocityTracker velocityTracker = null;
    /**
     * The pointer id
     */
    private int activePointerId;
    /**
     * The max fling velocity
     */
    private int maxFlingVelocity = 0;
    /**
     * Boolean allowing custom swipe
     */
    private AtomicBoolean customSwipe = new AtomicBoolean(false);

    /**
     * Constructor
     *
     * @param context
     *            Context
     */
    public SFRViewPager(Context context) {
        super(context);
        // Used as the cap in computeCurrentVelocity, so measured speeds never exceed the device's
        // maximum fling speed.
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    /**
     * Constructor
     *
     * @param context
     *            Context
     * @param attrs
     *            Attributes
     */
    public SFRViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Ignore move events when custom swipe is enabled
        boolean ret;
        // With custom swipe on, move events are never intercepted, so children keep their drags.
        // Other events still pass through ViewPager's intercept, though its result is replaced
        // below.
        if (customSwipe.get() && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            ret = false;
        } else {
            ret = super.onInterceptTouchEvent(event);
        }

        if (customSwipe.get()) {
            // Swipe event
            boolean sendTouch = false;
            final int action = event.getAction();
            // The tracker is created on the first event and reused. A down event clears it, so
            // each gesture is measured from scratch.
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            if (action == MotionEvent.ACTION_DOWN) {
                velocityTracker.clear();
            }
            velocityTracker.addMovement(event);

            switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Remembers the gesture's first pointer, whose velocity is read on release.
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Units of 1000 give pixels per second, capped at maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int initialVelocity =
                        (int) VelocityTrackerCompat.getXVelocity(velocityTracker,
                                activePointerId);
                final int verticalVelocity =
                        (int) VelocityTrackerCompat.getYVelocity(velocityTracker,
                                activePointerId);
                // Example: x 2500 with y 800 gives a positive x speed, so the pager moves to the
                // previous page; x -2500 moves to the next page. x 1500, or x 2500 with y 3000,
                // leaves the page unchanged.
                if (Math.abs(initialVelocity) > 2000 && Math.abs(initialVelocity) > Math.abs(verticalVelocity)) {
                    if (initialVelocity > 0) {
                        setCurrentItem(getCurrentItem() - 1);
                    } else {
                        setCurrentItem(getCurrentItem() + 1);
                    }
                    sendTouch = true;
                }
                break;
            default:
                break;
            }
            // Intercepts only on a release whose fling changed the page, so the child gets a
            // cancel. Every other event returns false.
            ret = sendTouch;
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret;
        // Runs the same fling check on events the pager handles itself.
        if (customSwipe.get()) {
            // Swipe event
            boolean sendTouch = false;
            final int action = event.getAction();
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            if (action == MotionEvent.ACTION_DOWN) {
                velocityTracker.clear();
            }
            velocityTracker.addMovement(event);

            switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                final VelocityTracker velocityTracker = this.velocityTracker;
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int initialVelocity =
                        (int) VelocityTrackerCompat.getXVelocity(velocityTracker,
                                activePointerId);
                final int verticalVelocity =
                        (int) VelocityTrackerCompat.getYVelocity(velocityTracker,
                                activePointerId);
                if (Math.abs(initialVelocity) > 2000 && Math.abs(initialVelocity) > Math.abs(verticalVelocity)) {
                    if (initialVelocity > 0) {
                        setCurrentItem(getCurrentItem() - 1);
                    } else {
                        setCurrentItem(getCurrentItem() + 1);
                    }
                }
                break;
            default:
                break;
            }
            // Custom mode consumes every event, so ViewPager's own dragging never runs. Unlike the
            // intercept path, the fling result does not change the return value.
            ret = true;
        } else {
            ret = super.onTouchEvent(event);
        }
        return ret;
    }
}
