package com.welvelia.android.theme.host;

import com.welvelia.android.theme.actionbar.ActionBarDelegate;

/**
 * Implemented by the activities that hold an action bar delegate.
 */
public interface ActionBarProvider {
    /**
     * The delegate the implementing activity holds for its action bar.
     */
    ActionBarDelegate getActionBarDelegate();
}
