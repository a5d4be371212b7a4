package fr.brarivan.traceability.ui.internal.extension.resourcehandler;

import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.resources.AbstractTraceabilityEclipseResourcesHandler;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Wraps one resources handler configuration element. The handler class is only instantiated when
 * createResourceLocatorExtension is called.
 */
public class ResourceHandlerDescriptor {

	/**
	 * Name of this attribute should be {@value} .
	 */
	public static final String RESOURCE_HANDLER_ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$
	
	/**
	 * Descriptor to instantiate the concrete implementation of this resources handler.
	 */
	private final IConfigurationElement element;

	/**
	 * Name of the concrete implementation class of this resources handler.
	 */
	private final String handlerClassName;

	/**
	 * Create a new descriptor.
	 * 
	 * @param configuration
	 *            Element defining a new Handler.
	 */
	public ResourceHandlerDescriptor(IConfigurationElement configuration) {
		element = configuration;
		// Null when the contribution omits the "class" attribute.
		handlerClassName = configuration
				.getAttribute(RESOURCE_HANDLER_ATTRIBUTE_CLASS);
	}

	/**
	 * Returns an instance of this resources handler.
	 * 
	 * @return The an instance of this resources handler.
	 */
	public AbstractTraceabilityEclipseResourcesHandler createResourceLocatorExtension() {
		// Creates a new handler per call. The named class must extend
		// AbstractTraceabilityEclipseResourcesHandler. A creation failure is logged and yields
		// null.
		try {
			final AbstractTraceabilityEclipseResourcesHandler extension = (AbstractTraceabilityEclipseResourcesHandler)element
					.createExecutableExtension(RESOURCE_HANDLER_ATTRIBUTE_CLASS);
			return extension;
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
		}
		return null;
	}

	/**
	 * Returns the name of the concrete implementation class of this resources handler.
	 * 
	 * @return The name of the concrete implementation class of this resources handler.
	 */
	public String getHandlerClassName() {
		return handlerClassName;
	}

}
