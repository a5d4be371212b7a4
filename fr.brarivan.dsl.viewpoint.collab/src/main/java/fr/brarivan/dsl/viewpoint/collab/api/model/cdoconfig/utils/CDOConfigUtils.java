package fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils;

import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.CdoconfigFactory;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RemoteResourceConfig;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

/**
 * Builds repository configurations.
 */
public final class CDOConfigUtils {

	private CDOConfigUtils() {
		// prevent instantiation
	}

	/**
	 * Creates the configuration of the repository at the given place.
	 * 
	 * @param host
	 *            the host name
	 * @param port
	 *            the port number
	 * @param repositoryName
	 *            the repository name
	 * @return a configuration whose host location is "host:port"
	 */
	public static RepositoryConfig createRepositoryConfig(final String host, final String port,
			final String repositoryName) {
		final RepositoryConfig config = CdoconfigFactory.eINSTANCE.createRepositoryConfig();
		config.setHostLocation(host + ":" + port); //$NON-NLS-1$
		config.setRepositoryName(repositoryName);
		return config;
	}

	/**
	 * Creates the configuration of the repository holding the given remote resource.
	 * 
	 * @param remoteResourceConfig
	 *            the remote resource
	 * @return a new configuration equal to the remote resource's one
	 */
	public static RepositoryConfig createRepositoryConfig(final RemoteResourceConfig remoteResourceConfig) {
		final RepositoryConfig config = CdoconfigFactory.eINSTANCE.createRepositoryConfig();
		final RepositoryConfig source = remoteResourceConfig.getRepositoryConfig();
		if (source != null) {
			config.setHostLocation(source.getHostLocation());
			config.setRepositoryName(source.getRepositoryName());
		}
		return config;
	}
}
