/*
 * Holds one application entry (name, id, version, type, icon, store and alternate URLs, display
 * order, scheme, description, icon URL) and converts it to and from a single comma-separated line.
 * toCsv writes ten fields in a fixed order. fromCsv reads either that ten-field layout or an older
 * seven-field one, and rebuilds the Drawable icon from the stored icon path through
 * DensityBitmapHelper. compareTo sorts entries by their order field, and getStoreUri turns the
 * store URL into a Uri, with a fixed market search URI as fallback.
 */
package com.welvelia.android.appinit.model;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.welvelia.android.drawable.DensityBitmapHelper;
import com.welvelia.android.util2.Constants;

public final class AppItem implements Comparable<Object> {

	protected String name = null;
	protected String appId = null;
	protected String version = null;
	protected String type = null;
	protected String storeUrl = null;
	protected String altUrl = null;
	/**
	 * Not written by toCsv, so an item read back through fromCsv always has a null iconUrl.
	 */
	protected String iconUrl = null;

	/**
	 * This path is what the CSV line stores; fromCsv rebuilds icon from it, and the Drawable
	 * itself is never written out.
	 */
	protected String iconName = null;
	protected Drawable icon = null;

	protected String scheme = null;
	protected String description = null;

	/**
	 * Sort key used by compareTo; fromCsv sets it to 0 when the order field is empty.
	 */
	protected int order = 0;

	public AppItem(final String name, final String appId, final String version, final String type, final Drawable icon, final String iconName, final String storeUrl, final String altUrl, final int order, final String scheme, final String description,
			final String iconUrl) {

		this.name = name;
		this.appId = appId;
		this.version = version;
		this.type = type;
		this.storeUrl = storeUrl;
		this.altUrl = altUrl;
		this.icon = icon;
		this.iconName = iconName;
		this.order = order;
		this.scheme = scheme;
		this.description = description;
		this.iconUrl = iconUrl;

		if (Constants.ZERO > 3) {
			toCsv();
		}
	}

	/**
	 *
	 * @param str
	 *            une application sous forme d'une chaine de caractere separe par une virgule
	 * @return l'application lue depuis la chaine
	 */
	public static AppItem fromCsv(Context ctx, String str) {
		// The input is split with a limit of 10, so at most ten fields come out and trailing empty
		// fields are kept; any commas after the ninth separator stay inside the last field.
		AppItem appItemStored = null;
		// Ten fields read as name, appId, version, type, iconName, storeUrl, altUrl, order,
		// scheme, description. Seven fields read as name, appId, iconName, storeUrl, order,
		// scheme, description, with version set to "0.0.0", type to "NA" and altUrl null. Any
		// other count reads only the first five fields in the seven-field positions, so fewer than
		// five fields throw ArrayIndexOutOfBoundsException.
		BitmapDrawable dbmpIcon = null;

		// La chaine str est eclatee en tableau par la virgule ","
		String tabString[] = str.split(",", 10);
		if (Constants.ZERO > 3) {
			String logMessage = "Taille du tableau : " + tabString.length;
		}

		/*
		 * Differentes situations : ancienne version si le tableau est de taille 7 nouvelle version si le tableau est de taille 10 version inconnue si autre cas
		 */

		// *! On recherche l'image !*
		if (tabString.length == 10) {
			// nouvelle version

			dbmpIcon = DensityBitmapHelper.createDrawableFromPath(ctx.getResources(), tabString[4]);

			// nouvel AppItem
			appItemStored = new AppItem(tabString[0].length() != 0 ? tabString[0] : null, tabString[1].length() != 0 ? tabString[1] : null, tabString[2].length() != 0 ? tabString[2] : null, tabString[3].length() != 0 ? tabString[3] : null,
					dbmpIcon, tabString[4].length() != 0 ? tabString[4] : null, tabString[5].length() != 0 ? tabString[5] : null, tabString[6].length() != 0 ? tabString[6] : null, tabString[7].length() != 0 ? Integer.parseInt(tabString[7]) : 0,
					tabString[8].length() != 0 ? tabString[8] : null, tabString[9].length() != 0 ? tabString[9] : null, null);

		} else if (tabString.length == 7) {
			// ancienne version
			dbmpIcon = DensityBitmapHelper.createDrawableFromPath(ctx.getResources(), tabString[2]);

			// nouvel AppItem
			appItemStored = new AppItem(tabString[0].length() != 0 ? tabString[0] : null, tabString[1].length() != 0 ? tabString[1] : null, "0.0.0", "NA", dbmpIcon, tabString[2].length() != 0 ? tabString[2] : null,
					tabString[3].length() != 0 ? tabString[3] : null, null, tabString[4].length() != 0 ? Integer.parseInt(tabString[4]) : 0, tabString[5].length() != 0 ? tabString[5] : null, tabString[6].length() != 0 ? tabString[6] : null,
					null);

		} else {
			// version inconnue
			dbmpIcon = DensityBitmapHelper.createDrawableFromPath(ctx.getResources(), tabString[2]);

			// nouvel AppItem
			appItemStored = new AppItem(tabString[0].length() != 0 ? tabString[0] : null, tabString[1].length() != 0 ? tabString[1] : null, "0.0.0", "NA", dbmpIcon, tabString[2].length() != 0 ? tabString[2] : null,
					tabString[3].length() != 0 ? tabString[3] : null, null, tabString[4].length() != 0 ? Integer.parseInt(tabString[4]) : 0, null, null, null);
		}

		// Empty fields become null and an empty order becomes 0, while a non-numeric order throws
		// NumberFormatException. Example: "Mail,com.x,1.2,T,m.png,,,3,,Read" gives storeUrl and
		// altUrl null, order 3, scheme null and description "Read".
		return appItemStored;
	}

