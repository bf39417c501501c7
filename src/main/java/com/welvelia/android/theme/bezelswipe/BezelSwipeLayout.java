package com.welvelia.android.theme.bezelswipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.welvelia.android.theme.bezelswipe.listener.BezelSwipeListener;

import java.util.ArrayList;

/**
 * Holds a behind view and, over it, an above view that slides to the right to reveal it. The above
 * view is shown or hidden by call (showAbove, showBehind) or, while swiping is enabled, by a swipe
 * that starts at the edge of the screen: the left edge while the above view is shown, the right
 * edge while the behind view is shown. A swipe past half the width changes the side shown.
 * BezelListeners are told when the above view is shown and hidden, BezelSwipeListeners when the
 * bezel opens on the behind view and closes over it.
 */
public class BezelSwipeLayout extends FrameLayout {

    /**
     * Told when the above view is shown and hidden.
     */
    public interface BezelListener {
        void onBezelHidden();

        void onBezelShown();
    }

    /** Width of the screen edge where a swipe starts, in dp */
    private static final int EDGE_WIDTH_DP = 24;

    private View behindView = null;

    private View aboveView = null;

    private boolean aboveShown = true;

    private boolean swipeEnabled = false;

    private final ArrayList<BezelListener> bezelListeners = new ArrayList<BezelListener>();

    private final ArrayList<BezelSwipeListener> swipeListeners = new ArrayList<BezelSwipeListener>();

    private final int edgeWidth;

    private final int touchSlop;

    /** A touch started at the edge and may become a swipe */
    private boolean tracking = false;

    /** The above view follows the finger */
    private boolean dragging = false;

    private float downX;

    public BezelSwipeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Edge width in pixels, truncated by the cast: 24 dp at density 2.0 gives 48 px, and at
        // 1.5 gives 36 px.
        edgeWidth = (int) (EDGE_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        // A move shorter than this, in pixels for this device, stays with the children as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addBezelListener(final BezelListener listener) {
        // Adding the same listener twice is ignored, so it is told once per change.
        if (!bezelListeners.contains(listener)) {
            bezelListeners.add(listener);
        }
    }

    /**
     * Same name as the overload above; which list a listener joins depends only on its static
     * type.
     */
    public void addBezelListener(final BezelSwipeListener listener) {
        if (!swipeListeners.contains(listener)) {
            swipeListeners.add(listener);
        }
    }

    public void setBehindView(final View view) {
        // Setting the view already held does nothing, so it is not removed and added again.
        if (view != behindView) {
            if (behindView != null) {
                removeView(behindView);
            }
            behindView = view;
            // Index 0 keeps the behind view under the above view whichever of the two is set
            // first.
            addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            placeViews();
        }
    }

    public void setAboveView(final View view) {
        if (view != aboveView) {
            if (aboveView != null) {
                removeView(aboveView);
            }
            aboveView = view;
            // Added last, so it draws over the behind view.
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            placeViews();
        }
    }

    /**
     * Shows the behind view again after its content changed.
     */
    public void onBehindContentChanged() {
        // Cancels any running slide and places both views at once.
        placeViews();
    }

    public boolean isAboveShown() {
        return aboveShown;
    }

