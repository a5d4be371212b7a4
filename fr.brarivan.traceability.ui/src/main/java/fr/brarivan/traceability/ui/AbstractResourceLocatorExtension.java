package fr.brarivan.traceability.ui;

import fr.brarivan.traceability.ui.internal.views.relatedfiles.RelatedResourcesLocator;

import org.eclipse.core.resources.IResource;
import org.eclipse.emf.ecore.EObject;

/**
 * Abstract implementation for the extension contributing to the traceability "Related Resources" view.
 */
public class AbstractResourceLocatorExtension {
	/**
	 * This method is called if the current position in the editor is inside an EObject.
	 * <p>
	 * Extensions can use it to add resources related to the EObject at the current position to the given locator.
	 * </p>
	 * 
	 * @param eObject
	 *            The EObject at the current position
	 * @param locator
	 *            {@link RelatedResourcesLocator} containing the current status of resources fetched by the traceability plugin.
	 */
	public void findRelatedResources(EObject eObject, RelatedResourcesLocator locator) {
		// To be overridden.
	}

	/**
	 * This method is called if the current position in the editor is not part of a EObject (for example inside a comment, 
	 * or if no modeled element was found for the current position).
	 * <p>
	 * Extensions can use it to add resources related to the given file to the given locator.
	 * </p>
	 * 
	 * @param file
	 *            the current selected file
	 * @param fileURI
	 *            the URI of the current file
	 * @param locator
	 *            {@link RelatedResourcesLocator} containing the current status of resources fetched by the traceability service.
	 */
	public void findRelatedResources(IResource file, String fileURI, RelatedResourcesLocator locator) {
		// To be overridden.
	}
}
