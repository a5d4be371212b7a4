package fr.brarivan.dsl.viewpoint.collab.internal.remotesession;

import fr.brarivan.dsl.viewpoint.DAnalysis;
import fr.brarivan.dsl.viewpoint.business.internal.session.danalysis.DAnalysisSessionImpl;
import fr.brarivan.dsl.viewpoint.collab.CDOViewpointActivator;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.internal.CDOSavePointsHandler;
import fr.brarivan.dsl.viewpoint.collab.internal.CDOSessionCommitListener;
import fr.brarivan.dsl.viewpoint.collab.internal.CDOStatusPrecommitListener;
import fr.brarivan.dsl.viewpoint.collab.internal.lock.CDOLockBasedPermissionAuthority;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import fr.brarivan.mda.ecore.extender.business.api.permission.PermissionAuthorityRegistry;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;

/**
 * A session that may be connected to a collaborative repository. Once connected, it owns a
 * transaction on the repository for its resource set, lock statuses come from the repository, and
 * its command stack is flushed after each commit of that transaction.
 */
public class CollaborativeDAnalysisSessionImpl extends DAnalysisSessionImpl implements CollaborativeSession {

	private RepositoryConfig repositoryConfig;

	private CDOSessionCommitListener commitListener;

	private CDOStatusPrecommitListener precommitListener;

	private CDOSavePointsHandler savePointsHandler;

	/**
	 * Constructor.
	 * 
	 * @param dAnalysis
	 *            the analysis held by the session resource
	 */
	public CollaborativeDAnalysisSessionImpl(final DAnalysis dAnalysis) {
		super(dAnalysis);
		// Registered before the session is opened, so that the listeners told of its opening find
		// the authority they listen to.
		PermissionAuthorityRegistry.getDefault().registerPermissionAuthority(
				getTransactionalEditingDomain().getResourceSet(), new CDOLockBasedPermissionAuthority());
	}

	/**
	 * The manager of the repository the session is connected to.
	 * 
	 * @param lookUp
	 *            when the session is not connected yet, whether to look the repository up from
	 *            its repository resources (and connect to it)
	 * @return the manager, or null
	 * @throws RepositoryConnectionException
	 *             if the repository found cannot be reached
	 */
	public CDORepositoryManager getRepositoryManager(final boolean lookUp) throws RepositoryConnectionException {
		if (repositoryConfig != null) {
			return CDORepositoryManagerRegistry.getRepositoryManager(repositoryConfig);
		}
		if (lookUp) {
			return CDORepositoryManagerRegistry.getRepositoryManager(this);
		}
		return null;
	}

	public CDORepositoryManager getRepositoryManager() throws RepositoryConnectionException {
		final CDORepositoryManager manager = getRepositoryManager(true);
		if (manager == null) {
			throw new RepositoryConnectionException("The session is not connected to a repository"); //$NON-NLS-1$
		}
		return manager;
	}

	public Collection<Resource> getAllSessionResources() {
		final Collection<Resource> resources = new LinkedHashSet<Resource>();
		if (getSessionResource() != null) {
			resources.add(getSessionResource());
		}
		resources.addAll(getSemanticResources());
		return resources;
	}

	public void connect(final RepositoryConfig config) throws RepositoryConnectionException {
		repositoryConfig = config;
		final CDORepositoryManager manager = CDORepositoryManagerRegistry.getRepositoryManager(config);
		manager.getOrCreateTransaction(this);
		final TransactionalEditingDomain domain = getTransactionalEditingDomain();
		if (precommitListener == null) {
			// Changes lock what they modify before they are applied, and a rolled back change
			// takes the repository transaction back with it.
			precommitListener = new CDOStatusPrecommitListener();
			domain.addResourceSetListener(precommitListener);
			savePointsHandler = new CDOSavePointsHandler(domain.getResourceSet());
			TransactionUtil.getAdapter(domain, TransactionalEditingDomain.Lifecycle.class)
					.addTransactionalEditingDomainListener(savePointsHandler);
		}
		savePointsHandler.setRepositoryManager(manager);
		if (commitListener == null) {
			commitListener = new CDOSessionCommitListener(this);
		}
		commitListener.register();
	}

	public File getFileForStoringChanges() {
		final String name = getSessionResource() != null ? getSessionResource().getURI().toString() : toString();
		return CDOViewpointActivator.getDefault().getStateLocation()
				.append("changes-" + Integer.toHexString(name.hashCode()) + ".bin").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void close(final IProgressMonitor monitor) {
		if (repositoryConfig != null) {
			if (commitListener != null && commitListener.isRegistered()) {
				commitListener.unregister();
			}
			try {
				final CDORepositoryManager manager = getRepositoryManager(false);
				if (manager != null) {
					manager.closeTransaction(this);
				}
			} catch (final RepositoryConnectionException e) {
				CDOViewpointActivator.getDefault().log(IStatus.WARNING, e.getMessage(), e);
			}
		}
		super.close(monitor);
	}
}
