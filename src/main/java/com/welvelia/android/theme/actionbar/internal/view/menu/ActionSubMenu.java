package com.welvelia.android.theme.actionbar.internal.view.menu;

import android.view.SubMenu;

/**
 * A submenu of the action bar menu; its item is the one the action bar shows for it.
 */
public final class ActionSubMenu {
    private final SubMenu subMenu;

    private final ActionMenu menu;

    ActionSubMenu(final SubMenu subMenu, final ActionMenu menu) {
        this.subMenu = subMenu;
        this.menu = menu;
    }

    public ActionMenuItem getItem() {
        // Each call makes a new wrapper tied to the same menu, so showing the item is remembered
        // like any other.
        return new ActionMenuItem(subMenu.getItem(), menu);
    }

    /**
     * The platform submenu, for the inflaters that fill it.
     */
    public SubMenu getSubMenu() {
        // Items added straight to this platform submenu are not wrapped, so their visibility
        // changes are not remembered.
        return subMenu;
    }
}
