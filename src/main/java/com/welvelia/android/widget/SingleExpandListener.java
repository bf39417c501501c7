/*
 * Group expansion listener that keeps one group open: on each expansion it collapses the
 * previously recorded group, records and selects the new one, then forwards the event to an
 * optional delegate.
 */
package com.welvelia.android.widget;

import android.widget.ExpandableListView;

final class SingleExpandListener implements ExpandableListView.OnGroupExpandListener {

    /**
     * The view assocoated with the listener.
     */
    final ExpandableListView listView;

    /**
     * The index of the expanded group.
     */
    int expandedGroup = -1;

    /**
     * Group state changes/events listener.
     */
    ExpandableListView.OnGroupExpandListener delegate = null;

    public SingleExpandListener(ExpandableListView view) {
        listView = view;
    }

    final void setDelegate(ExpandableListView.OnGroupExpandListener listener) {
        delegate = listener;
    }

    @Override
    public final void onGroupExpand(int groupPosition) {
        final ExpandableListView listView = this.listView;
        final int expanded = expandedGroup;
        // -1 means no group recorded; e.g. with group 2 open, expanding 5 collapses 2 and records
        // 5, while expanding 2 again collapses nothing.
        if (expanded >= 0 && (expanded != groupPosition)) {
            listView.collapseGroup(expanded);
        }

        expandedGroup = groupPosition;
        listView.setSelectedGroup(groupPosition);

        if (delegate != null) {
            delegate.onGroupExpand(groupPosition);
        }
    }

}
