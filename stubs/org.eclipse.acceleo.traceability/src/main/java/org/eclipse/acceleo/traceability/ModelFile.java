// Stand-in for Acceleo's ModelFile (org.eclipse.acceleo.traceability, not served on Maven Central): a
// model file read by a generation, containing the input elements used from it.
package org.eclipse.acceleo.traceability;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A model file and the input elements of it that produced text.
 */
public class ModelFile extends Resource {

	private final List<InputElement> inputElements = new ArrayList<InputElement>();

	/**
	 * @param path
	 *            the URI of the model resource
	 */
	public ModelFile(String path) {
		super(path);
	}

	/**
	 * @param modelElement
	 *            a model element of this file
	 * @return its input element, created on first request
	 */
	public InputElement getInputElement(EObject modelElement) {
		for (InputElement inputElement : inputElements) {
			if (inputElement.getModelElement() == modelElement) {
				return inputElement;
			}
		}
		InputElement inputElement = new InputElement(modelElement);
		contain(inputElement);
		inputElements.add(inputElement);
		return inputElement;
	}
}
