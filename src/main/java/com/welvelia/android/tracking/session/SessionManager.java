package com.welvelia.android.tracking.session;

import android.content.Context;
import android.util.Log;

import com.welvelia.android.alert.prefs.AlertEvents;
import com.welvelia.android.alert.prefs.SeaPreferences;
import com.welvelia.android.tracking.session.storage.SessionHelper;
import com.welvelia.android.tracking.session.storage.SessionHelper.Session;
import com.welvelia.android.tracking.session.storage.SessionHelper.SessionElement;
import com.welvelia.android.util2.Constants;

import java.util.ArrayList;

/**
 * Elements added before a session starts are buffered in pendingElements and replayed into the
 * next non-toskip session; all state changes go through the shared static lock.
 */
public class SessionManager extends SessionTrackerBase {

	// Constants
	/**
	 * Display log.
	 */
	private static final String tag = (Constants.DEBUG_SEA != 0 ? "InitAppV2SessionManager" : "");

	// Attributes
	/**
	 * Object lock for internals operations.
	 */
	protected static final Object lock = new Object();
	/**
	 * List of pending elements.
	 */
	private ArrayList<SessionElement> pendingElements = null;
	/**
	 * Current session ongoing.
	 */
	private Session currentSession = null;

	// Constructor
	/**
	 * Constructor for init application v2.
	 * 
	 * @param context
	 *            application context to use
	 */
	public SessionManager(final Context context) {
		// Must run before dumpSessions, which reads the static context set here.
		super(context, AlertEvents.AppInitEvent.INIT_APP_V2);
	}

	// Public methods
	/**
	 * Display logs (for debugging).
	 */
	public static void dumpSessions() {
		if (Constants.DEBUG_SEA >= 5) {
			Log.i(tag, "===========================");
			ArrayList<Session> sessions = SessionHelper.loadSessions(context);
			for (Session session : sessions) {
				Log.i(tag, "-> Session : " + session.timestamp);
				for (SessionElement element : session.elements) {
					Log.i(tag, "------> element : type=" + element.type + ", key=" + element.key + ", value=" + element.value + ", timestamp=" + element.timestamp);
				}
			}
			Log.i(tag, "===========================");
		}
	}

	/**
	 * Appends a lifecycle terminate element, persists the session, then clears it; with no current
	 * session it does nothing, so the terminate element is never buffered.
	 */
	public final void terminateSession() {
		if (Constants.DEBUG_SEA >= 4) {
			Log.i(tag, "terminateSession()");
		}

		// The lock is reentrant, so the nested addElement call and the call from startSession do
		// not deadlock.
		synchronized (lock) {
			if (currentSession == null) {
				if (Constants.DEBUG_SEA >= 2) {
					Log.w(tag, "Terminate called, but no session have been started already!");
				}
				return;
			}

			addElement("lifecycle", "terminate", null);

			// Save the session and its elements in the preferences.
			SessionHelper.saveSession(context, currentSession);

			if (Constants.DEBUG_SEA >= 4) {
				Log.i(tag, "Terminate session: timeStamp=" + currentSession.timestamp);
			}

			// Cleared only after saving, so later elements go to pendingElements rather than into
			// a saved session.
			currentSession = null;
		}
	}

	public final void trackOpenApp(final String key) {
		trackUserAction("open_app", key);
	}

	public final void trackDownloadApp(final String key) {
		trackUserAction("download_app", key);
	}

	public final void resetSession() {
		trackUserAction("reset", null);
	}

	// @formatter:off
	/**
	 * Adds an NPS answer to the session.<br />
	 * Special characters of the value are replaced by <code>c(code)</code>.
	 * @param key
	 *            key of the question
	 * @param value
	 *            value set to the question
	 */
	// @formatter:on
	@Override
	public final void trackNpsAnswer(final int key, String value) {
		if (Constants.DEBUG_SEA >= 5) {
			Log.i(tag, "protectSpecialCharacters(" + value + ")");
		}

		// A null value skips escaping and is stored as "_" by saveSession.
		if (value != null) {
			boolean replacedC = false;
			StringBuffer strBuf = new StringBuffer();
			for (int i = 0; i < value.length(); i++) {

				// Replace chars that aren't allowed (< > & # and anything outside printable ASCII)
				char c = value.charAt(i);
				// '#' must be escaped because it separates stored fields; for example "a#b"
				// becomes "a c(35) b" written without spaces, i.e. "ac(35)b".
				if (c == '<' || c == '&' || c == '>' || c == '#' || c > 126 || c < 32) {
					replacedC = true;
					int cc = c;
					strBuf.append("c(" + cc + ")");
				} else {
					strBuf.append(c);
				}
			}
			if (replacedC) {
				if (Constants.DEBUG_SEA >= 5) {
					Log.i(tag, "protectSpecialCharacters(\"" + value + "\") => \"" + strBuf.toString() + "\"");
				}
				value = strBuf.toString();
			}
		}

		// The type carries the NPS launch count, e.g. "nps:3", which makes SessionElement.isNps
		// true so the element survives trimming.
		addElement("nps:" + SeaPreferences.getNpsLaunchCount(context), String.valueOf(key), value);
	}

