/*
 * Reports whether the device counts as a tablet, read from the theme's isTablet boolean resource.
 */
package com.welvelia.android.theme.util;

import android.content.Context;

import com.welvelia.android.theme.ThemeResources;

/**
 * Outils de mise en page
 *
 */
public final class LayoutUtils {

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(ThemeResources.Bool.isTablet);
    }
}
