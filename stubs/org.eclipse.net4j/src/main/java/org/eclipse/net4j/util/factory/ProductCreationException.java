// Stand-in for net4j's ProductCreationException (not served on Maven Central): a container could not make an element.
package org.eclipse.net4j.util.factory;

public class ProductCreationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ProductCreationException(String message) {
		super(message);
	}

	public ProductCreationException(String message, Throwable cause) {
		super(message, cause);
	}
}