	@Override
	public final void trackNpsAction(AlertEvents.ParticipateToastEvent event) {
		int npsLaunchCount = SeaPreferences.getNpsLaunchCount(context);

		switch (event) {
		case DISMISS_NPS_SCREEN:
			addElement("nps:" + npsLaunchCount, "dismiss_nps_screen", null);
			break;
		case TIMEOUT_PARTICIPATE_TOAST:
			addElement("nps:" + npsLaunchCount, "timeout_participate_toast", null);
			break;
		case DISMISS_PARTICIPATE_TOAST:
			addElement("nps:" + npsLaunchCount, "dismiss_participate_toast", null);
			break;
		default:
			// Other events are stored under their enum constant name.
			addElement("nps:" + npsLaunchCount, event.name(), null);
			break;
		}
	}

	// @formatter:off
	/**
	 * Start a new session.
	 * 
	 * @param launchTrigger
	 *            Trigger that has started the session
	 */
	// @formatter:on
	public final void startSession(final String launchTrigger) {
		if (Constants.DEBUG_SEA >= 4) {
			Log.i(tag, "startSession(launchTrigger=" + launchTrigger + ")");
		}

		synchronized (lock) {
			// Throws NullPointerException on a null trigger; "toskip" keeps the current session
			// and any pending elements untouched.
			if (launchTrigger.equals("toskip")) {
				// a toskip trigger has just occurred:
				if (Constants.DEBUG_SEA >= 4) {
					Log.i(tag, "User has triggered a TOSKIP: We don't create any new session");
				}

			} else {
				// First let's close the previous current session ...
				if (currentSession != null) {
					if (Constants.DEBUG_SEA >= 2) {
						Log.w(tag, "Start new session called, but an old one already existing, so terminate the old one!");
					}

					// Saves the old session before the new timestamp is taken, so the two sessions
					// stay separate.
					terminateSession();
				}

				// Start the new one
				final String config = SeaPreferences.getAlertSettings(context);
				final String currentTimestamp = SeaPreferences.getAndStoreTimestampSession(context, true);
				currentSession = SessionHelper.createSession(context, currentTimestamp, launchTrigger, config);

				if (Constants.DEBUG_SEA >= 4) {
					Log.i(tag, "Start a new session: timeStamp=" + currentSession.timestamp);
				}

				// Copy elements from temporary list:
				if (pendingElements != null) {
					for (SessionElement e : pendingElements) {

						if (Constants.DEBUG_SEA >= 5) {
							Log.i(tag, "Get from TemporaryElementList: type=" + e.type + ", key=" + e.key + ", value=" + e.value);
						}
						addElement(e.type, e.key, e.value);
					}
					// Cleared so the same buffered elements are not replayed into a later session.
					pendingElements = null; // Done! Let's clean the line
				}
			}
		}
	}

	/**
	 * Add a view element to the session.
	 */
	@Override
	public final void trackView(String key, String value) {
		addElement("view", key, value);
	}

	@Override
    public final void trackUserAction(String key, String value) {
        addElement("user_action", key, value);
    }

	@Override
	public final void trackError(String key, String value) {
		addElement("error", key, value);
	}

	@Override
	public final void addElement(final String type, final String key, final String value) {
		synchronized (lock) {
			if (currentSession == null) {
				// Add in the list of elements to be added as soon as the
				// session is started
				if (Constants.DEBUG_SEA >= 4) {
					Log.i(tag, "addElementToSession(type=" + type + ", key=" + key + ", value=" + value + ") - no session defined! Added to TemporaryElementList");
				}
				if (pendingElements == null) {
					pendingElements = new ArrayList<SessionElement>();
				}
				SessionElement element = new SessionElement(null, type, key, value, null);
				pendingElements.add(element);
				return;
			}

			if (Constants.DEBUG_SEA >= 4) {
				Log.i(tag, "addElementToSession(type=" + type + ", key=" + key + ", value=" + value + ") - added to session timeStamp=" + currentSession.timestamp);
			}

			// What is the time since session start?
			long currentTimestamp = Long.parseLong(SessionHelper.currentTimeSeconds(context));
			long sessionTimestamp = Long.parseLong(currentSession.timestamp);
			// Seconds since session start, assuming the session timestamp is in the same seconds
			// scale as currentTimeSeconds; for example 1000050 minus 1000000 gives 50.
			int deltaTimestamp = (int) (currentTimestamp - sessionTimestamp);

			// Create the object
			final SessionElement element = new SessionElement(currentSession.timestamp, type, key, value, String.valueOf(deltaTimestamp));
			currentSession.elements.add(element);
		}
	}

}
