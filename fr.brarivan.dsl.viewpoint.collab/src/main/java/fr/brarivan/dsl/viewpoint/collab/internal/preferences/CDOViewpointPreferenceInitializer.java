/*
 * Gives each collaborative preference a default in the activator's store, so a key the user never
 * set reads as false.
 */
package fr.brarivan.dsl.viewpoint.collab.internal.preferences;

import fr.brarivan.dsl.viewpoint.collab.CDOViewpointActivator;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOViewpointPreferenceKeys;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Every collaborative preference is off by default.
 */
public class CDOViewpointPreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		final IPreferenceStore store = CDOViewpointActivator.getDefault().getPreferenceStore();
		for (final CDOViewpointPreferenceKeys key : CDOViewpointPreferenceKeys.values()) {
			// The enum constant's name is the store key, so renaming a constant moves every stored
			// value to a new key.
			store.setDefault(key.name(), false);
		}
	}
}
