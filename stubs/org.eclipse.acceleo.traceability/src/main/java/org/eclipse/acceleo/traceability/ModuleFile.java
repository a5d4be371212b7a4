// Stand-in for Acceleo's ModuleFile (org.eclipse.acceleo.traceability, not served on Maven Central): a
// module file used by a generation, containing the module elements that produced text.
package org.eclipse.acceleo.traceability;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A module file and the elements of it that produced text.
 */
public class ModuleFile extends Resource {

	private final List<ModuleElement> moduleElements = new ArrayList<ModuleElement>();

	/**
	 * @param path
	 *            the URI of the module resource
	 */
	public ModuleFile(String path) {
		super(path);
	}

	/**
	 * @param element
	 *            an element of the module
	 * @return its module element, created on first request
	 */
	public ModuleElement getModuleElement(EObject element) {
		for (ModuleElement moduleElement : moduleElements) {
			if (moduleElement.getModuleElement() == element) {
				return moduleElement;
			}
		}
		ModuleElement moduleElement = new ModuleElement(element);
		contain(moduleElement);
		moduleElements.add(moduleElement);
		return moduleElement;
	}
}
