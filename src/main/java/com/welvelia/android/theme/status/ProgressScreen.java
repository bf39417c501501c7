/*
 * Shows a progress screen: a header with title and subtitle, an overall progress bar, one line per
 * step from getSteps, and a message area with two buttons. setProgress maps a module to a step
 * index and redraws the affected lines on the UI thread, with currentStep as the shared marker of
 * the active line. showMessage swaps the header for the message area and marks the current step
 * with an error icon; its buttons switch back to the progress layout when clicked. stop and
 * release end the screen, and release also drops the step lines.
 */
package com.welvelia.android.theme.status;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvelia.android.appmanager.module.Module.ModuleId;
import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.theme.ThemeResources;
import com.welvelia.android.widget.HardListView;

public abstract class ProgressScreen implements ViewProvider {

	private static final String EMPTY_TEXT = "";

	/**
	 * Basic contructor.
	 * 
	 * @param activity
	 */
	public ProgressScreen(Activity activity) {
		this.activity = activity;
		LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inf.inflate(ThemeResources.Layout.progress_screen, null);
		headerView = rootView.findViewById(ThemeResources.Id.progress_header);
		titleText = (TextView) rootView.findViewById(ThemeResources.Id.progress_title);
		Resources r = this.activity.getResources();
		// The title is a format string filled with the app name.
		titleText.setText(r.getString(ThemeResources.String.progress_title, r.getString(R.string.app_name)));
		subtitleText = (TextView) rootView.findViewById(ThemeResources.Id.progress_subtitle);
		progressBar = (ProgressBar) rootView.findViewById(ThemeResources.Id.progress_bar);
		// Overall progress runs from 0 to 100; setProgress passes its value through unchanged.
		progressBar.setMax(100);
		stepList = (HardListView) rootView.findViewById(ThemeResources.Id.progress_steps);
		contentContainer = (ViewGroup) rootView.findViewById(ThemeResources.Id.progress_content);
		messageText = (TextView) rootView.findViewById(ThemeResources.Id.progress_message);
		defaultMessageView = rootView.findViewById(ThemeResources.Id.progress_default_message);
		summaryText = (TextView) rootView.findViewById(ThemeResources.Id.progress_summary);
		positiveButton = (TextView) rootView.findViewById(ThemeResources.Id.progress_positive);
		negativeButton = (TextView) rootView.findViewById(ThemeResources.Id.progress_negative);
		// getSteps is called here, before any subclass constructor body runs; the step fields of
		// this class are already set, since field initialisers run before this constructor body.
		buildStepViews();
	}

