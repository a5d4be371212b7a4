// Stand-in for the older template runtime's FactoryException (outside engine, not published): a
// template or the objects it needs could not be made (e.g. an unreadable template file).
package fr.brarivan.acceleo.ecore.factories;

public class FactoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public FactoryException(String message) {
		super(message);
	}

	public FactoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
