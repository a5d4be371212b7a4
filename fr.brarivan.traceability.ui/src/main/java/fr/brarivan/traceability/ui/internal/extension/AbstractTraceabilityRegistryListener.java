/*
 * Feeds extension registry contributions into TraceabilityRegistry. Each subclass names one
 * extension point and the configuration element names it handles, and only elements with those
 * names are added or removed. parseInitialContributions loads the extensions already present,
 * while the added and removed callbacks follow later changes when the listener is registered with
 * the registry. Events for added or removed extension points are ignored.
 */
package fr.brarivan.traceability.ui.internal.extension;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryEventListener;
import org.eclipse.core.runtime.Platform;

public abstract class AbstractTraceabilityRegistryListener implements
		IRegistryEventListener {

	/**
	 * {@inheritDoc}
	 */
	public void added(IExtension[] extensions) {
		for (IExtension extension : extensions) {
			parseExtension(extension);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void added(IExtensionPoint[] extensionPoints) {
	}

	/**
	 * Return list of configuration element names to listen to.
	 * 
	 * @return list of configuration element names to listen to
	 */
	public abstract List<String> getConfigurationElementNames();

	/**
	 * Return extension point name.
	 * 
	 * @return extension point name
	 */
	public abstract String getExtensionPointName();

	/**
	 * Parses extensions contributions.
	 */
	public void parseInitialContributions() {
		final IExtensionRegistry pr = Platform.getExtensionRegistry();
		// getExtensionPointName must name a declared extension point, because the returned point
		// is dereferenced without a check.
		final IExtensionPoint ep = pr.getExtensionPoint(getExtensionPointName());
		final IExtension[] extensions = ep.getExtensions();
		for (IExtension extension : extensions) {
			// TraceabilityRegistry.add appends without checking for duplicates, so calling this
			// twice, or also receiving the same extensions through added, registers them again.
			parseExtension(extension);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void removed(IExtension[] extensions) {
		for (IExtension extension : extensions) {
			IConfigurationElement[] configElements = extension
					.getConfigurationElements();
			for (IConfigurationElement elem : configElements) {
				// TraceabilityRegistry.remove matches by an attribute such as the class name, so
				// every registered descriptor sharing that value is dropped, not only this
				// element's.
				if (getConfigurationElementNames().contains(elem.getName())) {
					TraceabilityRegistry.remove(elem);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void removed(IExtensionPoint[] extensionPoints) {
	}

	private void parseExtension(IExtension extension) {
		final IConfigurationElement[] configElements = extension
				.getConfigurationElements();
		for (IConfigurationElement elem : configElements) {
			// Elements whose names are not in the subclass's list are skipped.
			if (getConfigurationElementNames().contains(elem.getName())) {
				TraceabilityRegistry.add(elem);
			}
		}
	}

}