	/**
	 * Inflates one line per step.
	 */
	private void buildStepViews() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Clearing first keeps exactly one line per step, in getSteps order, so child index equals
		// step index.
		stepList.removeAllViews();
		ProgressStep steps[] = getSteps();
		if (steps != null) {
			for (int i = 0; i < steps.length; i++) {
				final View stepView = inflater.inflate(ThemeResources.Layout.progress_step, null);
		        StepViewHolder stepViewHolder = new StepViewHolder();
		        stepViewHolder.titleView = (TextView) stepView.findViewById(ThemeResources.Id.step_title);
		        stepViewHolder.detailView = (TextView) stepView.findViewById(ThemeResources.Id.step_detail);
		        stepViewHolder.iconView = (ImageView) stepView.findViewById(ThemeResources.Id.step_icon);
		        stepViewHolder.checkIcon = (ImageView) stepView.findViewById(ThemeResources.Id.step_check);
		        stepViewHolder.progressBar = (ProgressBar) stepView.findViewById(ThemeResources.Id.step_progress);
		        stepView.setTag(stepViewHolder);
		        stepList.addView(stepView);
		        // Each line is drawn with currentStep as it stands now, 0 for a new screen, so
		        // step 0 starts with its spinner and the rest as pending.
		        updateStep(i, stepViewHolder, steps[i]);
			}
		}
	}

	/**
	 * @param i
	 * @param stepViewHolder
	 * @param step
	 */
	private void updateStep(int i, StepViewHolder stepViewHolder, final ProgressStep step) {
		// With no holder given, it is read from the tag that buildStepViews set on child i.
		if (stepViewHolder == null) {
			View stepView = stepList.getChildAt(i);
			stepViewHolder = (StepViewHolder)stepView.getTag();
		}
		if (stepViewHolder != null) {
			// Steps up to and including currentStep get their done icon and active style; the
			// current one spins and earlier ones show a check. With currentStep 2, steps 0 and 1
			// show checks, step 2 spins and step 3 onward stay pending.
			if (currentStep >= i) {
				stepViewHolder.iconView.setImageResource(step.doneIcon);
				stepViewHolder.titleView.setTextAppearance(activity, ThemeResources.Style.step_title_active);
				if (currentStep == i) {
					stepViewHolder.checkIcon.setVisibility(View.GONE);
					stepViewHolder.progressBar.setVisibility(View.VISIBLE);
				} else {
					stepViewHolder.checkIcon.setImageResource(ThemeResources.Drawable.step_check);
					stepViewHolder.checkIcon.setVisibility(View.VISIBLE);
					stepViewHolder.progressBar.setVisibility(View.GONE);
				}
			} else {
				stepViewHolder.checkIcon.setVisibility(View.GONE);
				stepViewHolder.progressBar.setVisibility(View.GONE);
				stepViewHolder.iconView.setImageResource(step.pendingIcon);
				stepViewHolder.titleView.setTextAppearance(activity, ThemeResources.Style.step_title_inactive);
			}
			stepViewHolder.titleView.setText(step.labelResId);
			// A detail id of 0 means the step has no detail line.
			if (step.detailResId != 0) {
				stepViewHolder.detailView.setText(step.detailResId);
				stepViewHolder.detailView.setVisibility(View.VISIBLE);
			} else {
				stepViewHolder.detailView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns null when currentStep has no line, as after the final check moves it past the last
	 * step.
	 */
	final StepViewHolder getCurrentStepHolder() {
		View stepView = stepList.getChildAt(currentStep);
		if (stepView != null) {
			return (StepViewHolder)stepView.getTag();
		}
		return null;
	}

	/**
	 * 
	 * @return the steps shown on the screen
	 */
	public abstract ProgressStep[] getSteps();

	//
	// Members
	//
	protected View rootView;
	final View headerView;
	TextView titleText;
	private TextView subtitleText;
	private ProgressBar progressBar;
	private HardListView stepList;
	ViewGroup contentContainer;
	final TextView messageText;
	final View defaultMessageView;
	TextView summaryText;
	TextView positiveButton;
	TextView negativeButton;

	protected Activity activity;
	/**
	 * Index of the active step; it can equal the step count once the final check is reported, and
	 * setProgress writes it on the UI thread.
	 */
	public int currentStep = 0;


	//
	// ViewProvider
	//
	/**
	 * {@inheritDoc}
	 * 
	 * @see com.welvelia.android.navigation.ViewProvider#getView()
	 */
	public final View getView() {
		return rootView;
	}

	//
	// Public methods
	//
	/**
	 * 
	 * @param step
	 * @param progress
	 * @param progressText
	 */
	public final void setProgress(ModuleId step, final int progress, final String progressText) {
		int stepIndex = -1;
		ProgressStep[] steps = getSteps();
		// The final check maps to one past the last step: with five steps it becomes 5, so no line
		// spins and step 4 is redrawn with its check.
		if (step == ModuleId.APP_MANAGER_FINAL_CHECK_MODULE) {
			stepIndex = steps.length;
		} else {
			for (int i = 0; i < steps.length; i++) {
				if (steps[i].module  == step) {
					stepIndex = i;
					break;
				}
			}
		}
		// A module not among the steps leaves stepIndex at -1, and the call changes nothing, not
		// even the progress bar or subtitle.
		if (stepIndex >= 0) {
			//update UI
			final int targetStep = stepIndex;
			activity.runOnUiThread(new Runnable() {
				public final void run() {
					// Only the new current line and the one before it are redrawn; the bar and
					// subtitle update even when the step is unchanged.
					if (currentStep != targetStep) {
						currentStep = targetStep;
						//update current step
						if (currentStep < steps.length) {
							updateStep(currentStep, null, steps[currentStep]);
						}
						//update previous step
						if (currentStep > 0 && currentStep <= steps.length) {
							updateStep(currentStep - 1, null, steps[currentStep - 1]);
						}
					}
					progressBar.setProgress(progress);
					subtitleText.setText(progressText);
				}
			});
		}
	}


	/**
	 * 
	 * @param message
	 * @param positiveTextResId
	 * @param positiveClickListener
	 * @param negativeTextResId
	 * @param negativeClickListener
	 */
	public final void showMessage(
			final CharSequence message,
			int positiveTextResId, View.OnClickListener positiveClickListener,
			int negativeTextResId, View.OnClickListener negativeClickListener) {
		// The message becomes the summary text; the detail is null, so the default message view is
		// shown.
		showStatusIcon(ThemeResources.Drawable.step_error);
		activity.runOnUiThread(new ShowMessageRunnable(
				this,
				null,
				message,
				positiveTextResId,
				positiveClickListener,
				negativeTextResId,
				negativeClickListener));
		return;
	}

	/**
	 * @param imageResId
	 */
	private void showStatusIcon(final int imageResId) {
		// The holder is looked up on the calling thread, before the icon change is posted.
		final StepViewHolder holder = getCurrentStepHolder();
		if (holder != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					holder.checkIcon.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.GONE);
					holder.checkIcon.setImageResource(imageResId);
				}
			});
		}
		return;
	}


	public final void showSuccess() {
		showStatusIcon(ThemeResources.Drawable.step_success);
		return;
	}


	public final void hideButtons() {
		// Only the click listeners are cleared; the buttons stay visible with their text.
		positiveButton.setOnClickListener(null);
		negativeButton.setOnClickListener(null);
		return;
	}

	/**
	 * Stops the screen when another view replaces it: the current step's spinner is hidden and the
	 * buttons no longer answer.
	 */
	public final void stop() {
		final StepViewHolder holder = getCurrentStepHolder();
		if (holder != null) {
			holder.progressBar.setVisibility(View.GONE);
		}
		hideButtons();
		return;
	}

	/**
	 * Releases the step views; the screen is not shown again afterwards.
	 */
	public final void release() {
		stop();
		// Afterwards the list has no step lines and getCurrentStepHolder returns null.
		stepList.removeAllViews();
		return;
	}

	//
	// Inner classes
	//
	public final class ProgressStep {
		/**
		 * Describes one step line: the module that reports it, done and pending icons, a label and
		 * an optional detail string, where 0 means none.
		 */
		public ModuleId module;
		public int doneIcon;
		public int pendingIcon;
		public int labelResId;
		public int detailResId;
		/**
		 * @param module
		 * @param doneIcon
		 * @param pendingIcon
		 * @param labelResId
		 */
		public ProgressStep (ModuleId module, int doneIcon, int pendingIcon, int labelResId) {
			this(module, doneIcon, pendingIcon, labelResId, 0);
		}
		/**
		 * @param module
		 * @param doneIcon
		 * @param pendingIcon
		 * @param labelResId
		 * @param detailResId
		 */
		public ProgressStep (ModuleId module, int doneIcon, int pendingIcon, int labelResId, int detailResId) {
			this.module = module;
			this.doneIcon = doneIcon;
			this.pendingIcon = pendingIcon;
			this.labelResId = labelResId;
			this.detailResId = detailResId;
		}

	}

	//
	// Fields
	//
	protected ProgressStep networkStep = new ProgressStep(
			ModuleId.APP_MANAGER_NETWORK_MODULE,
			ThemeResources.Drawable.step_network_done,
			ThemeResources.Drawable.step_network_pending,
			ThemeResources.String.step_network);
	/**
	 * Predefined steps that subclasses can return from getSteps; only alertStep has a detail
	 * string.
	 */
	protected ProgressStep compatibilityStep = new ProgressStep(
			ModuleId.APP_MANAGER_COMPATIBILITY_AND_VERSION_MODULE,
			ThemeResources.Drawable.step_compatibility_done,
			ThemeResources.Drawable.step_compatibility_pending,
			ThemeResources.String.step_compatibility);
	protected ProgressStep timeStep = new ProgressStep(
			ModuleId.APP_MANAGER_TIME_AND_SETTINGS_MODULE,
			ThemeResources.Drawable.step_time_settings_done,
			ThemeResources.Drawable.step_time_settings_pending,
			ThemeResources.String.step_time_settings);
	protected ProgressStep wifiStep = new ProgressStep(
			ModuleId.APP_MANAGER_WIFI_MODULE,
			ThemeResources.Drawable.step_wifi_done,
			ThemeResources.Drawable.step_wifi_pending,
			ThemeResources.String.step_wifi);
	protected ProgressStep alertStep = new ProgressStep(
			ModuleId.APP_MANAGER_ALERT_MODULE,
			ThemeResources.Drawable.step_alert_done,
			ThemeResources.Drawable.step_alert_pending,
			ThemeResources.String.step_alert,
			ThemeResources.String.step_alert_detail);



}
