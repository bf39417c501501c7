/*
 * Wraps the inflated google_play_services_not_available layout and exposes its intro text and
 * confirm link, so a caller can set their text, visibility and click handling on the view that
 * getView returns.
 */
package com.welvelia.android.sfrwifi.hub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.sfrwifi.R;

/**
 * Vue erreur issu de l'absence de Google Play.
 * 
 */
public final class GooglePlayUnavailableView implements ViewProvider {

	private final TextView introText;
	private final TextView confirmLink;
	protected final View view;

	public GooglePlayUnavailableView(final Context aContext) {

		final LayoutInflater inflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.view = inflater.inflate(R.layout.google_play_services_not_available, null);
		this.introText = (TextView) this.view.findViewById(R.id.intro);
		this.confirmLink = (TextView) this.view.findViewById(R.id.confirm_link);
	}

	/**
	 * Return the view.
	 * 
	 * @see com.welvelia.android.navigation.ViewProvider#getView()
	 */
	@Override
	public View getView() {
		return this.view;
	}

	/**
	 * A resId of 0 means no text: the intro is hidden with GONE so it takes no space, while any
	 * other id sets the text and makes it visible again.
	 */
	public void setIntroText(final int resId) {
		if (resId != 0) {
			this.introText.setText(resId);
			this.introText.setVisibility(View.VISIBLE);
		} else {
			this.introText.setVisibility(View.GONE);
		}
	}

	public void setConfirmListener(final View.OnClickListener listener) {
		this.confirmLink.setOnClickListener(listener);
	}

	/**
	 * Same rule as setIntroText: 0 hides the link, and any other id sets its text and shows it.
	 */
	public void setConfirmText(final int resId) {
		if (resId != 0) {
			this.confirmLink.setText(resId);
			this.confirmLink.setVisibility(View.VISIBLE);
		} else {
			this.confirmLink.setVisibility(View.GONE);
		}
	}

}
