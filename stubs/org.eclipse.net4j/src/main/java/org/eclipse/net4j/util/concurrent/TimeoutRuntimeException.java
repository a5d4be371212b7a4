// Stand-in for net4j's TimeoutRuntimeException (not served on Maven Central): a wait that ran out of time.
package org.eclipse.net4j.util.concurrent;

public class TimeoutRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TimeoutRuntimeException() {
	}

	public TimeoutRuntimeException(String message) {
		super(message);
	}

	public TimeoutRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
