package com.welvelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * <p>
 * {@link ExpandableListView} implementation that only allows one group to be expanded at any one time.
 * </p>
 * <p>
 * The {@link OnGroupExpandListener} is preprocessed to handle ensureing that only one group is expaned at a time.
 * </p>
 * 
 */
public class SFROneChildExpandableListView extends ExpandableListView {

    /**
     * Single group expansion listener.
     */
    private SingleExpandListener groupListener;

    /**
     * {@inheritDoc}
     */
    public SFROneChildExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Runs in every constructor so the single-expansion listener is always in place.
        installGroupListener();
    }

    /**
     * {@inheritDoc}
     */
    public SFROneChildExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        installGroupListener();
    }

    /**
     * Hook into the group expansion events so that we can ensure only one grouop is expanded at a time.
     */
    private void installGroupListener() {
        groupListener = new SingleExpandListener(this);

        // Must go through super: this class's override would only store a delegate instead of
        // installing the listener.
        super.setOnGroupExpandListener(groupListener);
    }

    /**
     * Set an {@link OnGroupExpandListener} that will be called after we've collapsed any other open groups.
     */
    @Override
    public void setOnGroupExpandListener(OnGroupExpandListener onGroupExpandListener) {
        // A caller's listener never replaces groupListener; it is called after other groups
        // collapse. Passing null removes it.
        groupListener.setDelegate(onGroupExpandListener);
    }
}
