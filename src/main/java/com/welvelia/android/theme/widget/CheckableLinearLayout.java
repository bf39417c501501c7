/*
 * Adds a checked flag to a linear layout, copies it to Checkable direct children and shows it as
 * the state_checked drawable state. setChecked stores the flag, pushes it to each Checkable child,
 * then refreshes drawable state, which runs onCreateDrawableState to add state_checked while
 * checked.
 */
package com.welvelia.android.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A Checkable {@link LinearLayout}, to check / uncheck it's children.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

    private static final int[] CHECKED_STATE = {
        android.R.attr.state_checked
    };

    private boolean checked = false;

    public CheckableLinearLayout( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public CheckableLinearLayout( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    protected int[] onCreateDrawableState( int extraSpace ) {
        // Asks for one extra slot so mergeDrawableStates has room for state_checked when the
        // layout is checked.
        final int[] drawableState = super.onCreateDrawableState( extraSpace + 1 );
        if ( this.checked ) {
            mergeDrawableStates( drawableState, CHECKED_STATE );
        }
        return drawableState;
    }

    @Override
    public void setChecked( boolean checked ) {
        // Setting the current value does nothing: children are not touched and drawable state is
        // not refreshed.
        if ( this.checked != checked ) {
            this.checked = checked;

            // recursively update children
            final int childCount = getChildCount();
            View child;
            for ( int i = 0; i < childCount; i++ ) {
                child = getChildAt( i );
                // Only direct children are visited; a child that is itself a checkable layout
                // passes the value further down through its own setChecked.
                if ( child instanceof Checkable ) {
                    ( (Checkable) child ).setChecked( checked );
                }
            }
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked( !this.checked );
    }
}
