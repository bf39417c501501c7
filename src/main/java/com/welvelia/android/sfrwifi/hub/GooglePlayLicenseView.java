package com.welvelia.android.sfrwifi.hub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.util2.Constants;

/**
 * Vue affichant la licence des services Google Play.
 * 
 */
public class GooglePlayLicenseView implements ViewProvider {

	/**
	 * The tag is an empty string when Constants.LOG_LEVEL is 0, and the simple class name otherwise.
	 */
	protected static final String TAG = Constants.LOG_LEVEL == 0 ? "" : GooglePlayLicenseView.class.getSimpleName();

	private View licenseView;

	public GooglePlayLicenseView(final Context context) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the caller attaches the view.
		this.licenseView = inflater.inflate(R.layout.google_play_services_license, null);
	}

	@Override
	public final View getView() {
		return this.licenseView;
	}

	/**
	 * A null description leaves the current text unchanged.
	 */
	public final void setDescription(final String description) {
		TextView textView = (TextView) this.licenseView.findViewById(R.id.google_play_services_license_description);
		if (description != null) {
			textView.setText(description);
		}
	}

}
