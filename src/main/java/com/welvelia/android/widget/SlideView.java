package com.welvelia.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.ViewAnimator;

import java.lang.ref.SoftReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SlideView extends the {@link ViewAnimator} class to display the views of an {@link Adapter} one at a time.
 * 
 */
public class SlideView extends ViewAnimator implements GestureDetector.OnGestureListener {

    /**
     * the specific callbacks of the SlideView implements this to receive notification of events.
     * 
     */
    public interface SlideCallback { // NOSONAR
        // no callbacks at the time beign
    }

    /**
     * Interface definition for a callback to be invoked when a value is selected or a tap is confirmed.
     */
    public interface OnSlideListener {
        // no callbacks at the time beign
    }

    /**
     * Attached only to the in animations, so its end marks the end of a slide.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onAnimationStart(Animation animation) {
            // nothing to do
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onAnimationRepeat(Animation animation) {
            // nothing to do
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onAnimationEnd(Animation animation) {
            if (getCallback() != null) {
                post(finishRunnable);
            }
            // Clearing busy here lets the next fling start a new slide.
            busy.set(false);
        }
    };

    /**
     * Observer to capture data updates.
     * 
     * 
     * @see DataSetObserver
     * 
     */
    protected final class AdapterObserver extends DataSetObserver {

        /**
         * Create a new observer for the background adapter used by this view.
         */
        public AdapterObserver() {
            super();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onChanged() {
            // Without an adapter all views are removed; otherwise the current view is refreshed in
            // place.
            if (adapter == null) {
                SlideView.this.removeAllViews();
                onDataEmpty();
            } else {
                updateView(true);
                onSelectionChanged();
            }
        }
    }

    protected final AdapterObserver dataObserver = new AdapterObserver();
    protected SlideCallback callback;

    protected OnSlideListener slideListener;
    protected Adapter adapter;

    protected int currentIndex = 0;
    protected View currentChild = null;
    /**
     * Held softly, so the recycled view can be reclaimed; get() then returns null and the adapter
     * builds a new view.
     */
    protected SoftReference<View> recycledView = null;
    protected boolean wrapAround = true;
    protected Animation nextInAnimation = null;
    protected Animation prevInAnimation = null;
    protected Animation nextOutAnimation = null;
    protected Animation prevOutAnimation = null;

    protected GestureDetector gestureDetector;
    protected OnTouchListener touchListener;

    /**
     * True from the moment a fling starts a slide until the in animation ends or the view is
     * detached; flings are ignored meanwhile.
     */
    protected AtomicBoolean busy = new AtomicBoolean();

    protected static String EMPTY_TEXT = "";

    /**
     * 
     * @param context
     * @param attrs
     */
    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.currentIndex = 0;
        // This view is the listener; among the gestures only onFling acts.
        gestureDetector = new GestureDetector(this);
        touchListener = new OnTouchListener() {

            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                final boolean retValue;
                if (gestureDetector.onTouchEvent(event)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.setPressed(false);
                        retValue = true;
                    } else {
                        retValue = false;
                    }
                } else {
                    retValue = false;
                }

