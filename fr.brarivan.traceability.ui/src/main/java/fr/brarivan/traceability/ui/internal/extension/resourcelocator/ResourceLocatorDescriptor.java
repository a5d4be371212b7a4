package fr.brarivan.traceability.ui.internal.extension.resourcelocator;

import fr.brarivan.traceability.ui.AbstractResourceLocatorExtension;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Unlike the other descriptors, the implementation class is named by the "locator" attribute, not
 * "class".
 */
public class ResourceLocatorDescriptor {

	/**
	 * Name of this attribute should be {@value} .
	 */
	public static final String RESOURCE_LOCATOR_ATTRIBUTE_LOCATOR = "locator"; //$NON-NLS-1$

	/**
	 * Descriptor to instantiate the concrete implementation of this resource locator.
	 */
	private final IConfigurationElement element;

	/**
	 * Name of the concrete implementation class of this resource locator.
	 */
	private final String locatorClassName;

	/**
	 * Create a new descriptor.
	 * 
	 * @param configuration
	 *            Element defining a new locator.
	 */
	public ResourceLocatorDescriptor(IConfigurationElement configuration) {
		element = configuration;
		// Null if the contribution has no "locator" attribute.
		locatorClassName = configuration
				.getAttribute(RESOURCE_LOCATOR_ATTRIBUTE_LOCATOR);
	}

	/**
	 * Returns an instance of this resource locator.
	 * 
	 * @return The an instance of this resource locator.
	 */
	public AbstractResourceLocatorExtension createResourceLocatorExtension() {
		// Creates a new locator on every call; the class must extend
		// AbstractResourceLocatorExtension. If creation fails, the CoreException is logged and
		// null is returned.
		try {
			final AbstractResourceLocatorExtension extension = (AbstractResourceLocatorExtension)element
					.createExecutableExtension(RESOURCE_LOCATOR_ATTRIBUTE_LOCATOR);
			return extension;
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
		}
		return null;
	}

	/**
	 * Returns the name of the concrete implementation class of this resource locator.
	 * 
	 * @return The name of the concrete implementation class of this resource locator.
	 */
	public String getLocatorClassName() {
		return locatorClassName;
	}

}
