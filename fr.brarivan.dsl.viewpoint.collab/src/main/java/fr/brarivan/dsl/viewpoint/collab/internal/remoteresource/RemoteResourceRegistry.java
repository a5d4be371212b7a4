package fr.brarivan.dsl.viewpoint.collab.internal.remoteresource;

import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.CdoconfigFactory;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RemoteResourceConfig;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Tells which repository a resource comes from. The sessions opened on a repository are recorded
 * with its configuration; a repository resource is then described by the configuration of its
 * view's session and its path.
 */
public final class RemoteResourceRegistry {

	private static final RemoteResourceRegistry INSTANCE = new RemoteResourceRegistry();

	private final Map<CDOSession, RepositoryConfig> sessionToConfig = new ConcurrentHashMap<CDOSession, RepositoryConfig>();

	private RemoteResourceRegistry() {
		// shared instance
	}

	public static RemoteResourceRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Records the repository a session is opened on.
	 * 
	 * @param session
	 *            the session
	 * @param config
	 *            the repository
	 */
	public void registerSession(final CDOSession session, final RepositoryConfig config) {
		sessionToConfig.put(session, config);
	}

	/**
	 * Forgets a session.
	 * 
	 * @param session
	 *            the session
	 */
	public void unregisterSession(final CDOSession session) {
		sessionToConfig.remove(session);
	}

	/**
	 * Describes where the given resource is held.
	 * 
	 * @param resource
	 *            a resource
	 * @return its remote description, or null if it is no resource of a known repository
	 */
	public RemoteResourceConfig getRemoteResourceConfig(final Resource resource) {
		if (resource instanceof CDOResource) {
			final CDOView view = ((CDOResource) resource).cdoView();
			if (view != null && view.getSession() != null) {
				final RepositoryConfig config = sessionToConfig.get(view.getSession());
				if (config != null) {
					final RepositoryConfig copy = CdoconfigFactory.eINSTANCE.createRepositoryConfig();
					copy.setHostLocation(config.getHostLocation());
					copy.setRepositoryName(config.getRepositoryName());
					final RemoteResourceConfig remoteResourceConfig = CdoconfigFactory.eINSTANCE
							.createRemoteResourceConfig();
					remoteResourceConfig.setRepositoryConfig(copy);
					remoteResourceConfig.setResourcePath(((CDOResource) resource).getPath());
					return remoteResourceConfig;
				}
			}
		}
		return null;
	}
}
