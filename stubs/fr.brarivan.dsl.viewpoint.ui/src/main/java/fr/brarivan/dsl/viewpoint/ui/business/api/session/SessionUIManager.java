// Stand-in for the modelling platform's UI session manager (host program, not published): the
// editing session (the UI side) of each session.
package fr.brarivan.dsl.viewpoint.ui.business.api.session;

import java.util.HashMap;
import java.util.Map;

import fr.brarivan.dsl.viewpoint.business.api.session.Session;

public final class SessionUIManager {

	public static final SessionUIManager INSTANCE = new SessionUIManager();

	private final Map<Session, IEditingSession> uiSessions = new HashMap<Session, IEditingSession>();

	private SessionUIManager() {
	}

	/** The editing session of the session, made on first demand and forgotten once the session is closed. */
	public synchronized IEditingSession getOrCreateUISession(final Session session) {
		uiSessions.keySet().removeIf(known -> !known.isOpen());
		return uiSessions.computeIfAbsent(session, known -> () -> known);
	}
}
