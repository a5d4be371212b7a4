package fr.brarivan.traceability.ui.internal.extension.semanticadapter;

import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.adapters.AbstractSemanticAdapter;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Two attributes are involved. "adaptableType" only names a type and is kept as a string, while
 * "factory" names the class that gets instantiated.
 */
public class SemanticAdapterDescriptor {

	/**
	 * Name of this attribute should be {@value} .
	 */
	public static final String SEMANTIC_ADAPTER_ATTRIBUTE_ADAPTABLE = "adaptableType"; //$NON-NLS-1$

	/**
	 * Name of this attribute should be {@value} .
	 */
	public static final String SEMANTIC_ADAPTER_ATTRIBUTE_FACTORY = "factory"; //$NON-NLS-1$

	/**
	 * Name of the class of adapters which are provided by this descriptor's instances.
	 */
	private final String adaptableTypeClassName;

	/**
	 * Descriptor to instantiate the concrete implementation of this semantic adapter factory.
	 */
	private final IConfigurationElement element;

	/**
	 * Create a new descriptor.
	 * 
	 * @param configuration
	 *            Element defining a new adapter factory.
	 */
	public SemanticAdapterDescriptor(IConfigurationElement configuration) {
		element = configuration;
		// Read as a plain string; no class is loaded for it. Null if the attribute is absent.
		adaptableTypeClassName = configuration
				.getAttribute(SEMANTIC_ADAPTER_ATTRIBUTE_ADAPTABLE);
	}

	/**
	 * Returns an instance of this semantic adapter factory.
	 * 
	 * @return An instance of this semantic adapter factory.
	 */
	public AbstractSemanticAdapter createAdapterFactory() {
		// Creates a new factory per call from the "factory" attribute; the class must extend
		// AbstractSemanticAdapter. A creation failure is logged and returns null.
		try {
			final AbstractSemanticAdapter extension = (AbstractSemanticAdapter)element
					.createExecutableExtension(SEMANTIC_ADAPTER_ATTRIBUTE_FACTORY);
			return extension;
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
		}
		return null;
	}

	/**
	 * Returns the name of the class of adapters which are provided by this descriptor's instances.
	 * 
	 * @return The name of the class of adapters which are provided by this descriptor's instances.
	 */
	public String getAdaptableTypeClassName() {
		return adaptableTypeClassName;
	}
}
