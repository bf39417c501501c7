package com.welvelia.android.theme.actionbar.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Drop-down spinner of the action bar widgets, run by the platform Spinner.
 */
public class IcsSpinner extends Spinner {
    public IcsSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the listener told of the selection.
     */
    public void setOnItemSelectedListener(final IcsAdapterView.OnItemSelectedListener listener) {
        // This overloads the platform setter by adapting the listener. Calling either setter
        // replaces the listener set by the other.
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
                    final long id) {
                // The parent is dropped. The view, position and id are passed on unchanged.
                listener.onItemSelected(view, position, id);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // The listener is captured as given, so a null listener throws
                // NullPointerException only when an event arrives.
                listener.onNothingSelected();
            }
        });
    }
}
