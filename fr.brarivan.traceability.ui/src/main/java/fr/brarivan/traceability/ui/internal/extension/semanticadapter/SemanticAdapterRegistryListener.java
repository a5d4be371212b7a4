/*
 * Gives the abstract registry listener base the extension point id and the one configuration
 * element name that mark semantic adapter contributions. Each call builds a new one-element list.
 */
package fr.brarivan.traceability.ui.internal.extension.semanticadapter;

import fr.brarivan.traceability.ui.internal.extension.AbstractTraceabilityRegistryListener;

import java.util.ArrayList;
import java.util.List;

/**
 * This class listens to all registered semantic adapters.
 * 
 */
public class SemanticAdapterRegistryListener extends AbstractTraceabilityRegistryListener {
	
	@Override
	public List<String> getConfigurationElementNames() {
		final List<String> elementNames = new ArrayList<String>();
		elementNames.add("semanticAdapter"); //$NON-NLS-1$
		return elementNames;
	}

	@Override
	public String getExtensionPointName() {
		return "fr.brarivan.traceability.ui.semanticAdapter"; //$NON-NLS-1$
	}

}
