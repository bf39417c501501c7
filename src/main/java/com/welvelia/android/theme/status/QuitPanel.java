/*
 * Inflates a panel with a title, a message and a quit button, and lets callers set the message
 * text and show the button with their own click handler. showQuitButton sets the button's text,
 * listener and visibility, and picks its background from the title's current visibility.
 */
package com.welvelia.android.theme.status;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.theme.ThemeResources;

public final class QuitPanel implements ViewProvider {

	private boolean visible = false;

	private static final String EMPTY_TEXT = "";

	private DialogListener dialogListener = null;


	private View rootView;
	private TextView quitButton;
	private TextView messageText;
	private TextView titleText;

	public QuitPanel(Context context) {
		LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inf.inflate(ThemeResources.Layout.quit_panel, null);
		messageText = (TextView) rootView
				.findViewById(ThemeResources.Id.quit_message);
		titleText = (TextView) rootView
				.findViewById(ThemeResources.Id.quit_title);
		quitButton = (TextView) rootView
				.findViewById(ThemeResources.Id.quit_button);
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
	 * Shows the quit button with the given click listener.
	 */
	public final void showQuitButton(final View.OnClickListener listener) {
		quitButton.setText(R.string.init_btn_quit);
		quitButton.setOnClickListener(listener);
		quitButton.setVisibility(View.VISIBLE);
		// The background follows the title's visibility at this moment; showing or hiding the
		// title later leaves it unchanged.
		if (titleText.getVisibility() == View.VISIBLE) {
			quitButton.setBackgroundResource(ThemeResources.Drawable.quit_button_background_with_title);
		} else {
			quitButton.setBackgroundResource(ThemeResources.Drawable.quit_button_background);
		}
	}

	public final void setMessage(String string) {
		messageText.setText(string);
		
		return;
	}

	/**
	 * Same as the String overload, but takes a string resource id.
	 */
	public final void setMessage(int resId) {
		messageText.setText(resId);
		
		return;
	}

	public final void reset() {
		// Clears the flag only; no view is changed.
		visible = false;
	}

	public static abstract class DialogListener {
	}

}
