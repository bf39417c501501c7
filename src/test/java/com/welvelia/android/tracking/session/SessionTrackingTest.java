package com.welvelia.android.tracking.session;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.welvelia.android.tracking.session.storage.SessionHelper;
import com.welvelia.android.tracking.session.storage.SessionHelper.Session;
import com.welvelia.android.tracking.session.storage.SessionHelper.SessionElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackingTest {

	private Context context;
	private SessionManager tracker;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		tracker = new SessionManager(context);
	}

	private static List<String> describe(Session session) {
		List<String> result = new ArrayList<String>();
		for (SessionElement element : session.elements) {
			// Every element carries its session's timestamp as sessionId.
			assertEquals(session.timestamp, element.sessionId);
			result.add(element.type + "|" + element.key + "|" + element.value);
		}
		return result;
	}

	@Test
	public void sessionIsStoredWithItsElementsAndReadBack() {
		// Tracked before any session: kept for the next one.
		tracker.trackView("hub", "1");
		// The view tracked before this is kept and becomes this session's first element.
		tracker.startSession("manual");
		tracker.trackUserAction("connect", null);
		// The stored value encodes "è", "<" and "#" as c(232), c(60) and c(35).
		tracker.trackNpsAnswer(8, "très<bien#");
		// Terminating adds a lifecycle|terminate element and stores the session.
		tracker.terminateSession();

		ArrayList<Session> sessions = SessionHelper.loadSessions(context);
		assertEquals(1, sessions.size());
		Session session = sessions.get(0);
		assertEquals("manual", session.launchTrigger);
		assertEquals("[view|hub|1, user_action|connect|null, nps:0|8|trc(232)sc(60)bienc(35), lifecycle|terminate|null]",
				describe(session).toString());
	}

	@Test
	public void toskipKeepsTheRunningSession() {
		tracker.startSession("resume");
		tracker.trackView("map", null);
		// A toskip start while a session runs opens none: one session, with its trigger still
		// resume.
		tracker.startSession("toskip");
		tracker.trackError("geo", "101");
		tracker.terminateSession();
		// Nothing runs any more: this one waits for the next session.
		tracker.trackView("lost", null);

		ArrayList<Session> sessions = SessionHelper.loadSessions(context);
		assertEquals(1, sessions.size());
		assertEquals("resume", sessions.get(0).launchTrigger);
		assertEquals("[view|map|null, error|geo|101, lifecycle|terminate|null]", describe(sessions.get(0)).toString());
	}
}
