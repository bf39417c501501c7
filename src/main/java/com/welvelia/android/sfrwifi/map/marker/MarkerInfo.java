package com.welvelia.android.sfrwifi.map.marker;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.welvelia.android.sfrwifi.util.MarkerKinds.HotspotType;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Holds position, hotspot type and title for one map marker.
 */
public final class MarkerInfo {
	private LatLng position;
	private HotspotType type;
	/**
	 * Cache of bitmaps per hotspot type.
	 */
	private static final HashMap<HotspotType, SoftReference<Bitmap>> bitmapCache;
	static {
		bitmapCache = new HashMap<HotspotType, SoftReference<Bitmap>>();
	}
	private String title;

	/**
	 * @param position
	 *            position with latitude and longitude
	 * @param type
	 *            hotspot type
	 * @param title
	 *            marker title
	 */
	public MarkerInfo(final LatLng position, final HotspotType type,
			final String title) {
		this.position = position;
		this.type = type;
		this.title = title;
	}

	public LatLng getPosition() {
		return this.position;
	}

	public HotspotType getType() {
		return this.type;
	}

}
