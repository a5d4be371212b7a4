package fr.brarivan.traceability.phantom.internal.registry;

import fr.brarivan.traceability.phantom.connector.AbstractPhantomReader;
import fr.brarivan.traceability.phantom.connector.AbstractTraceabilityPhantom;
import fr.brarivan.traceability.phantom.internal.PhantomPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Wraps one "traceabilityPhantom" configuration element. The element class name is read at
 * construction, while the phantom and reader classes are instantiated only when asked for.
 */
public class TraceabilityPhantomDescriptor {

	/**
	 * TRACEABILITY_PHANTOM_ATTRIBUTE_TRACEABILITY_ELEMENT.
	 */
	public static final String TRACEABILITY_PHANTOM_ATTRIBUTE_TRACEABILITY_ELEMENT = "traceabilityElement";

	/**
	 * TRACEABILITY_PHANTOM_ATTRIBUTE_PHANTOM_CLASS.
	 */
	public static final String TRACEABILITY_PHANTOM_ATTRIBUTE_PHANTOM_CLASS = "phantomClass";

	public static final String TRACEABILITY_PHANTOM_ATTRIBUTE_PHANTOM_READER = "phantomReader";

	/**
	 * The Eclipse Configuration Element for the traceability phantom.
	 */
	private final IConfigurationElement element;

	/**
	 * traceabilityElementClassName.
	 */
	private final String traceabilityElementClassName;

	/**
	 * The {@link AbstractPhantomReader} for the current
	 * {@link TraceabilityPhantomDescriptor}
	 * 
	 */
	private AbstractPhantomReader phantomReader;

	/**
	 * TraceabilityPhantomDescriptor.
	 * 
	 * @param configuration
	 *            IConfigurationElement
	 */
	public TraceabilityPhantomDescriptor(
			final IConfigurationElement configuration) {
		element = configuration;
		traceabilityElementClassName = configuration
				.getAttribute(TRACEABILITY_PHANTOM_ATTRIBUTE_TRACEABILITY_ELEMENT);
	}

	/**
	 * Returns the traceability element class name.
	 * 
	 * @return the traceability element class name
	 */
	public String getTraceabilityElementClassName() {
		return traceabilityElementClassName;
	}

	/**
	 * Creates a traceability phantom.
	 * 
	 * @return a traceability phantom
	 */
	public AbstractTraceabilityPhantom createTraceabilityPhantom() {
		// Builds a new phantom on every call. If instantiation fails it is logged and null is
		// returned, so callers must handle null.
		try {
			return (AbstractTraceabilityPhantom) element
					.createExecutableExtension(TRACEABILITY_PHANTOM_ATTRIBUTE_PHANTOM_CLASS);
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
			return null;
		}
	}

	/**
	 * 
	 * @return the related {@link AbstractPhantomReader}
	 */
	public AbstractPhantomReader getPhantomReader() {

		// The reader is created once and reused. If creation fails the field stays null, so this
		// call returns null and the next call tries again.
		if (phantomReader == null) {
			try {
				phantomReader = (AbstractPhantomReader) element
						.createExecutableExtension(TRACEABILITY_PHANTOM_ATTRIBUTE_PHANTOM_READER);
			} catch (CoreException e) {
				PhantomPlugin.log(e, true);
			}
		}

		return phantomReader;
	}

}
