// Stand-in for CDO's CDORemoteSessionManager (not served on Maven Central): the other sessions of the repository, and messages to and from them.
package org.eclipse.emf.cdo.session.remote;

import java.util.Set;

import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.net4j.util.container.IContainer;

public interface CDORemoteSessionManager extends IContainer<CDORemoteSession> {
	CDOSession getLocalSession();

	/** The other open sessions of the repository. */
	CDORemoteSession[] getRemoteSessions();

	/** Sends the message to the given sessions; returns those that received it. */
	Set<CDORemoteSession> sendMessage(CDORemoteSessionMessage message, CDORemoteSession... recipients);
}
