/*
 * Inflates the hotspot map screen and prepares its controls: a map-type spinner filled from the
 * carto_type array, a center button and a Google Play services button. The constructor picks the
 * spinner's first selection from a saved preference. It also shows either the map container or its
 * fallback, depending on whether SFRWiFiMain reports Google Play services ready. The caller
 * supplies listeners and tags afterwards through the setters.
 */
package com.welvelia.android.sfrwifi.hub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.sfrwifi.SFRWiFiMain;
import com.welvelia.android.theme.actionbar.internal.widget.IcsAdapterView;
import com.welvelia.android.theme.actionbar.internal.widget.IcsSpinner;
import com.welvelia.android.theme.widget.SFRButton;
import com.welvelia.android.identity.Prefs;

/**
 * Vue de la carte des hotspots, avec le choix du type de carte.
 * 
 */
public final class MapView implements ViewProvider {

	private View view;

	private final SFRButton googlePlayButton;

	private final IcsSpinner mapModeSpinner;

	private final ImageView centerButton;

	private Context context = null;

	private View sfrwifiMap;
	private View noSfrwifiMap;

	public MapView(final Context context) {

		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.view = inflater.inflate(R.layout.sfrwifi_map_with_fragment_layout, null);

		this.centerButton = (ImageView) this.view.findViewById(R.id.map_toolbar_center_btn);

		this.mapModeSpinner = ((IcsSpinner) this.view.findViewById(R.id.map_mode_spinner));

		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(context, R.array.carto_type, R.layout.theme_actionbar_spinner_item);
		spinnerAdapter.setDropDownViewResource(R.layout.theme_actionbar_spinner_dropdown_item);
		this.mapModeSpinner.setAdapter(spinnerAdapter);
		// The saved map type maps to a spinner position. The value 1, which is also the default
		// when nothing is stored, selects position 0, and any other value selects position 1; for
		// example, a stored 2 selects the second entry.
		if (Prefs.getInt(this.context, "sfrwifi.map_type", 1) == 1) {
			this.mapModeSpinner.setSelection(0);
		} else {
			this.mapModeSpinner.setSelection(1);
		}

		this.googlePlayButton = (SFRButton) this.view.findViewById(R.id.google_play_services_button);

		// Exactly one of the two containers is visible: the map when services are ready, the
		// fallback otherwise. The check runs only once, in the constructor, so a later change in
		// availability does not update the screen.
		if (SFRWiFiMain.isGooglePlayServicesReady()) {
			sfrwifiMap = this.view.findViewById(R.id.map_sfrwifi);
			sfrwifiMap.setVisibility(View.VISIBLE);
			noSfrwifiMap = this.view.findViewById(R.id.no_map_sfrwifi);
			noSfrwifiMap.setVisibility(View.GONE);
		} else {
			sfrwifiMap = this.view.findViewById(R.id.map_sfrwifi);
			sfrwifiMap.setVisibility(View.GONE);
			noSfrwifiMap = this.view.findViewById(R.id.no_map_sfrwifi);
			noSfrwifiMap.setVisibility(View.VISIBLE);
		}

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
	 * The tag is stored on the button itself, where a listener that receives the clicked view can
	 * read it back with getTag.
	 */
	public void setCenterButtonListener(View.OnClickListener onClickListener, Object tag) {
		this.centerButton.setOnClickListener(onClickListener);
		this.centerButton.setTag(tag);
	}

	public void setMapModeListener(final IcsAdapterView.OnItemSelectedListener mapModeListener) {
		this.mapModeSpinner.setOnItemSelectedListener(mapModeListener);
	}

	public void setGooglePlayButtonListener(View.OnClickListener onClickListener, Object tag) {
		this.googlePlayButton.setOnClickListener(onClickListener);
		this.googlePlayButton.setTag(tag);
	}

}
