package com.welvelia.android.tracking.session.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.welvelia.android.compat.storage.PreferencesCommitter;
import com.welvelia.android.alert.prefs.SeaPreferences;
import com.welvelia.android.util.network.ApnUtils;
import com.welvelia.android.util.network.NetworkUtils;
import com.welvelia.android.util2.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Persists sessions and elements as '#'-joined strings in two private preference files, with empty
 * fields written as "_" so StringTokenizer never drops them.
 */
public final class SessionHelper {

	// Constants
	/**
	 * Display log.
	 */
	private static final String tag = (Constants.DEBUG_SEA != 0 ? "InitAppV2SessionHelper" : "");

	/**
	 * Only the timestamp, network fields, trigger and alert settings are taken from their sources;
	 * cellId, location, download and upload stay null.
	 */
	public static Session createSession(final Context context, String timeStamp, final String launchTrigger, final String config) {
		final Session session = new Session();

		// Params
		session.timestamp = timeStamp;

		// Network type
		switch (NetworkUtils.getConnectionType(context)) {
		case 16:
			session.networkType = "wifi";
			session.wifiName = NetworkUtils.getWifiSsid(context);
			break;
		case 1:
			session.networkType = "gprs";
			break;
		case 2:
			session.networkType = "edge";
			break;
		case 3:
			session.networkType = "3G";
			break;
		case 32:
			session.networkType = "ethernet";
			break;
		case 5:
			session.networkType = "lte";
			break;
		default:
			if (NetworkUtils.isAirplaneMode(context)) {
				// Airplane mode? no connection!
				session.networkType = "flightmode";
				break;
			}
			session.networkType = null;
			break;
		}

		session.operator = NetworkUtils.getOperatorNumeric(context);
		session.simCode = NetworkUtils.getSimOperatorCached(context);
		session.apn = ApnUtils.getApnName(context);
		session.cellId = null;
		session.roaming = String.valueOf(NetworkUtils.isRoaming(context));
		session.location = null;
		session.launchTrigger = launchTrigger;
		session.download = null;
		session.upload = null;
		session.alertSettings = config;

		return session;
	}

