// Stand-in for net4j's IConnector (not served on Maven Central): the client end of a connection to an acceptor.
package org.eclipse.net4j.connector;

import org.eclipse.net4j.util.lifecycle.ILifecycle;

public interface IConnector extends ILifecycle {
	String getURL();

	/** Connects to the acceptor, if not yet connected; throws {@link ConnectorException} when nobody listens. */
	void connect();

	boolean isConnected();

	boolean isClosed();

	void close();
}
