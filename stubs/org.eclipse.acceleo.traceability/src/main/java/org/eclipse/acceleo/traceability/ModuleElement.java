// Stand-in for Acceleo's ModuleElement (org.eclipse.acceleo.traceability, not served on Maven
// Central): a module element that produced generated text, contained by its ModuleFile.
package org.eclipse.acceleo.traceability;

import org.eclipse.emf.ecore.EObject;

/**
 * The trace of a module element.
 */
public class ModuleElement extends TraceElement {

	private final EObject moduleElement;

	/**
	 * @param moduleElement
	 *            the element of the module
	 */
	ModuleElement(EObject moduleElement) {
		this.moduleElement = moduleElement;
	}

	public EObject getModuleElement() {
		return moduleElement;
	}
}
