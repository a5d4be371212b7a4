// Stand-in for CDO's CDOSessionProtocol (not served on Maven Central): the channel a session talks to its repository through.
package org.eclipse.emf.spi.cdo;

import org.eclipse.emf.cdo.session.CDOSession;

public interface CDOSessionProtocol {
	CDOSession getSession();

	/** True while the repository can be reached through this protocol. */
	boolean isConnected();
}
