package fr.brarivan.traceability.ui.internal.extension.resourcelocator;

import fr.brarivan.traceability.ui.internal.extension.AbstractTraceabilityRegistryListener;

import java.util.ArrayList;
import java.util.List;

/**
 * This class listens to all registered resource locators. It also acts as a registry to provide the user
 * with all enabled resource locators.
 * 
 */
public class ResourceLocatorRegistryListener extends AbstractTraceabilityRegistryListener {

	/**
	 * Returns a new single-entry list on each call. The tag must match the element name used by
	 * contributions to the extension point.
	 */
	@Override
	public List<String> getConfigurationElementNames() {
		List<String> elementNames = new ArrayList<String>();
		elementNames.add("relatedResourcesLocator"); //$NON-NLS-1$
		return elementNames;
	}

	@Override
	public String getExtensionPointName() {
		// The full extension point id, including the plug-in prefix.
		return "fr.brarivan.traceability.ui.relatedResourcesLocator"; //$NON-NLS-1$

	}

}
