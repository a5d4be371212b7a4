package fr.brarivan.traceability.ui.internal.extension.generationlauncher;

import fr.brarivan.traceability.ui.IGenerationLauncher;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Wraps one launcher configuration element. The label and class name are read once at
 * construction; the launcher itself is instantiated only on demand.
 */
public class GenerationLauncherDescriptor {

	/**
	 * Name of this attribute should be {@value} .
	 */
	public static final String GENERATION_LAUNCHER_ATTRIBUTE_LABEL = "label"; //$NON-NLS-1$

	/**
	 * Name of this attribute should be {@value} .
	 */
	public static final String GENERATION_LAUNCHER_ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$

	/**
	 * The label of this generation launcher.
	 */
	private final String launcherLabel;

	/**
	 * Name of the concrete implementation class of this generation launcher.
	 */
	private final String launcherClassName;

	/**
	 * Descriptor to instantiate the concrete implementation of this generation launcher.
	 */
	private final IConfigurationElement element;

	/**
	 * Create a new descriptor.
	 * 
	 * @param configuration
	 *            Element defining a new launcher.
	 */
	public GenerationLauncherDescriptor(IConfigurationElement configuration) {
		element = configuration;
		// getAttribute yields null when the attribute is absent, so both fields may be null.
		launcherLabel = configuration
				.getAttribute(GENERATION_LAUNCHER_ATTRIBUTE_LABEL);
		launcherClassName = configuration
				.getAttribute(GENERATION_LAUNCHER_ATTRIBUTE_CLASS);
	}

	/**
	 * Returns the executable implementation of the generation launcher described in the definition we got.
	 * 
	 * @return The executable implementation of the generation launcher.
	 */
	public IGenerationLauncher createGenerationLauncher() {
		// Each call creates a new object of the class named by the "class" attribute, which must
		// implement IGenerationLauncher. A CoreException is logged and null is returned, so
		// callers must check for null.
		try {
			return (IGenerationLauncher)element.createExecutableExtension(GENERATION_LAUNCHER_ATTRIBUTE_CLASS);
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
		}
		return null;
	}

	/**
	 * Returns the name of the concrete implementation class of this generation launcher.
	 * 
	 * @return The name of the concrete implementation class of this generation launcher.
	 */
	public String getLauncherClassName() {
		return launcherClassName;
	}

	/**
	 * Returns the label of this generation launcher.
	 * 
	 * @return the label of this generation launcher.
	 */
	public String getLabel() {
		return launcherLabel;
	}


}
