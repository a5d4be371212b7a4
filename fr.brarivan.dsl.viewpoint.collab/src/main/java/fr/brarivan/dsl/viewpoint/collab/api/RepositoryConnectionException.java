package fr.brarivan.dsl.viewpoint.collab.api;

/**
 * Raised when the collaborative repository cannot be reached or used.
 */
public class RepositoryConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param message
	 *            the message
	 */
	public RepositoryConnectionException(final String message) {
		this(message, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param message
	 *            the message
	 * @param detail
	 *            a more technical description of the failure, kept as the cause's message
	 */
	public RepositoryConnectionException(final String message, final String detail) {
		super(message, detail != null ? new Exception(detail) : null);
	}
}
