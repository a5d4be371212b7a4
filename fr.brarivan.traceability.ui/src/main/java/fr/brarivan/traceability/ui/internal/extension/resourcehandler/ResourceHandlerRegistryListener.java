package fr.brarivan.traceability.ui.internal.extension.resourcehandler;

import fr.brarivan.traceability.ui.internal.extension.AbstractTraceabilityRegistryListener;

import java.util.ArrayList;
import java.util.List;

/**
 * This class listens to all registered handlers of resources. It also acts as a registry to provide the user
 * with all enabled handlers of resources. 
 * 
 */
public class ResourceHandlerRegistryListener extends AbstractTraceabilityRegistryListener {

	
	/**
	 * Returns a new single-entry list on each call. The tag must match the element name used by
	 * contributions to the extension point.
	 */
	@Override
	public List<String> getConfigurationElementNames() {
		final List<String> elementNames = new ArrayList<String>();
		elementNames.add("resourcesHandler"); //$NON-NLS-1$
		return elementNames;
	}

	@Override
	public String getExtensionPointName() {
		// The full extension point id, including the plug-in prefix.
		return "fr.brarivan.traceability.ui.resources.handler"; //$NON-NLS-1$
	}

}
