// Stand-in for the modelling platform's SessionManager (host program, not published): the open
// sessions, found by session file URI, and their listeners. New sessions come from the factory
// contributed to fr.brarivan.dsl.viewpoint.sessionFactory, or from the plain analysis factory.
package fr.brarivan.dsl.viewpoint.business.api.session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;

import fr.brarivan.dsl.viewpoint.ViewpointPlugin;
import fr.brarivan.dsl.viewpoint.business.api.session.factory.SessionFactory;
import fr.brarivan.dsl.viewpoint.business.internal.session.danalysis.DAnalysisSessionFactory;

public final class SessionManager {

	public static final SessionManager INSTANCE = new SessionManager();

	/** The extension point of session factories. */
	public static final String SESSION_FACTORY_EXTENSION_POINT = ViewpointPlugin.ID + ".sessionFactory"; //$NON-NLS-1$

	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();

	private final List<SessionManagerListener> listeners = new CopyOnWriteArrayList<SessionManagerListener>();

	private SessionFactory factory;

	private SessionManager() {
	}

	public Collection<Session> getSessions() {
		return Collections.unmodifiableList(new ArrayList<Session>(sessions));
	}

	/** The open session whose session file is at the URI, or null. */
	public Session getExistingSession(URI sessionResourceURI) {
		for (Session session : sessions) {
			if (session.getSessionResource() != null
					&& session.getSessionResource().getURI().equals(sessionResourceURI)) {
				return session;
			}
		}
		return null;
	}

	/** The open session of the URI, or a new (not yet open) one; null when it cannot be created. */
	public Session getSession(URI sessionResourceURI) {
		Session session = getExistingSession(sessionResourceURI);
		if (session == null) {
			try {
				session = getSessionFactory().createSession(sessionResourceURI);
			} catch (CoreException e) {
				ViewpointPlugin.getDefault().error("Cannot create the session of " + sessionResourceURI, e); //$NON-NLS-1$
			}
		}
		return session;
	}

	private synchronized SessionFactory getSessionFactory() {
		if (factory == null) {
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
					SESSION_FACTORY_EXTENSION_POINT)) {
				try {
					factory = (SessionFactory) element.createExecutableExtension("class"); //$NON-NLS-1$
					break;
				} catch (CoreException e) {
					ViewpointPlugin.getDefault().error("Cannot create the session factory of " //$NON-NLS-1$
							+ element.getContributor().getName(), e);
				}
			}
			if (factory == null) {
				factory = new DAnalysisSessionFactory();
			}
		}
		return factory;
	}

	/** Adds an opened session and tells the listeners. */
	public void add(Session session) {
		if (!sessions.contains(session)) {
			sessions.add(session);
			for (SessionManagerListener listener : listeners) {
				listener.notifyAddSession(session);
			}
		}
	}

	/** Removes a closed session and tells the listeners. */
	public void remove(Session session) {
		if (sessions.remove(session)) {
			for (SessionManagerListener listener : listeners) {
				listener.notifyRemoveSession(session);
			}
		}
	}

	/** Passes a notification of the session on to the listeners. */
	public void notify(Session session, int notification) {
		for (SessionManagerListener listener : listeners) {
			if (listener instanceof SessionManagerListener2) {
				((SessionManagerListener2) listener).notify(session, notification);
			}
		}
	}

	public void addSessionsListener(SessionManagerListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeSessionsListener(SessionManagerListener listener) {
		listeners.remove(listener);
	}
}
