// Stand-in for CDO's CDOSessionConfiguration (not served on Maven Central): the settings a session is opened with.
package org.eclipse.emf.cdo.session;

import org.eclipse.emf.cdo.common.protocol.CDOAuthenticator;

public interface CDOSessionConfiguration {
	/** Holds the credentials provider asked when the repository wants a user and password. */
	CDOAuthenticator getAuthenticator();

	CDOSession.ExceptionHandler getExceptionHandler();

	void setExceptionHandler(CDOSession.ExceptionHandler handler);

	boolean isPassiveUpdateEnabled();

	void setPassiveUpdateEnabled(boolean enabled);

	CDOSession openSession();
}