	/**
	 * Formats the device boot time (GMT) as {@code yyyyMMddHHmmss'Z'}.
	 * 
	 * @return timestamp formated
	 */
	public static String formatTimestamp() {
		final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("gmt"));
		// Wall clock minus uptime gives the time the device booted, formatted in GMT.
		return format.format(new Date(System.currentTimeMillis() - SystemClock.elapsedRealtime()));
	}

	// Public methods
	public static ArrayList<Session> loadSessions(final Context context) {
		if (Constants.DEBUG_SEA >= 3) {
			Log.i(tag, "loadSessions");
		}

		// Keys are ignored; every stored value is parsed as one session.
		SharedPreferences pref = context.getSharedPreferences("com.welvelia.android.sea.sessions", Context.MODE_PRIVATE);
		Map<String, ?> prefs = pref.getAll();
		ArrayList<Session> results = new ArrayList<Session>();

		if (!prefs.isEmpty()) {
			int i = 0;
			for (Object o : prefs.values()) {
				try {
					if (Constants.DEBUG_SEA >= 3) {
						Log.i(tag, "Reading sessions : found this one : " + o);
					}
					String str = String.valueOf(o);
					Session session = new Session();

					// Convert the string into the new Session
					if (str != null) {
						// Process the Strings from prefs:
						StringTokenizer st = new StringTokenizer(str, "#");
						// A value with a different count, such as a field containing '#', is
						// skipped rather than misaligned.
						if (st.countTokens() != 13) { // 13 fields
							session = null;
						} else {
							session.timestamp = st.nextToken();
							session.networkType = st.nextToken();
							session.wifiName = st.nextToken();
							session.operator = st.nextToken();
							session.simCode = st.nextToken();
							session.apn = st.nextToken();
							session.cellId = st.nextToken();
							session.roaming = st.nextToken();
							session.location = st.nextToken();
							session.launchTrigger = st.nextToken();
							session.download = st.nextToken();
							session.upload = st.nextToken();
							session.alertSettings = st.nextToken();

							// Do a bit of cleaning (just add to the session object that all the "_"
							// saved to be able to split (elements can not be null) are finally null)
							if (session.networkType.equals("_")) {
								session.networkType = null;
							}
							if (session.wifiName.equals("_")) {
								session.wifiName = null;
							}
							if (session.operator.equals("_")) {
								session.operator = null;
							}
							if (session.simCode.equals("_")) {
								session.simCode = null;
							}
							if (session.apn.equals("_")) {
								session.apn = null;
							}
							if (session.cellId.equals("_")) {
								session.cellId = null;
							}
							if (session.roaming.equals("_")) {
								session.roaming = null;
							}
							if (session.location.equals("_")) {
								session.location = null;
							}
							if (session.launchTrigger.equals("_")) {
								session.launchTrigger = null;
							}
							if (session.download.equals("_")) {
								session.download = null;
							}
							if (session.upload.equals("_")) {
								session.upload = null;
							}
							if (session.alertSettings.equals("_")) {
								session.alertSettings = null;
							}
						}
					}

					if (session != null) {
						// Get Elements:
						session.elements = loadElements(context, session.timestamp);
						// The limit counts in preference iteration order, which is unspecified, so
						// which five non-NPS sessions survive is not defined; sessions holding NPS
						// elements are always kept.
						i++;
						// We can add a maximum of 5 sessions.
						if (i <= 5) {
							results.add(session);
						} else {
							// Exception for the NPS: sessions with NPS elements are always kept
							if (session.hasNpsElement()) {
								results.add(session);
							} else {
								if (Constants.DEBUG_SEA >= 2) {
									Log.w(tag, "Too much sessions ready for POST (removing this one) !");
								}
							}
						}

					} else {
						if (Constants.DEBUG_SEA >= 2) {
							Log.w(tag, "Exception occured while reading from String (Session == NULL): " + o);
						}
					}
				} catch (Exception e) {
					if (Constants.DEBUG_SEA >= 2) {
						Log.w(tag, "Exception occured while reading from String (Session): " + o);
					}
				}
			}
		}

		// Sort the list
		Collections.sort(results, new SessionComparator());

		return results;
	}

	/**
	 * Returns the stored elements of the given session (all elements if <code>sessionId</code> is null). Beyond the first
	 * <code>100</code> items, only NPS elements are returned.
	 * 
	 * @return items previously saved until now and not yet posted
	 */
	private static ArrayList<SessionElement> loadElements(final Context context, final String sessionId) {
		if (Constants.DEBUG_SEA >= 3) {
			Log.i(tag, "getElementsBySessionId(..., id=" + sessionId + ")");
		}

		SharedPreferences pref = context.getSharedPreferences("com.welvelia.android.sea.elements", Context.MODE_PRIVATE);
		Map<String, ?> prefs = pref.getAll();
		ArrayList<SessionElement> results = new ArrayList<SessionElement>();

		if (!prefs.isEmpty()) {
			int i = 0;
			for (Object o : prefs.values()) {
				try {
					if (Constants.DEBUG_SEA >= 5) {
						Log.i(tag, "getElementsBySessionId(...) => Reading all elements ... found this one : " + o);
					}

					String str = String.valueOf(o);
					SessionElement element = new SessionElement();

					// Convert the string into the new Element
					if (str != null) {
						// Process the Strings from prefs:
						StringTokenizer st = new StringTokenizer(str, "#");
						// Five fields: sessionId, type, key, value, timestamp.
						if (st.countTokens() != 5) { // 5 fields
							element = null;
						} else {
							element.sessionId = st.nextToken();
							element.type = st.nextToken();
							element.key = st.nextToken();
							element.value = st.nextToken();
							element.timestamp = st.nextToken();

							// Do a bit of cleaning (just add to the session object that all the "_"
							// saved to be able to split (elements can not be null) are finally null)
							if (element.type.equals("_")) {
								element.type = null;
							}
							if (element.key.equals("_")) {
								element.key = null;
							}
							if (element.value.equals("_")) {
								element.value = null;
							}
							if (element.timestamp.equals("_")) {
								element.timestamp = null;
							}
						}
					}

					if (element != null) {
						// The counter counts only elements that match, so the 100 limit applies
						// per session.
						if (sessionId == null) {
							i++;
							if (i <= 100) {
								results.add(element);
							} else {
								// Exception for the NPS: NPS elements are always kept
								if (element.isNps()) {
									results.add(element);
								} else {
									if (Constants.DEBUG_SEA >= 2) {
										Log.w(tag, "Too much elements ready for POST (removing this one) !");
									}
								}
							}
						} else {
							// Test if the sessionId is the same
							// Compare String elements
							if (sessionId.equals(element.sessionId)) {
								i++;
								if (i <= 100) {
									results.add(element);
								} else {
									// Exception for the NPS: NPS elements are always kept
									if (element.isNps()) {
										results.add(element);
									} else {
										if (Constants.DEBUG_SEA >= 2) {
											Log.w(tag, "Too much elements ready for POST (removing this one) !");
										}
									}
								}
							}
						}

					} else {
						if (Constants.DEBUG_SEA >= 2) {
							Log.w(tag, "Exception occured while reading from String (Element == NULL): " + o);
						}
					}
				} catch (Exception e) {
					if (Constants.DEBUG_SEA >= 2) {
						Log.w(tag, "Exception occured while reading from String: " + o);
					}
				}
			}
		}

		// Sort the list
		Collections.sort(results, new ElementComparator());

		return results;
	}

	@SuppressLint("CommitPrefEdits")
	public static void saveSession(final Context context, Session session) {
		// Save session to preferences
		SharedPreferences pref = context.getSharedPreferences("com.welvelia.android.sea.sessions", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		StringBuffer buff = new StringBuffer();
		buff.append(session.timestamp).append("#").append(TextUtils.isEmpty(session.networkType) ? "_" : session.networkType).append("#")
				.append(TextUtils.isEmpty(session.wifiName) ? "_" : session.wifiName).append("#").append(TextUtils.isEmpty(session.operator) ? "_" : session.operator).append("#")
				.append(TextUtils.isEmpty(session.simCode) ? "_" : session.simCode).append("#").append(TextUtils.isEmpty(session.apn) ? "_" : session.apn).append("#")
				.append(TextUtils.isEmpty(session.cellId) ? "_" : session.cellId).append("#").append(TextUtils.isEmpty(session.roaming) ? "_" : session.roaming).append("#")
				.append(TextUtils.isEmpty(session.location) ? "_" : session.location).append("#").append(TextUtils.isEmpty(session.launchTrigger) ? "_" : session.launchTrigger).append("#")
				.append(TextUtils.isEmpty(session.download) ? "_" : session.download).append("#").append(TextUtils.isEmpty(session.upload) ? "_" : session.upload).append("#")
				.append(TextUtils.isEmpty(session.alertSettings) ? "_" : session.alertSettings);
		final String finalBuff = buff.toString();
		// The key is the current entry count, so after a clear keys restart at "0"; if entries
		// were ever removed, a new key can overwrite an existing one.
		edit.putString("" + pref.getAll().size(), finalBuff);

		if (Constants.DEBUG_SEA >= 3) {
			Log.i(tag, "terminateSession: Add this string in the Preferences for current Session : " + finalBuff);
		}

		PreferencesCommitter.commitPreferences(edit);

		// Also save elements
		pref = context.getSharedPreferences("com.welvelia.android.sea.elements", Context.MODE_PRIVATE);
		edit = pref.edit();
		// Each element is committed separately so the next getAll size, and thus the next key,
		// includes it.
		for (SessionElement element : session.elements) {
			buff = new StringBuffer();
			// A null sessionId is written as the text "null", not "_".
			buff.append(element.sessionId).append("#").append(TextUtils.isEmpty(element.type) ? "_" : element.type).append("#").append(TextUtils.isEmpty(element.key) ? "_" : element.key)
					.append("#").append(TextUtils.isEmpty(element.value) ? "_" : element.value).append("#").append(TextUtils.isEmpty(element.timestamp) ? "_" : element.timestamp);
			String str = buff.toString();
			edit.putString("" + pref.getAll().size(), str);

			if (Constants.DEBUG_SEA >= 3) {
				Log.i(tag, "terminateSession: Add this string in the Preferences for new Element : " + str);
			}

			PreferencesCommitter.commitPreferences(edit);
		}
	}

	/**
	 * Cleans and empties all sessions stored in the preferences.
	 * @param context
	 *            application context to use
	 */
	@SuppressLint("CommitPrefEdits")
	public static void clearSessions(final Context context) {
		if (Constants.DEBUG_SEA >= 3) {
			Log.i(tag, "deleteSessions()");
		}
		SharedPreferences pref = context.getSharedPreferences("com.welvelia.android.sea.sessions", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.clear();
		PreferencesCommitter.commitPreferences(edit);
	}

	/**
	 * Cleans and empties all elements stored in the preferences.
	 * @param context
	 *            application context to use
	 */
	@SuppressLint("CommitPrefEdits")
	public static void clearElements(final Context context) {
		if (Constants.DEBUG_SEA >= 3) {
			Log.i(tag, "deleteElements()");
		}
		SharedPreferences pref = context.getSharedPreferences("com.welvelia.android.sea.elements", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.clear();
		PreferencesCommitter.commitPreferences(edit);
	}

	// @formatter:off
	/**
	 * Gets the current time in seconds, shifted by the stored timestamp delta.
	 * 
	 * @return current time in seconds
	 */
	// @formatter:on
	public static String currentTimeSeconds(final Context context) {
		long init = SeaPreferences.getTimestampDelta(context);
		Time now = new Time();
		now.set(System.currentTimeMillis());
		// Time is set from the same millisecond clock, so this is the epoch second plus the stored
		// delta, for example delta 3600 at epoch 1000 gives "4600".
		init += (now.toMillis(false) / 1000);
		return String.valueOf(init);
	}

	public static final class Session {

		public String timestamp;
		public String networkType;
		public String wifiName;
		public String operator;
		public String simCode;
		public String apn;
		public String cellId;
		public String roaming;
		public String location;
		public String launchTrigger;
		public String download;
		public String upload;
		public String alertSettings;

		public ArrayList<SessionElement> elements = new ArrayList<SessionElement>();

		// Methods
		public final boolean hasNpsElement() {
			boolean result = false;
			for (SessionElement element : elements) {
				if (element.isNps()) {
					result = true;
					break;
				}
			}
			return result;
		}
	}

	public static final class SessionElement {

		public String sessionId;
		public String type;
		public String key;
		public String value;
		public String timestamp;

		public SessionElement() {/* Empty by default */
		}

		public SessionElement(String sessionId, String type, String key, String value, String timestamp) {
			this.sessionId = sessionId;
			this.type = type;
			this.key = key;
			this.value = value;
			this.timestamp = timestamp;
		}

		public final boolean isNps() {
			// type is null when loadElements reads back a stored "_".
			return type != null && type.contains("nps");
		}
	}

	private static final class SessionComparator implements Comparator<Session> {
		public int compare(Session session1, Session session2) {
			int result = 0;
			// Avoid possible null pointer exceptions
			if (session2 == null) {
				if (session1 == null) {
					result = 0;
				} else {
					result = 1;
				}
			} else {
				if (session1 == null) {
					result = -1;
				} else {
					// Sort in increasing order
					long ts2 = Long.parseLong(session2.timestamp);
					long ts1 = Long.parseLong(session1.timestamp);
					long longResult = ts1 - ts2;
					// The long difference is cast to int, so a gap larger than the int range can
					// flip the sign.
					result = (int) longResult;
				}
			}
			return result;
		}
	}

	private static final class ElementComparator implements Comparator<SessionElement> {
		public int compare(SessionElement element1, SessionElement element2) {
			int result = 0;
			// Avoid possible null pointer exceptions
			if (element2 == null) {
				if (element1 == null) {
					result = 0;
				} else {
					result = 1;
				}
			} else {
				if (element1 == null) {
					result = -1;
				} else {
					// Sort in increasing order; a timestamp stored as "_" reads back null and comes first
					int ts2 = element2.timestamp == null ? 0 : Integer.parseInt(element2.timestamp);
					int ts1 = element1.timestamp == null ? 0 : Integer.parseInt(element1.timestamp);
					result = ts1 - ts2;
				}
			}
			return result;
		}
	}
}
