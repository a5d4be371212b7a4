package fr.brarivan.dsl.viewpoint.collab.api;

import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The authentication managers, per repository.
 */
public final class CDOAuthenticationManagerRegistry {

	private static final Map<RepositoryConfig, CDOAuthenticationManager> MANAGERS = new ConcurrentHashMap<RepositoryConfig, CDOAuthenticationManager>();

	private CDOAuthenticationManagerRegistry() {
		// prevent instantiation
	}

	/**
	 * The manager for the given repository.
	 * 
	 * @param config
	 *            the repository
	 * @return the manager, or null when the repository needs no authentication
	 */
	public static CDOAuthenticationManager getAuthenticationManager(final RepositoryConfig config) {
		return MANAGERS.get(config);
	}

	public static void registerAuthenticationManager(final RepositoryConfig config,
			final CDOAuthenticationManager manager) {
		MANAGERS.put(config, manager);
	}

	public static void unregisterAuthenticationManager(final RepositoryConfig config) {
		MANAGERS.remove(config);
	}
}
