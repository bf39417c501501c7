/*
 * Builds a feedback form with a rating slider, a comment field and cancel and submit buttons, and
 * reports the user's choice to a Listener. The constructor inflates the layout, wires all view
 * listeners and sets the slider to its start value. Both buttons do nothing until setListener
 * supplies a listener. Releasing the slider snaps it to a multiple of ten and shows the value in a
 * toast, and submit divides the progress by ten to get the rating. releaseListeners detaches the
 * wiring when the owner discards the form.
 */
package com.welvelia.android.theme.nps;

import android.content.Context;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.theme.ThemeResources;
import com.welvelia.android.theme.widget.SFRToast;

public final class NpsFormView implements SeekBar.OnSeekBarChangeListener,
		ViewProvider {

	/**
	 * Callbacks for the two buttons; onSubmit gets the slider progress divided by ten and the
	 * comment text, which may be empty.
	 */
	public interface Listener {
		void onCancel();

		void onSubmit(int rating, String comment);
	}

	protected static final String EMPTY_TEXT = "";

	/**
	 * Package visible because ScrollToViewRunnable reads it and casts it to Activity, so scrolling
	 * needs an Activity context.
	 */
	Context context = null;
	private Listener listener = null;

	private Button cancelButton;
	private Button submitButton;
	ScrollView scrollView;
	private EditText commentInput;
	private SFRToast ratingToast;
	protected SeekBar ratingBar;
	private View rootView;

	public NpsFormView(Context context) {
		this.context = context;
		LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inf.inflate(ThemeResources.Layout.nps_form, null);

		scrollView = (ScrollView) rootView
				.findViewById(ThemeResources.Id.nps_scroll);
		commentInput = (EditText) rootView
				.findViewById(ThemeResources.Id.nps_comment);

		TextView txt = (TextView) rootView.findViewById(ThemeResources.Id.nps_label);
		// The label strings are rendered as HTML, so markup in the resources shows as styling.
		txt.setText(Html.fromHtml(String.format(this.context
				.getString(ThemeResources.String.nps_label))));
		txt = (TextView) rootView.findViewById(ThemeResources.Id.nps_sub_label);
		txt.setText(Html.fromHtml(String.format(this.context
				.getString(ThemeResources.String.nps_sub_label))));

		cancelButton = (Button) rootView.findViewById(ThemeResources.Id.nps_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});

		submitButton = (Button) rootView
				.findViewById(ThemeResources.Id.nps_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				if (listener != null) {
					// Integer division: progress 73 would give 7, but onStopTrackingTouch normally
					// snaps progress to a multiple of ten first, so 50 gives 5.
					int rating = ratingBar.getProgress() / 10;
					String comment = commentInput.getText().toString();
					listener.onSubmit(rating, comment);
				}
			}
		});

		commentInput.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(v, 0);
				// The scroll runs 500 ms later from the scroll view's queue; the empty offsets
				// array makes ScrollToViewRunnable use its mid-screen limit.
				ScrollToViewRunnable runnable = new ScrollToViewRunnable(NpsFormView.this, v,
						new int[] {});
				scrollView.postDelayed(runnable, 500);
			}
		});
		commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public final void onFocusChange(View view, boolean hasFocus) {
				// Losing focus hides the keyboard for the whole form window; gaining focus
				// schedules the same delayed scroll as a click.
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(rootView.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} else {
					ScrollToViewRunnable runnable = new ScrollToViewRunnable(NpsFormView.this, view,
							new int[] {});
					scrollView.postDelayed(runnable, 500);
				}
			}
		});
		commentInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public final boolean onEditorAction(TextView v,
							int actionId, KeyEvent event) {
						// Hide the keyboard on key up or when no key event is given.
						if (event == null
								|| KeyEvent.ACTION_UP == event.getAction()) {
							InputMethodManager imm = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									rootView.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
						// Returning true consumes the editor action, so the default handling does
						// not run.
						return true;
					}
				});
		ratingToast = SFRToast.createToast(this.context, EMPTY_TEXT, Toast.LENGTH_SHORT);
		ratingBar = (SeekBar) rootView.findViewById(ThemeResources.Id.nps_rating);
		ratingBar.setOnSeekBarChangeListener(this);
		// Set after the change listener is attached, but onProgressChanged ignores it, so no toast
		// appears; start value 50 submits as rating 5.
		ratingBar.setProgress(50);
		ratingBar.setOnTouchListener(new View.OnTouchListener() {
			public final boolean onTouch(View view, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(rootView.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Returning false leaves the touch to the SeekBar, so dragging still works after
				// the keyboard is hidden.
				return false;
			}
		});
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.welvelia.android.navigation.ViewProvider#getView()
	 */
	public final View getView() {
		return rootView;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar,
	 *      int, boolean)
	 */
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// NOOP
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
	 */
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// NOOP
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
	 */
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Rounds to the nearest tenth: progress 47 gives 4.7, rint gives 5, and progress is reset
		// to 50; an exact half such as 45 rounds to the even value 4, giving 40.
		int progression = (int) Math.rint(seekBar.getProgress() / 10.0F);
		ratingToast.setText("" + progression);
		ratingToast.show();
		seekBar.setProgress(progression * 10);
		return;
	}

	/**
	 * Replaces any earlier listener; null makes both buttons do nothing.
	 */
	public final void setListener(Listener listener) {
		this.listener = listener;
		return;
	}

	/**
	 * Removes each listener the constructor attached so the views stop calling into this form; the
	 * Listener field itself stays set.
	 */
	public final void releaseListeners() {
		submitButton.setOnClickListener(null);
		cancelButton.setOnClickListener(null);
		commentInput.setOnTouchListener(null);
		commentInput.setOnFocusChangeListener(null);
		commentInput.setOnClickListener(null);
		commentInput.setOnEditorActionListener(null);
		ratingBar.setOnSeekBarChangeListener(null);
		ratingBar.setOnClickListener(null);
		ratingBar.setOnTouchListener(null);
	}

}
