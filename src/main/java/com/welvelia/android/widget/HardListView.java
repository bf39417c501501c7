package com.welvelia.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;

/**
 * A {@link HierarchicalView} that draws child dividers and group indicators for the groups of an
 * {@link ExpandableListAdapter}.
 * <p>
 * Subclasse shall override {@link #isGroupExpanded(int)} or {@link #getGroupView(int)} to provide its own group
 * management.
 * </p>
 * 
 */
public class HardListView extends HierarchicalView {

    /**
     * The expanded state set.
     */
    protected static final int[] EXPANDED_STATE_SET = { android.R.attr.state_expanded };

    /**
     * The pressed state set.
     */
    protected static final int[] PRESSED_STATE_SET = { android.R.attr.state_pressed };

    /**
     * The expanded and pressed state set.
     */
    protected static final int[] EXPANDED_PRESSED_STATE_SET = { android.R.attr.state_expanded,
            android.R.attr.state_pressed };

    /**
     * Indexed by (expanded ? 1 : 0) + (pressed ? 2 : 0): expanded and pressed gives 3, the
     * combined set. Reordering this array changes which state the indicator shows.
     */
    private static final int[][] STATE_SETS = { EMPTY_STATE_SET, EXPANDED_STATE_SET, PRESSED_STATE_SET, EXPANDED_PRESSED_STATE_SET };

    private final Rect dividerBounds = new Rect();

    private Drawable groupDivider;

    private Drawable childDivider;

    private int dividerHeight;

    private boolean clipDivider;

    /**
     * While null, dispatchDraw draws only the children, with no dividers or indicators.
     */
    protected ExpandableListAdapter adapter = null;
    /**
     * The index of the expanded group when in expandable mode.
     */
    int expandedGroup = -1;

    /**
     * Constructor used when instantiating this view programmatically.
     * 
     * @param context
     *            A Context this view is running in.
     */
    public HardListView(Context context) {
        super(context);
    }

    /**
     * @see #HardListView(Context)
     */
    public HardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Default single-expansion model: only expandedGroup is expanded, and -1 means none.
     */
    protected boolean isGroupExpanded(int groupPosition) {
        return (expandedGroup == groupPosition);
    }

    /**
     * Maps a group index to a child position. Groups after the expanded one are shifted by its
     * child count: with expandedGroup 1 holding 3 children, group 2 is child 5. Needs adapter set
     * once a group is expanded.
     */
    protected View getGroupView(int groupPosition) {
        final int position = expandedGroup;
        View view = getChildAt((position < 0 || position >= groupPosition) ? groupPosition : (groupPosition + adapter
                .getChildrenCount(position)));

        return view;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        final ExpandableListAdapter adapter = this.adapter;
        if (adapter == null) {
            return;
        }

        final int dividerHeight = this.dividerHeight;

        // Child dividers need both a positive height and a drawable.
        if (dividerHeight > 0 && (childDivider != null)) {
            // Only modify the top and bottom in the loop, we set the left and right here
            final Rect bounds = dividerBounds;
            bounds.left = getPaddingLeft();
            bounds.right = getWidth() - getPaddingRight();

            final int lastVisible = getHeight();
            final int index = expandedGroup;
            final int count = getChildCount();

            // On reaching the expanded group, i jumps to its last child, so one divider goes under
            // the whole expanded block and none between its children.
            for (int i = 0; i < count; i++) {
                // skip the children of the expanded group
                if (i == index) {
                    i += adapter.getChildrenCount(index);
                }

                final int bottom = getChildAt(i).getBottom();
                // A divider whose bottom edge reaches the view's height is not drawn.
                if (bottom < lastVisible) {
                    // The divider covers the last dividerHeight pixels of the child, overlapping
                    // it.
                    bounds.top = bottom - dividerHeight;
                    bounds.bottom = bottom;
                    final Drawable divider = childDivider;
                    final boolean clip = clipDivider;
                    // Without clipping the drawable is stretched to the bounds; with clipping it
                    // keeps its own bounds and only the part inside shows. save/restore keep the
                    // clip from reaching later draws.
                    if (!clip) {
                        divider.setBounds(bounds);
                    } else {
                        canvas.save();
                        canvas.clipRect(bounds);
                    }
                    divider.draw(canvas);
                    if (clip) {
                        canvas.restore();
                    }
                }
            }
        }

        Drawable divider = groupDivider;
        if (divider == null) {
            return;
        }

        final int height = getBottom();
        // Indicators sit at the left edge at their intrinsic width and span the group view's
        // height inside its padding.
        final int width = divider.getIntrinsicWidth();
        final int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; ++i) {
            final View view = getGroupView(i);
            if (view == null) {
                continue;
            }

            final int childTop = view.getTop();
            final int top = childTop + view.getPaddingTop();
            final int bottom = view.getBottom() - view.getPaddingBottom();

            // Groups lying entirely outside 0..height are skipped.
            if (bottom < 0 || top > height) {
                continue;
            }

            final boolean expanded = isGroupExpanded(i);
            final Drawable toDraw = groupDivider;
            // Only a stateful drawable gets a state set; others are drawn the same way for every
            // group.
            if (toDraw.isStateful()) {
                final int state = (expanded ? 1 : 0) + (view.isPressed() ? 2 : 0);
                toDraw.setState(STATE_SETS[state]);
            }

            toDraw.setBounds(0, top, width, bottom);
            toDraw.draw(canvas);
        }
    }
}
