/*
 * Caches one step line's views; ProgressScreen stores it as that line's tag.
 */
package com.welvelia.android.theme.status;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds step line views.
 */
final class StepViewHolder {

	TextView titleView;
	TextView detailView;
	ImageView iconView;
	ImageView checkIcon;
	ProgressBar progressBar;
}
