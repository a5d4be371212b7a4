// Stand-in for net4j's TCPConnector (not served on Maven Central): connects to an in-JVM acceptor found by host and port.
package org.eclipse.net4j.internal.tcp;

import org.eclipse.net4j.connector.ConnectorException;
import org.eclipse.net4j.tcp.ITCPConnector;
import org.eclipse.net4j.util.lifecycle.Lifecycle;

public class TCPConnector extends Lifecycle implements ITCPConnector {
	private final String host;

	private final int port;

	private volatile TCPAcceptor acceptor;

	private volatile boolean closed;

	public TCPConnector(String description) {
		String[] hostPort = TCPAcceptor.parse(description);
		host = hostPort[0];
		port = Integer.parseInt(hostPort[1]);
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getURL() {
		return "tcp://" + host + ":" + port; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public synchronized void connect() {
		if (closed || !isActive()) {
			throw new ConnectorException("Connector is closed: " + getURL()); //$NON-NLS-1$
		}
		if (acceptor == null) {
			TCPAcceptor found = TCPAcceptor.lookup(host, port);
			if (found == null || !found.isActive()) {
				throw new ConnectorException("Connection refused: " + host + ":" + port); //$NON-NLS-1$ //$NON-NLS-2$
			}
			acceptor = found;
			found.addConnector(this);
		}
	}

	public boolean isConnected() {
		return acceptor != null && isActive();
	}

	/** The acceptor this connector is connected to, or null. */
	public TCPAcceptor getAcceptor() {
		return acceptor;
	}

	public boolean isClosed() {
		return closed;
	}

	public void close() {
		deactivate();
	}

	@Override
	protected void doDeactivate() throws Exception {
		closed = true;
		TCPAcceptor a = acceptor;
		acceptor = null;
		if (a != null) {
			a.removeConnector(this);
		}
	}

	@Override
	public String toString() {
		return "TCPConnector[" + host + ":" + port + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
