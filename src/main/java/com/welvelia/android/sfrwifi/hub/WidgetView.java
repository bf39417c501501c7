/*
 * Inflates sfrwifi_widget_layout once in the constructor and returns that same view instance from
 * every getView call, with no further setup.
 */
package com.welvelia.android.sfrwifi.hub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.sfrwifi.R;

public final class WidgetView implements ViewProvider {

	private View view;

	public WidgetView(final Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.sfrwifi_widget_layout, null);
	}

	@Override
	public View getView() {
		return view;
	}

}
