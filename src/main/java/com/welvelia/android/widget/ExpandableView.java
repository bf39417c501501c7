/*
 * Vertical container whose children after the first are shown or hidden as one block: each child
 * added while two or more children are present is made VISIBLE or GONE from the expanded flag,
 * which starts false. Every addView overload runs the base insertion first and only then applies
 * that visibility, so the child count it tests already includes the new child.
 */
package com.welvelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Un composant servant à embarquer des éléments (via enfants) dans des éléments de liste tout en leur permettant de se
 * replier ou de se déplier au sein de la liste.
 * 
 */
public class ExpandableView extends LinearLayout {

    /**
     * Index of the child that getExpandedChild returns; at 0 that is the first child, or null from
     * getChildAt when there are no children.
     */
    protected int expandedIndex = 0;
    protected boolean expanded;

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        expanded = false;
    }

    private void updateChildVisibility(View child) {
        final int childCount = getChildCount();
        if (childCount > 1) {
            child.setVisibility(expanded ? VISIBLE : GONE);
        }
    }

    public final View getExpandedChild() {
        return getChildAt(expandedIndex);
    }

    public final boolean isExpanded() {
        return expanded;
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        updateChildVisibility(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        updateChildVisibility(child);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        updateChildVisibility(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateChildVisibility(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateChildVisibility(child);
    }
}
