// Stand-in for net4j's TCPAcceptor (not served on Maven Central): an in-JVM listening end, found by host and port.
package org.eclipse.net4j.internal.tcp;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.net4j.tcp.ITCPAcceptor;
import org.eclipse.net4j.util.lifecycle.Lifecycle;

public class TCPAcceptor extends Lifecycle implements ITCPAcceptor {
	public static final int DEFAULT_PORT = 2036;

	private static final Map<String, TCPAcceptor> LISTENING = new HashMap<String, TCPAcceptor>();

	private final String address;

	private final int port;

	private final Set<TCPConnector> connectors = new LinkedHashSet<TCPConnector>();

	/** What the server keeps behind this acceptor (the repositories, for CDO). */
	private volatile Object server;

	private TCPAcceptor(String address, int port) {
		this.address = address;
		this.port = port;
	}

	/** Returns the acceptor listening on "host:port", creating it if nobody listens there yet. */
	public static TCPAcceptor create(String description) {
		String[] hostPort = parse(description);
		String key = hostPort[0] + ":" + hostPort[1]; //$NON-NLS-1$
		synchronized (LISTENING) {
			TCPAcceptor acceptor = LISTENING.get(key);
			if (acceptor == null) {
				acceptor = new TCPAcceptor(hostPort[0], Integer.parseInt(hostPort[1]));
			}
			return acceptor;
		}
	}

	/** Returns the active acceptor on "host:port", or null. */
	public static TCPAcceptor lookup(String host, int port) {
		synchronized (LISTENING) {
			return LISTENING.get(normalizeHost(host) + ":" + port); //$NON-NLS-1$
		}
	}

	/**
	 * Splits "host:port" into a normalized host and a port; the port defaults to 2036.
	 * 
	 * @throws NumberFormatException
	 *             if the port is not a number
	 */
	public static String[] parse(String description) {
		String host = description == null ? "" : description.trim(); //$NON-NLS-1$
		String port = String.valueOf(DEFAULT_PORT);
		int colon = host.lastIndexOf(':');
		if (colon != -1) {
			port = host.substring(colon + 1).trim();
			host = host.substring(0, colon);
		}
		int portNumber = Integer.parseInt(port);
		if (portNumber < 0 || portNumber > 65535) {
			throw new IllegalArgumentException("Invalid port: " + port); //$NON-NLS-1$
		}
		return new String[] { normalizeHost(host), String.valueOf(portNumber) };
	}

	public static String normalizeHost(String host) {
		String h = host == null ? "" : host.trim().toLowerCase(); //$NON-NLS-1$
		if (h.length() == 0 || "127.0.0.1".equals(h) || "::1".equals(h)) { //$NON-NLS-1$ //$NON-NLS-2$
			return "localhost"; //$NON-NLS-1$
		}
		return h;
	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	public Object getServer() {
		return server;
	}

	public void setServer(Object server) {
		this.server = server;
	}

	@Override
	protected void doActivate() {
		synchronized (LISTENING) {
			LISTENING.put(address + ":" + port, this); //$NON-NLS-1$
		}
	}

	@Override
	protected void doDeactivate() throws Exception {
		synchronized (LISTENING) {
			if (LISTENING.get(address + ":" + port) == this) { //$NON-NLS-1$
				LISTENING.remove(address + ":" + port); //$NON-NLS-1$
			}
		}
		TCPConnector[] open;
		synchronized (connectors) {
			open = connectors.toArray(new TCPConnector[connectors.size()]);
			connectors.clear();
		}
		// The clients lose their connection.
		for (TCPConnector connector : open) {
			connector.deactivate();
		}
	}

	void addConnector(TCPConnector connector) {
		synchronized (connectors) {
			connectors.add(connector);
		}
	}

	void removeConnector(TCPConnector connector) {
		synchronized (connectors) {
			connectors.remove(connector);
		}
	}

	@Override
	public String toString() {
		return "TCPAcceptor[" + address + ":" + port + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
