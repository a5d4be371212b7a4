package fr.brarivan.traceability.phantom.internal.registry;

import fr.brarivan.traceability.phantom.connector.AbstractPhantomReader;
import fr.brarivan.traceability.phantom.connector.AbstractTraceabilityPhantom;
import fr.brarivan.traceability.phantom.connector.ITraceabilityElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Static list of descriptors in registration order. The same element class name may appear more
 * than once.
 */
public final class TraceabilityPhantomRegistry {

	private static final List<TraceabilityPhantomDescriptor> TRACEABILITY_PHANTOMS = new ArrayList<TraceabilityPhantomDescriptor>();

	/**
	 * Privatize.
	 */
	private TraceabilityPhantomRegistry() {

	}

	/**
	 * Add a new traceability phantom.
	 * 
	 * @param traceabilityPhantom
	 *            the traceability phantom
	 */
	public static void addTraceabilityPhantom(
			final TraceabilityPhantomDescriptor traceabilityPhantom) {
		TRACEABILITY_PHANTOMS.add(traceabilityPhantom);
	}

	/**
	 * Clear the internal registry.
	 */
	public static void clearRegistry() {
		TRACEABILITY_PHANTOMS.clear();
	}

	/**
	 * Create a traceability phantom.
	 * 
	 * @param traceabilityElement
	 *            the traceability element
	 * @return a traceability phantom
	 */
	public static AbstractTraceabilityPhantom createTraceabilityPhantom(
			final ITraceabilityElement traceabilityElement) {
		AbstractTraceabilityPhantom phantom = null;
		if (traceabilityElement != null) {
			// The first descriptor whose name equals the element's exact runtime class name wins,
			// so subclasses do not match. A null element yields null.
			for (final TraceabilityPhantomDescriptor tpd : getRegisteredTraceabilityPhantom()) {
				if (tpd.getTraceabilityElementClassName().equals(
						traceabilityElement.getClass().getName())) {
					phantom = tpd.createTraceabilityPhantom();
					break;
				}
			}
		}
		return phantom;
	}

	/**
	 * Returns a list representing the {@link TraceabilityPhantomRegistry}.
	 * 
	 * @return the corresponding registry
	 */
	public static List<TraceabilityPhantomDescriptor> getRegisteredTraceabilityPhantom() {
		// A copy, so callers can iterate while descriptors are added or removed.
		return new ArrayList<TraceabilityPhantomDescriptor>(
				TRACEABILITY_PHANTOMS);
	}

	/**
	 * 
	 * @param file
	 *            the file to open
	 * @return the {@link AbstractTraceabilityPhantom} read from the given file
	 */
	public static AbstractTraceabilityPhantom readPhantomFromFile(IFile file) {

		AbstractTraceabilityPhantom phantom = null;

		// Readers are tried in registration order and the first non-null phantom wins. Returns
		// null when none can read the file.
		for (final TraceabilityPhantomDescriptor tpd : getRegisteredTraceabilityPhantom()) {

			AbstractPhantomReader reader = tpd.getPhantomReader();
			if (reader == null) {
				continue;
			}
			phantom = reader.readFromFile(file);
			if (phantom != null) {
				break;
			}

		}
		return phantom;
	}

	/**
	 * Remove a registered traceability phantom.
	 * 
	 * @param traceabilityElementClassName
	 *            the name of a traceability element class
	 * 
	 */
	public static void removeTraceabilityPhantom(
			final String traceabilityElementClassName) {
		// Iterates a copy so removing from the live list inside the loop is allowed. Every
		// descriptor with that name is removed, not just the first.
		for (final TraceabilityPhantomDescriptor tpd : getRegisteredTraceabilityPhantom()) {
			if (tpd.getTraceabilityElementClassName().equals(
					traceabilityElementClassName)) {
				TRACEABILITY_PHANTOMS.remove(tpd);
			}
		}
	}
}
