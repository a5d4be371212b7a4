package fr.brarivan.dsl.viewpoint.collab.api;

import com.google.common.collect.Maps;

import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.internal.remotesession.CollaborativeDAnalysisSessionImpl;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import java.util.Map;

import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Static and process-wide. Managers are keyed by configuration equality, and sessions map back to
 * their owning manager.
 */
public final class CDORepositoryManagerRegistry {
    private static Map<RepositoryConfig, CDORepositoryManager> configToManager = Maps.newHashMap();
    private static Map<CDOSession, CDORepositoryManager> cdoSessionsToManager = Maps.newHashMap();

    private CDORepositoryManagerRegistry() {
        // prevent instantiation
    }

    /**
     * Get the session relative CDO Repository Manager. If a repository has already been declared for
     * the given repositoryName on the same host and with the give port, return the same
     * CDORepositoryManager.
     * 
     * @param serverLocation
     *            the host name of the repository
     * @param serverPortNumber
     *            the server port number
     * @param repositoryName
     *            the name of the repository
     * @return A new CDORepositoryManager or the same one, if such a repository has already been
     *         declared.
     */
    public static CDORepositoryManager getRepositoryManager(final String serverLocation, final String serverPortNumber, final String repositoryName) {
        final RepositoryConfig repoConfig = CDOConfigUtils.createRepositoryConfig(serverLocation, serverPortNumber, repositoryName);
        return getRepositoryManager(repoConfig);
    }

    /**
     * Get the session relative CDO Repository Manager. If a repository has already been declared for
     * the given config,return the same CDORepositoryManager.
     * 
     * @param config
     *            the configuration for the repository
     * @return A new CDORepositoryManager or the same one, if such a repository has already been
     *         declared.
     */
    public static CDORepositoryManager getRepositoryManager(final RepositoryConfig config) {
        // A manager is created only for a configuration not yet registered. A repository name may
        // be registered only once, even for a different host or port.
        if (configToManager.get(config) == null) {
            for (final RepositoryConfig existingRepo : configToManager.keySet()) {
                // Existing entries with a null name never conflict.
                if (existingRepo.getRepositoryName() != null && existingRepo.getRepositoryName().equals(config.getRepositoryName())) {
                    // a repository name may only be registered once
                    throw new IllegalArgumentException("A repository with the same name has already been registered (at " + existingRepo.getHostLocation() + ")");
                }
            }
            configToManager.put(config, new CDORepositoryManager(config));
        }
        return configToManager.get(config);
    }

    /**
     * Remove the mapping for the given configuration.
     * 
     * @param config
     *            the {@link RepositoryConfig} to forget
     */
    public static void removeRepositoryManager(final RepositoryConfig config) {
        // Only forgets the configuration. The manager's session is neither closed nor removed from
        // the session map.
        configToManager.remove(config);
    }

    /**
     * Get a Repository Manager for the given session.
     * 
     * @param viewpointSession
     *            the session to get the repository manager for
     * @return the repository manager for the given session
     */
    public static CDORepositoryManager getRepositoryManager(final Session viewpointSession) throws RepositoryConnectionException {
        // Non-collaborative sessions yield null. A collaborative session must be a
        // CollaborativeDAnalysisSessionImpl, or the cast throws ClassCastException.
        if (viewpointSession instanceof CollaborativeSession) {
            final CollaborativeSession collaborativeSession = (CollaborativeSession) viewpointSession;
            CDORepositoryManager manager = null;
            if (((CollaborativeDAnalysisSessionImpl) viewpointSession).getRepositoryManager(false) == null) {
                CDOResource resource = null;
                // The first CDO resource wins. Semantic resources are searched before the other
                // session resources.
                for (final Resource r : viewpointSession.getSemanticResources()) {
                    if (r instanceof CDOResource) {
                        resource = (CDOResource) r;
                        break;
                    }
                }
                if (resource == null) {
                    for (final Resource r : collaborativeSession.getAllSessionResources()) {
                        if (r instanceof CDOResource) {
                            resource = (CDOResource) r;
                            break;
                        }
                    }
                }
                // Returns null when no CDO resource with a view is found or its CDO session is not
                // registered. When a manager is found, the session is connected with its
                // configuration.
                if (resource != null && resource.cdoView() != null) {
                    final CDOSession cdoSession = resource.cdoView().getSession();
                    manager = getRepositoryManager(cdoSession);
                    if (manager != null) {
                        collaborativeSession.connect(manager.getRepositoryConfiguration());
                    }
                }
            } else {
                manager = ((CollaborativeDAnalysisSessionImpl) viewpointSession).getRepositoryManager(false);

            }
            return manager;
        } else {
            return null;
        }
    }

    private static CDORepositoryManager getRepositoryManager(final CDOSession cdoSession) {
        return cdoSessionsToManager.get(cdoSession);
    }

    /**
     * Register a CDO Session / Manager couple. This is usually called from the {@link CDORepositoryManager}. 
     * 
     * @param manager
     *          the manager owning the session
     * @param session
     *          the session to register
     */
    static void registerCDORepositoryManager(final CDORepositoryManager manager, final CDOSession session) {
        // Registering the same session again replaces its previous manager.
        cdoSessionsToManager.put(session, manager);
    }

    /**
     * Unregister / forget the given session.
     * 
     * @param session
     *          the session to forget
     */
    static void unregisterRepositoryManager(final CDOSession session) {
        cdoSessionsToManager.remove(session);
    }
}