    public boolean isBehindShown() {
        return !aboveShown;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    /**
     * A swipe under way is not stopped.
     */
    public void setSwipeEnabled(final boolean enabled) {
        // A drag already under way is still finished by onTouchEvent, because trackSwipe returning
        // early does not clear dragging.
        swipeEnabled = enabled;
    }

    /**
     * Slides the above view in, over the behind view.
     */
    public void showAbove() {
        show(true);
    }

    /**
     * Slides the above view out, revealing the behind view.
     */
    public void showBehind() {
        show(false);
    }

    /**
     * The listeners are told only when the side shown changes.
     */
    private void show(final boolean above) {
        // Must be read before aboveShown is overwritten. The slide still runs when nothing
        // changed, which brings the above view back after a swipe short of half the width.
        final boolean changed = above != aboveShown;
        aboveShown = above;
        slideViews();
        if (changed) {
            // Iterates over a copy, so a listener that adds listeners while being told does not
            // break the loop.
            for (final BezelListener listener : new ArrayList<BezelListener>(bezelListeners)) {
                if (above) {
                    listener.onBezelShown();
                } else {
                    listener.onBezelHidden();
                }
            }
            for (final BezelSwipeListener listener : new ArrayList<BezelSwipeListener>(swipeListeners)) {
                if (above) {
                    // Above view shown means the bezel closed over the behind view; hidden means
                    // it opened.
                    listener.onBezelClose();
                } else {
                    listener.onBezelOpen();
                }
            }
        }
    }

    /**
     * Places the above view where the side shown puts it, at once; the view hidden by the other
     * is made invisible.
     */
    private void placeViews() {
        if (aboveView != null) {
            // Cancelled first, so a running slide cannot move the view after it has been placed.
            aboveView.animate().cancel();
            // A translation of the full width puts the above view just past the right edge. Before
            // the first layout the width is 0, and onLayout places the view again.
            aboveView.setTranslationX(aboveShown ? 0 : getWidth());
            aboveView.setVisibility(aboveShown ? View.VISIBLE : View.INVISIBLE);
        }
        if (behindView != null) {
            behindView.setVisibility(aboveShown ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Slides the above view to where the side shown puts it; both views are visible until it
     * gets there. Before the first layout the views are placed at once.
     */
    private void slideViews() {
        // With no width there is nowhere to slide to, so the views are placed at once.
        if (aboveView == null || behindView == null || getWidth() == 0) {
            placeViews();
            return;
        }
        // Both views stay visible while the above view moves, so the behind view shows through the
        // gap.
        aboveView.setVisibility(View.VISIBLE);
        behindView.setVisibility(View.VISIBLE);
        aboveView.animate().cancel();
        aboveView.animate()
                .translationX(aboveShown ? 0 : getWidth())
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Once the slide ends, the view now covered is hidden again.
                        placeViews();
                    }
                });
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A new size moves a hidden above view to the new width. This is skipped while dragging,
        // so the view stays under the finger.
        if (changed && !dragging) {
            placeViews();
        }
    }

    /**
     * Takes the touch from the children once it becomes a swipe.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        trackSwipe(event);
        // Once this returns true, the child gets ACTION_CANCEL and the rest of the gesture comes
        // to onTouchEvent.
        return dragging;
    }

    /**
     * Also gets the touches no child takes, so a swipe can start on an empty edge.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        trackSwipe(event);
        if (dragging) {
            // Offset from the view's resting place, clamped to [0, width]. With width 1000 and the
            // behind view shown, down at 980 and finger at 400: 1000 + 400 - 980 = 420.
            final float offset = Math.max(0, Math.min(getWidth(),
                    (aboveShown ? 0 : getWidth()) + event.getX() - downX));
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                aboveView.setTranslationX(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                tracking = false;
                // With width 1000, an offset below 500 shows the above view; 500 or more shows the
                // behind view. The width is halved with integer division, so 1001 gives 500.
                show(offset < getWidth() / 2);
                break;
            }
            return true;
        }
        // Returning true for a down at the edge keeps the move events coming here, since one of
        // them may start the swipe.
        return tracking;
    }

    /**
     * Follows a touch that starts at the edge; a move past the touch slop towards the other side
     * starts the swipe.
     */
    private void trackSwipe(final MotionEvent event) {
        // Without both views there is nothing to swipe.
        if (!swipeEnabled || aboveView == null || behindView == null) {
            return;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            // With width 1000 and edge 48, a down at x < 48 is tracked while the above view is
            // shown, and x > 952 while the behind view is shown.
            tracking = aboveShown ? downX < edgeWidth : downX > getWidth() - edgeWidth;
            break;
        case MotionEvent.ACTION_MOVE:
            final float dx = event.getX() - downX;
            // Only a move towards the other side counts: rightwards while the above view is shown,
            // leftwards while the behind view is.
            if (tracking && !dragging && (aboveShown ? dx : -dx) > touchSlop) {
                dragging = true;
                aboveView.animate().cancel();
                aboveView.setVisibility(View.VISIBLE);
                behindView.setVisibility(View.VISIBLE);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A drag is ended in onTouchEvent after its final offset is read, so the flags are not
            // cleared here.
            if (!dragging) {
                tracking = false;
            }
            break;
        }
    }
}