                return retValue;
            }
        };

        gestureTouchListener = new OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        // The same listener is set on each displayed child, so flings on the child also reach the
        // detector.
        setOnTouchListener(gestureTouchListener);

        // Next slides in from the right (1 to 0) and the old view leaves left (0 to -1); previous
        // mirrors this. All four last 400 ms.
        this.nextInAnimation = createSlideAnimation(1, 0);
        this.nextInAnimation.setAnimationListener(this.animationListener);
        this.prevInAnimation = createSlideAnimation(-1, 0);
        this.prevInAnimation.setAnimationListener(this.animationListener);
        this.nextOutAnimation = createSlideAnimation(0, -1);
        this.prevOutAnimation = createSlideAnimation(0, 1);
        this.nextInAnimation.setDuration(400);
        this.prevInAnimation.setDuration(400);
        this.nextOutAnimation.setDuration(400);
        this.prevOutAnimation.setDuration(400);
    }

    /**
     * Horizontal slide between two positions relative to the parent width.
     * 
     * @param startX
     *            animation start x value.
     * @param endX
     *            animation end x value.
     */
    private static TranslateAnimation createSlideAnimation(float startX, float endX) { // NOSONAR
        // Values are fractions of the parent width: 1 to 0 slides in from one parent width to the
        // right. Y stays at 0.
        return new TranslateAnimation(Animation.RELATIVE_TO_PARENT, startX, Animation.RELATIVE_TO_PARENT, endX,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
    }

    /**
     * Get the callback to call on view events.
     * 
     * @return the specific view events callback.
     */
    public final SlideCallback getCallback() { // NOSONAR
        return callback;
    }

    /**
     * Retrieve the view for the current {@linkplain Adapter adapter} index. Unless only refreshing the current view,
     * set the listeners, display it and remove the previous views, keeping the old view for recycling.
     */
    protected final void updateView(boolean refreshCurrentView) {
        Adapter adapter = this.adapter;

        // A null or empty adapter leaves the displayed views untouched.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }

        // A refresh reuses the current child as convertView; a switch offers the recycled view if
        // it is still held.
        View child = adapter.getView(this.currentIndex, refreshCurrentView ? this.currentChild
                : this.recycledView != null ? this.recycledView.get() : null, this);

        // Only a switch to a different view changes children; a refresh never changes which child
        // is displayed.
        if ((child != null) && !refreshCurrentView && !child.equals(getCurrentView())) {
            View oldChild = this.currentChild;
            // Listeners are removed before the old child is kept for recycling, so it no longer
            // reacts to touches or clicks.
            if (oldChild != null) {
                oldChild.setOnTouchListener(null);
                oldChild.setOnClickListener(null);
                this.recycledView = new SoftReference<View>(oldChild);
            }
            this.currentChild = child;

            this.currentChild.setOnTouchListener(gestureTouchListener);
            this.currentChild.setOnClickListener(clickListener);

            // add child if not already added
            if (indexOfChild(child) == -1) {
                this.addView(child);
            }

            // The new child is last: displaying it runs the in and out animations set by onFling,
            // then all earlier children are removed, leaving one child. With 2 children, child 1
            // is shown and child 0 removed.
            int toRemove = getChildCount() - 1;
            this.setDisplayedChild(toRemove);
            this.removeViews(0, toRemove);
        }
    }

    /**
     * Called once the current item has changed.
     */
    final void onSelectionChanged() {

        SlideCallback native_callback = callback;
        if (adapter != null && native_callback != null) {
            adapter.getItemId(currentIndex);
        }
    }

    /**
     * Called when the adapter has been removed.
     */
    final void onDataEmpty() {

        SlideCallback callback = this.callback;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears running animations before detaching; busy is reset so flings are accepted after
        // reattachment.
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View view = getChildAt(i);
            view.clearAnimation();
        }
        busy.set(false);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onDown(MotionEvent e) {

        return false;
    }

    /**
     * On a horizontal fling, move to the previous or next item.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Returns true while busy or with at most one item, consuming the fling without moving.
        boolean retValue = true;
        if (!this.busy.get() && (adapter == null || adapter.getCount() > 1)) {
            // Only a mostly horizontal fling moves; a vertical one returns false.
            if (Math.abs(velocityY) < Math.abs(velocityX)) {
                boolean direction = (velocityX > 0);
                // A rightward fling (positive velocityX) goes to the previous item.
                int change = (direction) ? -1 : 1;
                Adapter adapter = this.adapter;
                if (adapter != null) {
                    int count = adapter.getCount();
                    if (!this.busy.get() && count > 1) {
                        int temp = this.currentIndex + change;
                        if (this.wrapAround) {
                            // Wraps both ways: count 5, index 0, change -1 gives -1 % 5 = -1, plus
                            // 5 = 4; index 4 plus 1 gives 0.
                            temp = temp % count;
                            if (temp < 0 && count > 0) {
                                temp += count;
                            }
                        } else {
                            // Without wrap-around the index is clamped, so at either end nothing
                            // happens.
                            if (temp > count - 1) {
                                temp = count - 1;
                            } else if (temp < 0) {
                                temp = 0;
                            }
                        }
                        if (temp != this.currentIndex) {
                            this.currentIndex = temp;
                            if (direction) {
                                this.setOutAnimation(prevOutAnimation);
                                this.setInAnimation(prevInAnimation);
                            } else {
                                this.setOutAnimation(nextOutAnimation);
                                this.setInAnimation(nextInAnimation);
                            }
                            // busy is set before the switch is posted, so a second fling arriving
                            // before updateView runs is ignored.
                            this.busy.set(true);
                            post(refreshRunnable);
                        }
                    }
                }

            } else {
                retValue = false;
            }
        }
        return retValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // nothing to do
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // nothing to do
    }

    private OnTouchListener gestureTouchListener;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            if (SlideView.this.slideListener != null) {
                // OnSlideListener declares no callback to notify yet
            }
        }
    };
    protected final Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            // Performs the switch with the animations onFling has just set.
            updateView(false);
        }
    };
    protected final Runnable finishRunnable = new Runnable() {

        @Override
        public final void run() {
            // Posted from the in animation's end, after the new view has settled.
            onSelectionChanged();
        }
    };
}
