// Stand-in for CDO's CDOCommonSession (not served on Maven Central): what client and server sessions share.
package org.eclipse.emf.cdo.common;

public interface CDOCommonSession {
	int getSessionID();

	/** The authenticated user, or null when the repository asks for no credentials. */
	String getUserID();

	boolean isClosed();

	void close();

	Options options();

	interface Options {
		boolean isPassiveUpdateEnabled();

		PassiveUpdateMode getPassiveUpdateMode();

		enum PassiveUpdateMode {
			INVALIDATIONS, CHANGES, ADDITIONS
		}
	}
}
