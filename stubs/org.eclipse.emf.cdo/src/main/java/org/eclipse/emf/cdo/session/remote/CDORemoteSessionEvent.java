// Stand-in for CDO's CDORemoteSessionEvent (not served on Maven Central): an event about a remote session, fired by the remote-session manager.
package org.eclipse.emf.cdo.session.remote;

import org.eclipse.net4j.util.event.IEvent;

public interface CDORemoteSessionEvent extends IEvent {
	CDORemoteSessionManager getSource();

	CDORemoteSession getRemoteSession();

	/** A remote session sent a message to the local session. */
	interface MessageReceived extends CDORemoteSessionEvent {
		CDORemoteSessionMessage getMessage();
	}
}
