package fr.brarivan.dsl.viewpoint.collab.internal.remotesession.command;

import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.collab.CDOViewpointActivator;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Closes a session whose repository is gone: its transaction first (as far as it can be without
 * the repository), then the session itself.
 */
public class CloseUISessionsByJob extends Job {

	private final Session session;

	private final CDORepositoryManager repositoryManager;

	private final String message;

	/**
	 * Constructor.
	 * 
	 * @param session
	 *            the session to close
	 * @param repositoryManager
	 *            the manager of the lost repository
	 * @param message
	 *            why the session is closed, logged
	 */
	public CloseUISessionsByJob(final Session session, final CDORepositoryManager repositoryManager,
			final String message) {
		super("Close session"); //$NON-NLS-1$
		this.session = session;
		this.repositoryManager = repositoryManager;
		this.message = message;
	}

	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		if (session instanceof CollaborativeSession) {
			try {
				repositoryManager.closeTransaction((CollaborativeSession) session);
			} catch (final RuntimeException e) {
				// The repository is gone: the transaction cannot be rolled back on it.
				CDOViewpointActivator.getDefault().logForDebug(e.getMessage(), e);
			}
		}
		if (session.isOpen()) {
			session.close(monitor);
		}
		CDOViewpointActivator.getDefault().log(IStatus.WARNING, message, null);
		return Status.OK_STATUS;
	}
}
