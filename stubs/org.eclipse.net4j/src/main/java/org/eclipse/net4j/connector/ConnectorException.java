// Stand-in for net4j's ConnectorException (not served on Maven Central): a connection could not be made or was lost.
package org.eclipse.net4j.connector;

public class ConnectorException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ConnectorException(String message) {
		super(message);
	}

	public ConnectorException(String message, Throwable cause) {
		super(message, cause);
	}
}
