package com.welvelia.android.sfrwifi.hub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.theme.widget.SFRCheckBox;
import com.welvelia.android.util2.Constants;

/**
 * Vue pour l'affichage des préférences utilisateurs concernant l'aide.
 * 
 */
public final class HelpPrefsView implements ViewProvider {

	private View view;

	private SFRCheckBox autoLocateCheckBox;
	private LinearLayout autoLocateLink;

	private View.OnClickListener helpListener;

	public HelpPrefsView(final Context context) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.view = inflater.inflate(R.layout.sfrwifi_helpprefs_layout, null);
	}

	@Override
	public View getView() {
		return this.view;
	}

	/**
	 * Positionne l'accueil pour les messages d'aide.
	 * 
	 * @param helpListener
	 *            accueil
	 */
	public void setHelpListener(final View.OnClickListener helpListener) {
		this.helpListener = helpListener;
		// when helpListener is set, time to manage help button
		while (true) {
			View child = this.view.findViewById(R.id.layout_help_link);
			// Plus aucun lien d'aide restant : fin du parcours.
			if (child == null) {
				break;
			}
			// L'id est retiré pour que la recherche suivante trouve le lien suivant.
			child.setId(View.NO_ID);
			final Object tag = child.getTag();
			if (Constants.LOG_LEVEL >= 4) {
				final String message = "child with tag=" + tag;
			}
			if (tag instanceof String) {
				child.setOnClickListener(this.helpListener);
			}
		}

		// These fields are set only here, so setAutoLocateEnabled and isAutoLocateEnabled need
		// this method to have run first.
		autoLocateCheckBox = (SFRCheckBox) this.view.findViewById(R.id.layout_help_autolocate_checkbox);
		autoLocateLink = (LinearLayout) view.findViewById(R.id.layout_help_autolocate_link);
		// The layout may lack either of these views, so each one is checked for null.
		if (autoLocateLink != null) {
			autoLocateLink.setOnClickListener(helpListener);
		}
		if (autoLocateCheckBox != null) {
			autoLocateCheckBox.setOnClickListener(helpListener);
		}
	}

	/**
	 * Mise à jour de l'état d'activation du mode d'autolocalisation (native) de l'utilisateur.
	 * 
	 * @param enabled
	 *            true si l'autolocalisation est active, false sinon
	 */
	public void setAutoLocateEnabled(final boolean enabled) {
		if (Constants.LOG_LEVEL >= 4) {
			final String message = "setAutoLocateEnabled " + enabled;
		}
		autoLocateCheckBox.setChecked(enabled);
	}

	/**
	 * Indique si l'utilisateur a opt-in ou opt-out pour l'autolocalisation.
	 * 
	 * @return true si l'utilisateur veut activer l'autolocalisation, false sinon
	 */
	public boolean isAutoLocateEnabled() {
		return autoLocateCheckBox.isChecked();
	}
}
