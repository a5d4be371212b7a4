// Stand-in for net4j's RemoteException (not served on Maven Central): the server side of a request failed; the cause is the server's exception.
package org.eclipse.net4j.signal;

public class RemoteException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final boolean whileResponding;

	public RemoteException(String message, Throwable cause) {
		super(message, cause);
		whileResponding = false;
	}

	public RemoteException(Throwable cause, boolean whileResponding) {
		super(cause == null ? null : cause.getClass().getName() + ": " + cause.getMessage(), cause); //$NON-NLS-1$
		this.whileResponding = whileResponding;
	}

	public boolean whileResponding() {
		return whileResponding;
	}
}
