// Stand-in for CDO's InternalCDOSession (not served on Maven Central): the framework side of a session.
package org.eclipse.emf.spi.cdo;

import org.eclipse.emf.cdo.session.CDOSession;

public interface InternalCDOSession extends CDOSession {
	CDOSessionProtocol getSessionProtocol();

	CDOSession.ExceptionHandler getExceptionHandler();
}
