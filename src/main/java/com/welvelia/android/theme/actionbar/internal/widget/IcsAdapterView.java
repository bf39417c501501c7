package com.welvelia.android.theme.actionbar.internal.widget;

import android.view.View;

/**
 * Listener types of the action bar's adapter views.
 */
public final class IcsAdapterView {
    /**
     * This class only holds listener types and is never instantiated.
     */
    private IcsAdapterView() {
    }

    /**
     * Told when an item of the adapter view is selected ({@link #onItemSelected}) and when the
     * selection disappears ({@link #onNothingSelected}).
     */
    public interface OnItemSelectedListener {
        /**
         * Unlike the platform listener, this one receives no parent view.
         */
        void onItemSelected(View view, int position, long id);

        void onNothingSelected();
    }
}
