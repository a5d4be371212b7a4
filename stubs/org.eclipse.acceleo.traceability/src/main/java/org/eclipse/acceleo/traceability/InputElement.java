// Stand-in for Acceleo's InputElement (org.eclipse.acceleo.traceability, not served on Maven Central):
// a model element that produced generated text, contained by its ModelFile.
package org.eclipse.acceleo.traceability;

import org.eclipse.emf.ecore.EObject;

/**
 * The trace of a model element.
 */
public class InputElement extends TraceElement {

	private final EObject modelElement;

	/**
	 * @param modelElement
	 *            the model element
	 */
	InputElement(EObject modelElement) {
		this.modelElement = modelElement;
	}

	public EObject getModelElement() {
		return modelElement;
	}
}
