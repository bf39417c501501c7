/*
 * Wraps a message button listener so a click first returns the screen to its progress layout, with
 * the current step spinning again, and then runs the wrapped listener.
 */
package com.welvelia.android.theme.status;

import android.view.View;

final class ButtonClickWrapper implements View.OnClickListener {

	final ProgressScreen screen;
	private final View.OnClickListener listener;

	ButtonClickWrapper(ProgressScreen screen, View.OnClickListener listener) {
		this.screen = screen;
		this.listener = listener;
	}

	public final void onClick(final View view) {
		final StepViewHolder holder  = screen.getCurrentStepHolder();
		// onClick runs on the UI thread, where runOnUiThread runs the action at once, so the views
		// are restored before the listener runs; a null listener only restores them.
		screen.activity.runOnUiThread(new Runnable() {
			public final void run() {
				if (holder != null) {
					holder.checkIcon.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.VISIBLE);
				}
				screen.titleText.setVisibility(View.VISIBLE);
				screen.headerView.setVisibility(View.VISIBLE);
				screen.contentContainer.setVisibility(View.GONE);
				screen.defaultMessageView.setVisibility(View.GONE);
			}
		});
		if (listener != null) {
			screen.activity.runOnUiThread(new Runnable() {
				public final void run() {
					listener.onClick(view);
				}
			});
		}
		return;
	}

}
