package fr.brarivan.dsl.viewpoint.collab.internal.session;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.internal.remoteresource.RemoteResourceRegistry;

import org.eclipse.emf.cdo.internal.net4j.CDONet4jSessionConfigurationImpl;
import org.eclipse.emf.cdo.net4j.CDOSession;
import org.eclipse.net4j.util.container.IManagedContainer;
import org.eclipse.net4j.util.lifecycle.ILifecycle;
import org.eclipse.net4j.util.lifecycle.LifecycleEventAdapter;

/**
 * Opens the sessions of a repository manager. Failed requests go through
 * {@link ViewpointCloseSessionExceptionHandler}; when a session loses its connection (it stops
 * without having been closed), the user is warned and the sessions using the repository are
 * closed.
 */
public class ViewpointRecoveringCDOSessionConfigurationImpl extends CDONet4jSessionConfigurationImpl {

	private final CDORepositoryManager repositoryManager;

	private final IManagedContainer container;

	/**
	 * Constructor.
	 * 
	 * @param repositoryManager
	 *            the manager the sessions are opened for
	 * @param container
	 *            the container holding the connector
	 */
	public ViewpointRecoveringCDOSessionConfigurationImpl(final CDORepositoryManager repositoryManager,
			final IManagedContainer container) {
		this.repositoryManager = repositoryManager;
		this.container = container;
		setExceptionHandler(new ViewpointCloseSessionExceptionHandler());
	}

	@Override
	public CDOSession openSession() {
		final CDOSession session = super.openSession();
		RemoteResourceRegistry.getInstance().registerSession(session, repositoryManager.getRepositoryConfiguration());
		session.addListener(new LifecycleEventAdapter() {
			@Override
			protected void onDeactivated(final ILifecycle lifecycle) {
				session.removeListener(this);
				RemoteResourceRegistry.getInstance().unregisterSession(session);
				if (!session.isClosed()) {
					ViewpointCloseSessionExceptionHandler.handleNetworkBreakdown(repositoryManager
							.getRepositoryConfiguration());
					ViewpointCloseSessionExceptionHandler.handleRemoteServerDeactivation(repositoryManager);
				}
			}
		});
		return session;
	}
}
