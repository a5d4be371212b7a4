// Stand-in for CDO's CDOException (not served on Maven Central): the unchecked failure of a repository operation.
package org.eclipse.emf.cdo.common.util;

public class CDOException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public CDOException() {
	}

	public CDOException(String message) {
		super(message);
	}

	public CDOException(String message, Throwable cause) {
		super(message, cause);
	}

	public CDOException(Throwable cause) {
		super(cause);
	}
}
