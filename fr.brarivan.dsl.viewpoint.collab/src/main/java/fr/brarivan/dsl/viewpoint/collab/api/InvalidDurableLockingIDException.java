package fr.brarivan.dsl.viewpoint.collab.api;

/**
 * Raised when a durable locking id is missing or names no lock area of the repository.
 */
public class InvalidDurableLockingIDException extends RepositoryConnectionException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param message
	 *            the message
	 */
	public InvalidDurableLockingIDException(final String message) {
		super(message);
	}
}
