package com.welvelia.android.theme.actionbar.internal.view.menu;

import android.view.MenuItem;

/**
 * An item of the action bar menu, kept by the platform menu item it wraps.
 */
public final class ActionMenuItem {
    private final MenuItem item;

    /** The menu that remembers the item's visibility; null for a selected item */
    private final ActionMenu menu;

    /**
     * This is for items the platform hands over, as on selection. setVisible on them changes only
     * the platform item.
     */
    public ActionMenuItem(final MenuItem item) {
        this(item, null);
    }

    ActionMenuItem(final MenuItem item, final ActionMenu menu) {
        this.item = item;
        this.menu = menu;
    }

    public int getItemId() {
        return item.getItemId();
    }

    public void setIcon(final int iconRes) {
        item.setIcon(iconRes);
    }

    /**
     * @param actionEnum one of the MenuItem.SHOW_AS_ACTION_* values, e.g. 2 to always show the
     *            item in the action bar
     */
    public void setShowAsAction(final int actionEnum) {
        item.setShowAsAction(actionEnum);
    }

    public void setVisible(final boolean visible) {
        item.setVisible(visible);
        // The menu is told after the platform item changes, so an item shown outside a build is
        // remembered and the menu rebuilt.
        if (menu != null) {
            menu.onItemVisibilityChanged(item.getItemId(), visible);
        }
    }
}
