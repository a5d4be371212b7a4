package fr.brarivan.dsl.viewpoint.collab.api.preferences;

/**
 * Keys of the collaborative preferences; the key is the constant's name.
 */
public enum CDOViewpointPreferenceKeys {
	/** Locks survive the session (durable locking areas). */
	PREF_ENABLE_DURABLE_LOCKING,
	/** Saving stores the changes locally, committing sends them to the repository. */
	PREF_ENABLE_SAVE_AND_COMMIT_DECORELATION,
	/** Sessions are created as collaborative sessions. */
	COLLABORATIVE_MODE_ACTIVATED;
}
