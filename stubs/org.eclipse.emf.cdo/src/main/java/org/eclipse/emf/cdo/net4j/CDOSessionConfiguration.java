// Stand-in for CDO's net4j CDOSessionConfiguration (not served on Maven Central): opens sessions through a net4j connector.
package org.eclipse.emf.cdo.net4j;

import org.eclipse.net4j.connector.IConnector;

public interface CDOSessionConfiguration extends org.eclipse.emf.cdo.session.CDOSessionConfiguration {
	IConnector getConnector();

	void setConnector(IConnector connector);

	String getRepositoryName();

	void setRepositoryName(String repositoryName);

	/**
	 * Connects and logs in to the repository.
	 * 
	 * @throws org.eclipse.net4j.connector.ConnectorException
	 *             if nobody listens at the connector's address
	 * @throws org.eclipse.net4j.signal.RemoteException
	 *             if the repository does not exist there (cause: RepositoryNotFoundException)
	 *             or refuses the credentials (cause: SecurityException)
	 */
	CDOSession openSession();
}
