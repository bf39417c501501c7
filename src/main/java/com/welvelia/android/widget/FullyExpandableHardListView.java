package com.welvelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * <p>
 * A {@link HardListView} whose groups are {@link ExpandableView} children: the expanded state and the group view are
 * taken from each child.
 * </p>
 * 
 */
public class FullyExpandableHardListView extends HardListView {

    /**
     * Standard constructor.
     * 
     * @param context
     *            A Context this view is running in.
     * @param attrs
     *            Additional attributes assigned to the view in the layout declaration.
     */
    public FullyExpandableHardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each child is one group, so the group index is used directly as a child index. A child that
     * is not an ExpandableView counts as collapsed.
     */
    @Override
    protected final boolean isGroupExpanded(int childIndex) {
        final View child = getChildAt(childIndex);
        return !(child instanceof ExpandableView) ? false : ((ExpandableView) child).isExpanded();
    }

    /**
     * A null result makes HardListView skip the indicator for that group.
     */
    @Override
    protected final View getGroupView(int childIndex) {
        final View child = getChildAt(childIndex);
        return !(child instanceof ExpandableView) ? null : ((ExpandableView) child).getExpandedChild();
    }
}
