// Stand-in for CDO's CDOSession (not served on Maven Central): a client's connection to one repository, opening views and transactions.
package org.eclipse.emf.cdo.session;

import org.eclipse.emf.cdo.common.CDOCommonSession;
import org.eclipse.emf.cdo.common.branch.CDOBranch;
import org.eclipse.emf.cdo.common.branch.CDOBranchManager;
import org.eclipse.emf.cdo.session.remote.CDORemoteSessionManager;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.net4j.util.container.IContainer;

public interface CDOSession extends CDOCommonSession, IContainer<CDOView> {
	String getRepositoryName();

	/** The repository's UUID, the authority of the "cdo:" URIs of its resources. */
	String getRepositoryUUID();

	CDOBranchManager getBranchManager();

	CDORemoteSessionManager getRemoteSessionManager();

	CDOView openView();

	CDOView openView(ResourceSet resourceSet);

	CDOTransaction openTransaction();

	CDOTransaction openTransaction(ResourceSet resourceSet);

	CDOTransaction openTransaction(CDOBranch branch);

	CDOTransaction openTransaction(CDOBranch branch, ResourceSet resourceSet);

	/**
	 * Opens a transaction owning the locks of the lock area with that id.
	 * 
	 * @throws org.eclipse.emf.cdo.common.lock.IDurableLockingManager.LockAreaNotFoundException
	 *             if the repository has no such lock area
	 */
	CDOTransaction openTransaction(String durableLockingID);

	CDOTransaction openTransaction(String durableLockingID, ResourceSet resourceSet);

	/** The open views and transactions. */
	CDOView[] getViews();

	Options options();

	interface Options extends CDOCommonSession.Options {
		void setPassiveUpdateEnabled(boolean enabled);

		void setPassiveUpdateMode(PassiveUpdateMode mode);
	}

	/** Asked what to do when a request to the repository fails; it may retry or rethrow. */
	interface ExceptionHandler {
		void handleException(CDOSession session, int attempt, Exception exception) throws Exception;
	}
}
