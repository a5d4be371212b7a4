// Stand-in for CDO's CDORemoteSession (not served on Maven Central): another session of the same repository, seen from a local one.
package org.eclipse.emf.cdo.session.remote;

public interface CDORemoteSession {
	CDORemoteSessionManager getManager();

	int getSessionID();

	String getUserID();

	/** Delivers the message to that session's remote-session listeners; false if it is gone. */
	boolean sendMessage(CDORemoteSessionMessage message);
}
