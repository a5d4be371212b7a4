// Stand-in for CDO's net4j session configuration (not served on Maven Central): connects through a net4j connector
// to a repository of this JVM and logs in. Sessions it opens recover nothing themselves, but their protocol is a
// DelegatingSessionProtocol whose delegate is dropped when the connection is lost or the session closed.
package org.eclipse.emf.cdo.internal.net4j;

import org.eclipse.emf.cdo.common.protocol.CDOAuthenticator;
import org.eclipse.emf.cdo.internal.server.Repository;
import org.eclipse.emf.cdo.net4j.CDOSession;
import org.eclipse.emf.cdo.net4j.CDOSessionConfiguration;
import org.eclipse.emf.cdo.server.InMemoryRepositories;
import org.eclipse.emf.cdo.server.RepositoryNotFoundException;
import org.eclipse.emf.internal.cdo.session.CDOSessionImpl;
import org.eclipse.net4j.connector.ConnectorException;
import org.eclipse.net4j.connector.IConnector;
import org.eclipse.net4j.internal.tcp.TCPConnector;
import org.eclipse.net4j.signal.RemoteException;

public class CDONet4jSessionConfigurationImpl implements CDOSessionConfiguration {
	private IConnector connector;

	private String repositoryName;

	private final CDOAuthenticator authenticator = new CDOAuthenticator();

	private org.eclipse.emf.cdo.session.CDOSession.ExceptionHandler exceptionHandler;

	private boolean passiveUpdateEnabled = true;

	public IConnector getConnector() {
		return connector;
	}

	public void setConnector(IConnector connector) {
		this.connector = connector;
	}

	public String getRepositoryName() {
		return repositoryName;
	}

	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	public CDOAuthenticator getAuthenticator() {
		return authenticator;
	}

	public org.eclipse.emf.cdo.session.CDOSession.ExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}

	public void setExceptionHandler(org.eclipse.emf.cdo.session.CDOSession.ExceptionHandler handler) {
		exceptionHandler = handler;
	}

	public boolean isPassiveUpdateEnabled() {
		return passiveUpdateEnabled;
	}

	public void setPassiveUpdateEnabled(boolean enabled) {
		passiveUpdateEnabled = enabled;
	}

	public CDOSession openSession() {
		if (connector == null) {
			throw new IllegalStateException("No connector set"); //$NON-NLS-1$
		}
		if (repositoryName == null) {
			throw new IllegalStateException("No repository name set"); //$NON-NLS-1$
		}
		// This stub accepts only a TCPConnector and rejects any other connector, whereas CDO's
		// net4j session configuration also works with other net4j connectors, such as JVM ones.
		if (!(connector instanceof TCPConnector)) {
			throw new ConnectorException("Unsupported connector: " + connector); //$NON-NLS-1$
		}
		InMemoryRepositories.createConfiguredRepositories();
		TCPConnector tcpConnector = (TCPConnector) connector;
		tcpConnector.connect();
		Repository repository = Repository.lookup(tcpConnector.getAcceptor(), repositoryName);
		if (repository == null) {
			throw new RemoteException(new RepositoryNotFoundException(repositoryName), false);
		}
		String userID;
		try {
			userID = repository.authenticate(authenticator.getCredentialsProvider());
		} catch (SecurityException ex) {
			throw new RemoteException(ex, false);
		}
		return new CDOSessionImpl(repository, connector, userID, exceptionHandler, passiveUpdateEnabled);
	}
}
