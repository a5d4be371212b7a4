// Stand-in for CDO's net4j CDOSession (not served on Maven Central): a session over a net4j connector, with signal timeouts.
package org.eclipse.emf.cdo.net4j;

import org.eclipse.net4j.connector.IConnector;

public interface CDOSession extends org.eclipse.emf.cdo.session.CDOSession {
	IConnector getConnector();

	Options options();

	interface Options extends org.eclipse.emf.cdo.session.CDOSession.Options {
		/** Seconds a commit may take (default 300). */
		int getCommitTimeout();

		void setCommitTimeout(int commitTimeout);
	}
}
