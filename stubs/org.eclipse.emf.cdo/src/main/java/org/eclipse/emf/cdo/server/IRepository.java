// Stand-in for CDO's IRepository (not served on Maven Central): a repository served in this JVM.
package org.eclipse.emf.cdo.server;

public interface IRepository {
	String getName();

	String getUUID();

	String getHost();

	int getPort();

	boolean isActive();

	/** Stops the repository: its sessions lose their connection, its data is dropped. */
	void deactivate();
}
