/*
 * Switches a ProgressScreen from its progress layout to its message layout on the UI thread: it
 * fills the detail or default message, the summary and both buttons, and hides the title and
 * header. Each button listener is wrapped in ButtonClickWrapper, so a click switches the layout
 * back before the listener runs.
 */
package com.welvelia.android.theme.status;

import android.text.TextUtils;
import android.view.View;

import com.welvelia.android.theme.ThemeResources;

final class ShowMessageRunnable implements Runnable {

	final ProgressScreen screen;
	private final View.OnClickListener positiveListener;
	private final CharSequence summary;
	private final int positiveTextResId;
	private final View.OnClickListener negativeListener;
	private final int negativeTextResId;
	private final CharSequence detail;

	ShowMessageRunnable(
			ProgressScreen screen,
			CharSequence detail,
			CharSequence summary,
			int positiveTextResId, View.OnClickListener positiveClickListener,
			int negativeTextResId, View.OnClickListener negativeClickListener) {
		this.screen = screen;
		this.detail = detail;
		this.summary = summary;
		this.positiveTextResId = positiveTextResId;
		this.positiveListener = positiveClickListener;
		this.negativeTextResId = negativeTextResId;
		this.negativeListener = negativeClickListener;
		return;
	}

	public final void run() {
		// A detail that is null or only whitespace shows the default message view instead;
		// showMessage always passes null here.
		if (detail != null && TextUtils.getTrimmedLength(detail) != 0) {
			this.screen.messageText.setText(detail);
			this.screen.messageText.setVisibility(View.VISIBLE);
			this.screen.defaultMessageView.setVisibility(View.GONE);
		} else {
			this.screen.messageText.setVisibility(View.GONE);
			this.screen.defaultMessageView.setVisibility(View.VISIBLE);	
		}
		this.screen.titleText.setVisibility(View.GONE);
		this.screen.headerView.setVisibility(View.GONE);
		this.screen.contentContainer.setVisibility(View.VISIBLE);
		// A null summary falls back to the default summary string.
		if (summary != null) {
			this.screen.summaryText.setText(summary);
		} else {
			this.screen.summaryText.setText(ThemeResources.String.progress_default_summary);
		}
		this.screen.positiveButton.setText(positiveTextResId);
		// Listeners may be null; the wrapper then only restores the progress layout.
		this.screen.positiveButton.setOnClickListener(new ButtonClickWrapper(screen, positiveListener));
		this.screen.negativeButton.setText(negativeTextResId);
		this.screen.negativeButton.setOnClickListener(new ButtonClickWrapper(screen, negativeListener));
		return;
	}	
}
