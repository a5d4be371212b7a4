// Stand-in for CDO's remote-session manager (not served on Maven Central): the other sessions of the repository,
// and the messages sent between them inside this JVM.
package org.eclipse.emf.internal.cdo.session;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.session.remote.CDORemoteSession;
import org.eclipse.emf.cdo.session.remote.CDORemoteSessionEvent;
import org.eclipse.emf.cdo.session.remote.CDORemoteSessionManager;
import org.eclipse.emf.cdo.session.remote.CDORemoteSessionMessage;
import org.eclipse.net4j.util.event.Event;
import org.eclipse.net4j.util.event.Notifier;

public class RemoteSessionManagerImpl extends Notifier implements CDORemoteSessionManager {
	private final CDOSessionImpl localSession;

	private final Map<CDOSessionImpl, RemoteSession> remoteSessions = new WeakHashMap<CDOSessionImpl, RemoteSession>();

	RemoteSessionManagerImpl(CDOSessionImpl localSession) {
		this.localSession = localSession;
	}

	public CDOSession getLocalSession() {
		return localSession;
	}

	private synchronized RemoteSession getRemoteSession(CDOSessionImpl session) {
		RemoteSession remote = remoteSessions.get(session);
		if (remote == null) {
			remote = new RemoteSession(session);
			remoteSessions.put(session, remote);
		}
		return remote;
	}

	public CDORemoteSession[] getRemoteSessions() {
		List<CDORemoteSession> result = new ArrayList<CDORemoteSession>();
		for (CDOSessionImpl session : localSession.server().getSessions()) {
			if (session != localSession && !session.isClosed()) {
				result.add(getRemoteSession(session));
			}
		}
		return result.toArray(new CDORemoteSession[result.size()]);
	}

	public CDORemoteSession[] getElements() {
		return getRemoteSessions();
	}

	public boolean isEmpty() {
		return getRemoteSessions().length == 0;
	}

	public Set<CDORemoteSession> sendMessage(CDORemoteSessionMessage message, CDORemoteSession... recipients) {
		Set<CDORemoteSession> result = new LinkedHashSet<CDORemoteSession>();
		for (CDORemoteSession recipient : recipients) {
			if (recipient.sendMessage(message)) {
				result.add(recipient);
			}
		}
		return result;
	}

	/** A message from another session arrives. */
	void receive(CDOSessionImpl sender, CDORemoteSessionMessage message) {
		final RemoteSession from = getRemoteSession(sender);
		final CDORemoteSessionMessage copy = new CDORemoteSessionMessage(message.getType(), message.getPriority(),
				message.getData());
		// Listeners run on the sender's thread before the sender's sendMessage returns; in CDO a
		// message goes through the repository server and reaches the recipient's session
		// asynchronously.
		fireEvent(new MessageReceivedEvent(this, from, copy));
	}

	private final class RemoteSession implements CDORemoteSession {
		private final CDOSessionImpl session;

		RemoteSession(CDOSessionImpl session) {
			this.session = session;
		}

		public CDORemoteSessionManager getManager() {
			return RemoteSessionManagerImpl.this;
		}

		public int getSessionID() {
			return session.getSessionID();
		}

		public String getUserID() {
			return session.getUserID();
		}

		public boolean sendMessage(CDORemoteSessionMessage message) {
			localSession.server();
			if (session.isClosed() || !session.getRepository().isActive()) {
				return false;
			}
			session.getRemoteSessionManagerImpl().receive(localSession, message);
			return true;
		}

		@Override
		public String toString() {
			return "CDORemoteSession[" + session.getSessionID() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static final class MessageReceivedEvent extends Event implements CDORemoteSessionEvent.MessageReceived {
		private final CDORemoteSession remoteSession;

		private final CDORemoteSessionMessage message;

		MessageReceivedEvent(RemoteSessionManagerImpl manager, CDORemoteSession remoteSession,
				CDORemoteSessionMessage message) {
			super(manager);
			this.remoteSession = remoteSession;
			this.message = message;
		}

		@Override
		public CDORemoteSessionManager getSource() {
			return (CDORemoteSessionManager) super.getSource();
		}

		public CDORemoteSession getRemoteSession() {
			return remoteSession;
		}

		public CDORemoteSessionMessage getMessage() {
			return message;
		}
	}
}
