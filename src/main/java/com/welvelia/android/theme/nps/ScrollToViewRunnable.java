/*
 * Scrolls the form's scroll view so a given view sits no lower than a computed limit on screen; a
 * NullPointerException while measuring ends the run without scrolling.
 */
package com.welvelia.android.theme.nps;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

final class ScrollToViewRunnable implements Runnable {

	final NpsFormView form;
	private final int[] offsets;
	private final View view;

	ScrollToViewRunnable(NpsFormView form, View view, int[] offsets) {
		this.form = form;
		this.view = view;
		this.offsets = offsets;
		return;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		try {
			if (view != null) {
				final int[] loc = new int[2];
				this.view.getLocationOnScreen(loc);
				final View rootView = ((Activity) form.context)
						.getWindow().findViewById(android.R.id.content);
				int top = rootView.getTop();
				WindowManager wm = (WindowManager) ((Activity) form.context).getSystemService(Context.WINDOW_SERVICE);
				int height = wm.getDefaultDisplay().getHeight();
				// Scroll limit: below the given offset, or near the middle of the screen.
				int scroll;
				if (offsets != null && offsets.length > 0) {
					scroll = (offsets[0] + top + 35 + 10);
				} else {
					// With a 1920-pixel display and a content top of 0, the limit is 1920/2 - 93 =
					// 867; a view at y 1200 is scrolled up by 333.
					scroll = (height - top) / 2 - 93;
				}
				if (loc[1] > scroll) {
					final int target = loc[1] - scroll;
					form.scrollView.scrollBy(0, target);
				}
			}
		} catch (NullPointerException e) {	}
	}
}
