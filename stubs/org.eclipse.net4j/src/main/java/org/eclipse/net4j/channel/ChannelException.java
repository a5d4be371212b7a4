// Stand-in for net4j's ChannelException (not served on Maven Central): a channel of a connection failed.
package org.eclipse.net4j.channel;

public class ChannelException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ChannelException(String message) {
		super(message);
	}

	public ChannelException(String message, Throwable cause) {
		super(message, cause);
	}
}
