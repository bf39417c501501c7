package com.welvelia.android.theme.activity;

import android.app.Activity;

import com.welvelia.android.theme.actionbar.ActionBarHelper;

/**
 * Implemented by the activities that host the theme's screen manager: they give it the activity
 * and the action bar helper that keeps the up indicator in step with the bezel.
 */
public interface ThemedActivity {
    /**
     * The activity the screen manager works in.
     */
    Activity getActivity();

    /**
     * Lets the screen manager keep the up indicator in step with the bezel.
     */
    ActionBarHelper getActionBarHelper();
}
