package com.welvelia.android.sfrwifi.parser;

import com.google.android.gms.maps.model.LatLng;
import com.welvelia.android.util2.Constants;
import com.welvelia.android.sfrwifi.map.marker.MarkerInfo;
import com.welvelia.android.sfrwifi.status.SFRWiFiErrorCode;
import com.welvelia.android.sfrwifi.util.MarkerKinds.HotspotType;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the hotspot JSON response into a list of map markers.
 */
public class HotspotParser {

    private static final String tag = HotspotParser.class.getSimpleName();

    /**
     * Builds one marker from a JSON location; a missing icn or coord raises error code 101, while
     * missing dist or type does not.
     */
    private static MarkerInfo parseLocation(JSONObject location, String iconBaseUrl) throws SFRWiFiErrorCode {
        // Icon and type are mandatory to display a location on the map
        String icon = null;
        LatLng coord = null;
        HotspotType hotspotType = null;
        try {
            // A null base is passed through unchanged; parseHotspots always passes a non-null
            // base, empty when no icnUrl is given.
            if (iconBaseUrl == null) {
                icon = location.getString("icn");
            } else {
                icon = iconBaseUrl + location.getString("icn");
            }

            // Coordinates arrive as "longitude,latitude", in that order, e.g. "2.35,48.85" gives
            // latitude 48.85 and longitude 2.35.
            String coordStr = location.getString("coord");
            // Both default to -1.0, so a malformed or non-numeric coord string still yields a
            // marker at latitude -1, longitude -1.
            double longitude = -1.0;
            double latitude = -1.0;
            String[] coordTab = coordStr.split(",");
            if (coordTab.length == 2) {
                try {
                    longitude = Double.parseDouble(coordTab[0]);
                    latitude = Double.parseDouble(coordTab[1]);
                } catch (NumberFormatException e) {
                    // keep the default coordinates
                }
            }
            // LatLng takes latitude first, the reverse of the order in the coord string.
            coord = new LatLng(latitude, longitude);

            int hotspotTypeInt = -1;

            try {
                // The value is read and discarded; only a present but non-integer dist is
                // tolerated here.
                int dist = location.getInt("dist");
            } catch (JSONException e) {
                // distance is not mandatory
            }

            try {
                hotspotTypeInt = location.getInt("type");
            } catch (JSONException e) {
                // type of location is not mandatory for our purpose
            }

            // A missing type is passed as -1; if fromCode returns null, the location is skipped
            // by returning null.
            hotspotType = HotspotType.fromCode(hotspotTypeInt);

        } catch (JSONException e) {
            // throw mandatory field missing
            if (Constants.LOG_LEVEL > 0) {
                String logTag = tag;
            }
            // Any mandatory field failure, including a non-string icn, maps to error code 101.
            throw new SFRWiFiErrorCode(101);
        }

        // create the location only if the mandatory fields are set
        if (icon == null || hotspotType == null) {
            // Callers receive null here and parseHotspots leaves it out of the list.
            return null;
        }

        return new MarkerInfo(coord, hotspotType, icon);
    }

    /**
     * Parses the hotspot JSON response and returns a list of MarkerInfo
     * instances.
     * 
     * @throws SFRWiFiErrorCode
     *             if the response is missing, has an error status or is
     *             invalid
     */
    public static List<MarkerInfo> parseHotspots(JSONObject root) throws SFRWiFiErrorCode {
        // A null root throws with the default error code rather than 101.
        if (root == null) {
            // throw parsing error
            throw new SFRWiFiErrorCode();
        }

        List<MarkerInfo> out = new LinkedList<MarkerInfo>();

        // check status
        try {
            // The status must start with OK; "KO,n" throws with code n, and any other form throws
            // the byte-zero code.
            String status = root.getString("status");
            if (status == null) {
                throw new SFRWiFiErrorCode((byte) 0);
            } else if (status.startsWith("OK")) {
                // all is fine, continue
            } else if (status.startsWith("KO")) {
                // Only exactly two comma-separated parts are accepted, so "KO,12,3" counts as
                // invalid.
                String[] statusValues = status.split(",");
                if (statusValues.length == 2) {
                    try {
                        int errorCode = Integer.parseInt(statusValues[1]);
                        throw new SFRWiFiErrorCode(errorCode);
                    } catch (NumberFormatException e) {
                        // invalid error code
                        throw new SFRWiFiErrorCode((byte) 0);
                    }
                } else {
                    // invalid status
                    throw new SFRWiFiErrorCode((byte) 0);
                }
            } else {
                // invalid status
                throw new SFRWiFiErrorCode((byte) 0);
            }
        } catch (JSONException e) {
            // throw status missing
            if (Constants.LOG_LEVEL > 0) {
                String logTag = tag;
            }
            // A missing status field is reported as code 101, unlike a malformed one.
            throw new SFRWiFiErrorCode(101);
        }

        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }

        try {
            // getJSONArray throws rather than returning null, so a missing Point array ends in the
            // catch below with code 101.
            JSONArray locations = root.getJSONArray("Point");
            if (locations == null) {
                // no location found
                if (Constants.LOG_LEVEL >= 2) {
                    String logTag = tag;
                }
                throw new SFRWiFiErrorCode(101);
            } else {
                // build icon base url
                String iconBaseUrl = root.optString("icnUrl", "");
                if (iconBaseUrl != null && !iconBaseUrl.equals("")) {
                    // add / at the end of the base url
                    if (!iconBaseUrl.endsWith("/")) {
                        iconBaseUrl += "/";
                    }

                } else {
                    // no base url: icons are used as they are
                    iconBaseUrl = "";
                }

                int length = locations.length();
                for (int i = 0; i < length; i++) {
                    // A non-object entry gives null here and parseLocation then fails on it.
                    JSONObject location = locations.optJSONObject(i);
                    MarkerInfo markerInfo = parseLocation(location, iconBaseUrl);
                    // Order of the Point array is kept; entries rejected by parseLocation are left
                    // out.
                    if (markerInfo != null) {
                        out.add(markerInfo);
                    }
                }
            }
        } catch (JSONException e) {
            // throw invalid data
            if (Constants.LOG_LEVEL > 0) {
                String logTag = tag;
            }
            throw new SFRWiFiErrorCode(101);
        }

        return out;
    }

}
