package fr.brarivan.traceability.phantom.internal.registry;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryEventListener;
import org.eclipse.core.runtime.Platform;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps TraceabilityPhantomRegistry in step with contributions to the phantom extension point,
 * both at startup and as plug-ins come and go.
 */
public class TraceabilityPhantomRegistryListener implements
		IRegistryEventListener {

	/**
	 * TRACEABILITY_PHANTOM_EXTENSION_POINT.
	 */
	public static final String TRACEABILITY_PHANTOM_EXTENSION_POINT = "fr.brarivan.traceability.phantom.traceabilityPhantom";

	/**
	 * TRACEABILITY_PHANTOM_TAG_PHANTOM.
	 */
	private static final String TRACEABILITY_PHANTOM_TAG_PHANTOM = "traceabilityPhantom";

	/**
	 * @see org.eclipse.core.runtime.IRegistryEventListener#added(org.eclipse.core.runtime.IExtension[])
	 */
	@Override
	public void added(IExtension[] extensions) {
		for (final IExtension extension : extensions) {
			parseExtension(extension);
		}
	}

	/**
	 * @see org.eclipse.core.runtime.IRegistryEventListener#added(org.eclipse.core.runtime.IExtensionPoint[])
	 */
	@Override
	public void added(IExtensionPoint[] extensionPoints) {
		// Not used
	}

	/**
	 * Parse initial contributions.
	 */
	public void parseInitialContributions() {
		// The extension point must be declared: the registry returns null for an unknown
		// identifier, and that would fail on the next call.
		final IExtensionRegistry xRegistry = Platform.getExtensionRegistry();
		final IExtensionPoint ePoint = xRegistry
				.getExtensionPoint(TRACEABILITY_PHANTOM_EXTENSION_POINT);
		final IExtension[] extensions = ePoint.getExtensions();
		for (final IExtension extension : extensions) {
			parseExtension(extension);
		}
	}

	/**
	 * @see org.eclipse.core.runtime.IRegistryEventListener#removed(org.eclipse.core.runtime.IExtension[])
	 */
	@Override
	public void removed(IExtension[] extensions) {
		// Removal is by element class name, so descriptors with the same name contributed by other
		// extensions are removed too; those are registered again afterwards.
		final Set<String> removedClassNames = new HashSet<String>();
		for (final IExtension extension : extensions) {
			final IConfigurationElement[] elements = extension
					.getConfigurationElements();
			for (final IConfigurationElement element : elements) {
				if (TRACEABILITY_PHANTOM_TAG_PHANTOM
						.equals(element.getName())) {
					final String traceabilityPhantomClassName = element
							.getAttribute(TraceabilityPhantomDescriptor.TRACEABILITY_PHANTOM_ATTRIBUTE_TRACEABILITY_ELEMENT);
					TraceabilityPhantomRegistry
							.removeTraceabilityPhantom(traceabilityPhantomClassName);
					removedClassNames.add(traceabilityPhantomClassName);
				}
			}
		}
		final List<IExtension> removedExtensions = Arrays.asList(extensions);
		final IExtensionPoint ePoint = Platform.getExtensionRegistry()
				.getExtensionPoint(TRACEABILITY_PHANTOM_EXTENSION_POINT);
		for (final IExtension extension : ePoint.getExtensions()) {
			if (!removedExtensions.contains(extension)) {
				parseExtension(extension, removedClassNames);
			}
		}
	}

	/**
	 * @see org.eclipse.core.runtime.IRegistryEventListener#removed(org.eclipse.core.runtime.IExtensionPoint[])
	 */
	@Override
	public void removed(IExtensionPoint[] extensionPoints) {
		// Not used
	}

	/**
	 * parseExtension.
	 * 
	 * @param extension
	 *            IExtension
	 */
	private void parseExtension(IExtension extension) {
		parseExtension(extension, null);
	}

	/**
	 * Registers the "traceabilityPhantom" elements of the extension whose element class name is
	 * one of the given ones, or all of them when no names are given.
	 * 
	 * @param extension
	 *            IExtension
	 * @param classNames
	 *            the element class names to register, or null for all
	 */
	private void parseExtension(IExtension extension, Set<String> classNames) {
		final IConfigurationElement[] elements = extension
				.getConfigurationElements();
		for (final IConfigurationElement element : elements) {
			// Only "traceabilityPhantom" elements are registered. Parsing the same extension twice
			// adds duplicate descriptors.
			if (TRACEABILITY_PHANTOM_TAG_PHANTOM.equals(element.getName())
					&& (classNames == null || classNames.contains(element
							.getAttribute(TraceabilityPhantomDescriptor.TRACEABILITY_PHANTOM_ATTRIBUTE_TRACEABILITY_ELEMENT)))) {
				final TraceabilityPhantomDescriptor descriptor = new TraceabilityPhantomDescriptor(
						element);
				TraceabilityPhantomRegistry.addTraceabilityPhantom(descriptor);
			}
		}
	}
}
