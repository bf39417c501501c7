package com.welvelia.android.theme.actionbar.internal.view.menu;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.welvelia.android.theme.actionbar.ActionBarDelegate;

import java.util.ArrayList;

/**
 * The options menu shown by the platform's action bar. The window builds the menu again on each
 * invalidation, and the action bar drops a menu prepared with no visible item (the support
 * FragmentActivity refuses to prepare it). So an item shown after a build invalidates the menu,
 * and the items shown that way are shown again after each later build.
 */
public final class ActionMenu {
    private final Activity activity;

    private Menu menu = null;

    /** Item of the last submenu added, opened by open() */
    private MenuItem subMenuItem = null;

    /** Ids of the items shown after a build */
    private final ArrayList<Integer> shownItemIds = new ArrayList<Integer>();

    private boolean building = false;

    public ActionMenu(final Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the platform menu through the listener.
     *
     * @return whether the menu is to be shown
     */
    public boolean build(final Menu platformMenu, final ActionBarDelegate.OnCreateMenuListener listener) {
        menu = platformMenu;
        // While building, visibility changes made by the listener are not recorded. Only items
        // shown after a build are remembered, and the build never invalidates itself.
        building = true;
        final boolean show = listener.setupOverflowMenu(this);
        building = false;
        // Remembered items are shown again after the listener has run, overriding any hidden state
        // it set.
        for (final Integer id : shownItemIds) {
            final MenuItem item = menu.findItem(id.intValue());
            if (item != null) {
                item.setVisible(true);
            }
        }
        return show;
    }

    public ActionSubMenu addSubMenu(final int groupId, final int itemId, final int order,
            final CharSequence title) {
        // menu is set by build and is null before the first build, so this needs a build first.
        final ActionSubMenu subMenu = new ActionSubMenu(menu.addSubMenu(groupId, itemId, order, title), this);
        // Only the last submenu added is kept, so open() opens that one.
        subMenuItem = subMenu.getSubMenu().getItem();
        return subMenu;
    }

    /**
     * @return the item, searched in the submenus too, or null
     */
    public ActionMenuItem findItem(final int id) {
        final MenuItem item = menu.findItem(id);
        // Items found here carry this menu, so their visibility changes are tracked.
        return item != null ? new ActionMenuItem(item, this) : null;
    }

    /**
     * Opens the submenu, as a tap on its item in the action bar does. A hidden item stays closed.
     */
    public void open() {
        if (subMenuItem != null && subMenuItem.isVisible()) {
            menu.performIdentifierAction(subMenuItem.getItemId(), 0);
        }
    }

    void onItemVisibilityChanged(final int itemId, final boolean visible) {
        if (building) {
            return;
        }
        final Integer id = Integer.valueOf(itemId);
        if (!visible) {
            // Hiding an item forgets it, so the next build leaves it as the listener set it.
            shownItemIds.remove(id);
        } else if (!shownItemIds.contains(id)) {
            shownItemIds.add(id);
            // Only a newly shown item triggers an invalidation, so showing the same item again
            // does not rebuild the menu.
            activity.invalidateOptionsMenu();
        }
    }
}
