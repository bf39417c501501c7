package com.welvelia.android.theme.actionbar.menu;

import android.content.Context;
import android.view.MenuInflater;

import com.welvelia.android.theme.R;
import com.welvelia.android.theme.actionbar.internal.view.menu.ActionSubMenu;

/**
 * Fills the overflow submenu with the about, help and preferences items.
 */
public final class OverflowMenuInflater extends MenuInflater {
    /**
     * The context is handed to MenuInflater, which uses it to resolve the menu resource.
     */
    public OverflowMenuInflater(final Context context) {
        super(context);
    }

    /**
     * Inflates into the submenu held by the given action submenu, not into the action submenu
     * itself.
     */
    public void inflate(final ActionSubMenu menu) {
        inflate(R.menu.theme_overflow_menu, menu.getSubMenu());
    }
}
