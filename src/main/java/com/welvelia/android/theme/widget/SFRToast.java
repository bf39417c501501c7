package com.welvelia.android.theme.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelia.android.theme.R;

/**
 * Toast system whose layout may be explicitely set at a runtime. Uses a composite layout.
 */
public final class SFRToast extends Toast {
	/**
	 * Empty string
	 */
	private static final String EMPTY = "";

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the context
	 */
	public SFRToast(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Gives the toast a view even when built directly, so setText can find the text field.
		this.setView(inflater.inflate(R.layout.sfrtheme_menu_toast_dialog, null));
	}

	/**
	 * Creates a SFR styled Toast.
	 * 
	 * @param context
	 *            the context
	 * @param textResId
	 *            the resource id of the string resource to use. can be formatted text
	 * @param duration
	 *            how long to display the message. either SFRToast.LENGTH_SHORT or SFRToast.LENGTH_LONG
	 * @return SFRToast
	 * @throws android.content.res.Resources.NotFoundException
	 *             if the resource can't be found.
	 */
	public static SFRToast createToast(Context context, int textResId, int duration)
			throws Resources.NotFoundException {

		return createToast(context, context.getResources().getText(textResId), duration);
	}

	/**
	 * Creates a SFR styled Toast.
	 * 
	 * @param context
	 *            the context
	 * @param text
	 *            the text to display. can be formatted text.
	 * @param duration
	 *            how long to display the message. either SFRToast.LENGTH_SHORT or SFRToast.LENGTH_LONG
	 * @return SFRToast
	 */
	public static SFRToast createToast(Context context, CharSequence text, int duration) {
		// The constructor's view is replaced by a fresh inflation holding the text.
		SFRToast toast = new SFRToast(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.sfrtheme_menu_toast_dialog, null);
		TextView zone = (TextView) layout.findViewById(R.id.sfrtheme_menu_toast_dialog_text);
		zone.setText(text);
		toast.setView(layout);
		toast.setDuration(duration);
		return toast;
	}

	/**
	 * Update the text in a SFR styled Toast.
	 * 
	 * @see Toast#setText(int)
	 * @param resId
	 *            the resource id of the string resource to use. can be formatted text
	 */
	@Override
	public void setText(int resId) {
		View view = this.getView();
		if (view == null) {
			// Fails when the view was removed or lacks the text field, instead of falling back to
			// Toast's own text.
			throw new RuntimeException(EMPTY);
		}
		TextView tv = (TextView) view.findViewById(R.id.sfrtheme_menu_toast_dialog_text);
		if (tv == null) {
			throw new RuntimeException(EMPTY);
		}
		tv.setText(resId);
	}

	/**
	 * Update the text in a SFR styled Toast.
	 * 
	 * @see Toast#setText(CharSequence)
	 * @param s
	 *            the text to display. can be formatted text.
	 */
	@Override
	public void setText(CharSequence s) {
		View view = this.getView();
		if (view == null) {
			throw new RuntimeException(EMPTY);
		}
		TextView tv = (TextView) view.findViewById(R.id.sfrtheme_menu_toast_dialog_text);
		if (tv == null) {
			throw new RuntimeException(EMPTY);
		}
		tv.setText(s);
	}

}
