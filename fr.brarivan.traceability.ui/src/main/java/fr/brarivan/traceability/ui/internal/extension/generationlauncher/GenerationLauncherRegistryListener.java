package fr.brarivan.traceability.ui.internal.extension.generationlauncher;

import fr.brarivan.traceability.ui.internal.extension.AbstractTraceabilityRegistryListener;

import java.util.ArrayList;
import java.util.List;

/**
 * This class listens to all registered generation launchers. It also acts as a registry to provide the user
 * with all enabled generation launchers.
 * 
 */
public class GenerationLauncherRegistryListener extends AbstractTraceabilityRegistryListener {

	/**
	 * Returns a new single-entry list on each call. The tag must match the element name used by
	 * contributions to the extension point.
	 */
	@Override
	public List<String> getConfigurationElementNames() {
		List<String> elementNames = new ArrayList<String>();
		elementNames.add("launcher"); //$NON-NLS-1$
		return elementNames;
	}

	@Override
	public String getExtensionPointName() {
		// The full extension point id, including the plug-in prefix.
		return "fr.brarivan.traceability.ui.generationLauncher"; //$NON-NLS-1$
	}
}
