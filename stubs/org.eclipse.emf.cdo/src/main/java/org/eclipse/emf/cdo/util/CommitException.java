// Stand-in for CDO's CommitException (not served on Maven Central): a commit was refused (conflict, dangling reference, lost connection...).
package org.eclipse.emf.cdo.util;

public class CommitException extends Exception {
	private static final long serialVersionUID = 1L;

	public CommitException(String message) {
		super(message);
	}

	public CommitException(String message, Throwable cause) {
		super(message, cause);
	}

	public CommitException(Throwable cause) {
		super(cause);
	}
}