	public final String getName() {
		return name;
	}

	public final void setIcon(final Drawable icon) {
		this.icon = icon;
	}

	public final String getAppId() {
		return appId;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	@Override
	public final int compareTo(final Object another) {
		int iRet;
		// The cast throws ClassCastException for an argument that is not an AppItem, and a null
		// argument returns -1. Example: orders 2 and 5 give -3, so the first item sorts earlier.
		AppItem otherAppItem = (AppItem) another;
		if (otherAppItem == null) {
			iRet = -1;
		} else {
			iRet = order - otherAppItem.order;
		}
		return iRet;
	}

	public final Uri getStoreUri() {
		Uri uri = null;
		if (storeUrl != null) {
			try {
				uri = Uri.parse(storeUrl);
			} catch (Exception e) {
				uri = null;
			}
		}

		// Reached when storeUrl is null or its parse failed; the result is null only if parsing
		// the fixed fallback URI also throws.
		if (uri == null) {
			try {
				uri = Uri.parse("market://search?q=pub:SFR");
			} catch (Exception e) {
				uri = null;
			}
		}
		return uri;
	}

	public final Drawable getIcon() {
		return icon;
	}

	public final String getScheme() {
		return scheme;
	}

	public final String getDescription() {
		return description;
	}

	/**
	 *
	 * @return une application sous forme d'une chaine de caractere separe par une virgule
	 */
	public final String toCsv() {
		// Writes ten fields joined by nine commas, with null fields as empty text and order as a
		// decimal number, matching the ten-field case of fromCsv. The line reads back correctly
		// only when no field before description contains a comma.
		StringBuilder csv = new StringBuilder();
		if (name != null) {
			csv.append(name);
		}
		csv.append(",");

		if (appId != null) {
			csv.append(appId);
		}
		csv.append(",");

		if (version != null) {
			csv.append(version);
		}
		csv.append(",");

		if (type != null) {
			csv.append(type);
		}
		csv.append(",");

		if (iconName != null) {
			csv.append(iconName);
		}
		csv.append(",");

		if (storeUrl != null) {
			csv.append(storeUrl);
		}
		csv.append(",");

		if (altUrl != null) {
			csv.append(altUrl);
		}
		csv.append(",");

		csv.append(order);
		csv.append(",");

		if (scheme != null) {
			csv.append(scheme);
		}
		csv.append(",");

		if (description != null) {
			csv.append(description);
		}
		return csv.toString();
	}

	@Override
	public final String toString() {
		return toCsv();
	}

}
