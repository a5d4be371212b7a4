// Stand-in for Acceleo's traceability Resource (org.eclipse.acceleo.traceability, not served on Maven
// Central): a file taking part in a generation, known by its path.
package org.eclipse.acceleo.traceability;

/**
 * A file of the generation: model, module or generated file.
 */
public abstract class Resource extends TraceElement {

	private final String path;

	/**
	 * @param path
	 *            the URI or location of the file
	 */
	protected Resource(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
