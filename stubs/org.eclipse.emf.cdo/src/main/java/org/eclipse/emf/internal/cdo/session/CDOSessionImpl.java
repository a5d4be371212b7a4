// Stand-in for CDO's client session (not served on Maven Central): a session on a repository of this JVM,
// opening views and transactions, receiving the repository's commits and the other sessions' messages.
package org.eclipse.emf.internal.cdo.session;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.emf.cdo.common.branch.CDOBranch;
import org.eclipse.emf.cdo.common.branch.CDOBranchManager;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.internal.server.CommitInfo;
import org.eclipse.emf.cdo.internal.server.LockOwner;
import org.eclipse.emf.cdo.internal.server.Repository;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.session.CDOSessionInvalidationEvent;
import org.eclipse.emf.cdo.session.remote.CDORemoteSessionManager;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.internal.cdo.transaction.CDOTransactionImpl;
import org.eclipse.emf.internal.cdo.view.CDOViewImpl;
import org.eclipse.emf.spi.cdo.CDOSessionProtocol;
import org.eclipse.emf.spi.cdo.InternalCDOSession;
import org.eclipse.net4j.connector.ConnectorException;
import org.eclipse.net4j.connector.IConnector;
import org.eclipse.net4j.util.event.Event;
import org.eclipse.net4j.util.lifecycle.Lifecycle;

public class CDOSessionImpl extends Lifecycle implements org.eclipse.emf.cdo.net4j.CDOSession, InternalCDOSession {
	private final Repository repository;

	private final IConnector connector;

	private final String userID;

	private final int sessionID;

	private final CDOSession.ExceptionHandler exceptionHandler;

	private final DelegatingSessionProtocol protocol;

	private final OptionsImpl options = new OptionsImpl();

	private final RemoteSessionManagerImpl remoteSessionManager = new RemoteSessionManagerImpl(this);

	private final List<CDOViewImpl> views = new CopyOnWriteArrayList<CDOViewImpl>();

	private int lastViewID;

	private volatile boolean closed;

	public CDOSessionImpl(Repository repository, IConnector connector, String userID,
			CDOSession.ExceptionHandler exceptionHandler, boolean passiveUpdateEnabled) {
		this.repository = repository;
		this.connector = connector;
		this.userID = userID;
		this.exceptionHandler = exceptionHandler;
		options.passiveUpdateEnabled = passiveUpdateEnabled;
		protocol = new DelegatingSessionProtocol(this, new CDOSessionProtocol() {
			public CDOSession getSession() {
				return CDOSessionImpl.this;
			}

			public boolean isConnected() {
				return CDOSessionImpl.this.repository.isActive() && !CDOSessionImpl.this.closed;
			}
		});
		sessionID = repository.addSession(this);
		activate();
	}

	/**
	 * The repository, for a request of this session.
	 * 
	 * @throws IllegalStateException
	 *             if the session is closed
	 * @throws ConnectorException
	 *             if the connection is lost (after the exception handler had its say)
	 */
	public Repository server() {
		if (closed) {
			throw new IllegalStateException("Session closed: " + this); //$NON-NLS-1$
		}
		if (!repository.isActive() || protocol.getDelegate() == null) {
			ConnectorException ex = new ConnectorException("Connection to repository " + repository.getName() + " lost"); //$NON-NLS-1$ //$NON-NLS-2$
			// The handler is called once with attempt 0, and the lost-connection exception is
			// thrown even when the handler returns normally; CDO's session protocol instead
			// retries the failed request after a handler that returns without throwing.
			if (exceptionHandler != null) {
				try {
					exceptionHandler.handleException(this, 0, ex);
				} catch (RuntimeException handled) {
					throw handled;
				} catch (Exception handled) {
					throw new ConnectorException(handled.getMessage(), handled);
				}
			}
			throw ex;
		}
		return repository;
	}

	/** Called by the repository when it stops: requests fail from now on. */
	public void connectionLost() {
		protocol.setDelegate(null);
		deactivate();
	}

	public Repository getRepository() {
		return repository;
	}

	public int getSessionID() {
		return sessionID;
	}

	public String getUserID() {
		return userID;
	}

	public String getRepositoryName() {
		return repository.getName();
	}

	public String getRepositoryUUID() {
		return repository.getUUID();
	}

	public IConnector getConnector() {
		return connector;
	}

	public CDOSessionProtocol getSessionProtocol() {
		return protocol;
	}

	public CDOSession.ExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}

	public CDOBranchManager getBranchManager() {
		server();
		// Only the main branch is known here: any other branch ID or path gives null, whereas
		// CDO's branch manager can also return the repository's other branches.
		return new CDOBranchManager() {
			public CDOBranch getMainBranch() {
				return repository.getMainBranch();
			}

			public CDOBranch getBranch(int branchID) {
				return branchID == CDOBranch.MAIN_BRANCH_ID ? repository.getMainBranch() : null;
			}

			public CDOBranch getBranch(String path) {
				return CDOBranch.MAIN_BRANCH_NAME.equals(path) ? repository.getMainBranch() : null;
			}
		};
	}

	public CDORemoteSessionManager getRemoteSessionManager() {
		return remoteSessionManager;
	}

	public RemoteSessionManagerImpl getRemoteSessionManagerImpl() {
		return remoteSessionManager;
	}

	public CDOView openView() {
		return openView(new ResourceSetImpl());
	}

	public CDOView openView(ResourceSet resourceSet) {
		return register(new CDOViewImpl(this, nextViewID(), repository.getMainBranch(), resourceSet, null));
	}

	public CDOTransaction openTransaction() {
		return openTransaction(new ResourceSetImpl());
	}

	public CDOTransaction openTransaction(ResourceSet resourceSet) {
		return openTransaction(repository.getMainBranch(), resourceSet);
	}

	public CDOTransaction openTransaction(CDOBranch branch) {
		return openTransaction(branch, new ResourceSetImpl());
	}

	public CDOTransaction openTransaction(CDOBranch branch, ResourceSet resourceSet) {
		server();
		// Any branch but the main one is refused here, whereas CDO opens transactions on the other
		// branches of a repository that supports branching.
		if (branch == null || !branch.isMainBranch()) {
			throw new IllegalArgumentException("Unknown branch: " + branch); //$NON-NLS-1$
		}
		return register(new CDOTransactionImpl(this, nextViewID(), branch, resourceSet, null));
	}

	public CDOTransaction openTransaction(String durableLockingID) {
		return openTransaction(durableLockingID, new ResourceSetImpl());
	}

	public CDOTransaction openTransaction(String durableLockingID, ResourceSet resourceSet) {
		LockOwner area = server().getLockArea(durableLockingID);
		return register(new CDOTransactionImpl(this, nextViewID(), repository.getMainBranch(), resourceSet, area));
	}

	private synchronized int nextViewID() {
		return ++lastViewID;
	}

	private <T extends CDOViewImpl> T register(T view) {
		views.add(view);
		return view;
	}

	/** Called by a view that closes. */
	public void viewClosed(CDOViewImpl view) {
		views.remove(view);
	}

	public CDOView[] getViews() {
		return views.toArray(new CDOView[views.size()]);
	}

	public CDOView[] getElements() {
		return getViews();
	}

	public boolean isEmpty() {
		return views.isEmpty();
	}

	public org.eclipse.emf.cdo.net4j.CDOSession.Options options() {
		return options;
	}

	public boolean isClosed() {
		return closed;
	}

	public void close() {
		if (closed) {
			return;
		}
		for (CDOViewImpl view : new ArrayList<CDOViewImpl>(views)) {
			view.close();
		}
		closed = true;
		repository.removeSession(this);
		protocol.setDelegate(null);
		deactivate();
	}

	/**
	 * A commit happened in the repository: the other views of the committing session and, with
	 * passive updates, the views of other sessions take the changes; then the session's listeners
	 * hear of it.
	 */
	public void handleCommit(CommitInfo info, CDOSessionImpl committer, CDOTransactionImpl transaction) {
		boolean local = committer == this;
		if (closed || (!local && !options.passiveUpdateEnabled)) {
			return;
		}
		for (CDOViewImpl view : views) {
			if (view != transaction && !view.isClosed()) {
				try {
					view.handleCommit(info);
				} catch (RuntimeException ex) {
					// One view failing to take the changes does not keep the others from them.
					ex.printStackTrace();
				}
			}
		}
		fireEvent(new InvalidationEvent(this, !local, local ? transaction : null, info));
	}

	@Override
	public String toString() {
		return "CDOSession[" + sessionID + ", " + repository.getName() + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private final class OptionsImpl implements org.eclipse.emf.cdo.net4j.CDOSession.Options {
		private volatile boolean passiveUpdateEnabled = true;

		private volatile PassiveUpdateMode passiveUpdateMode = PassiveUpdateMode.INVALIDATIONS;

		private volatile int commitTimeout = 300;

		public boolean isPassiveUpdateEnabled() {
			return passiveUpdateEnabled;
		}

		/**
		 * Only the flag changes here; CDO's session options also notify their listeners when
		 * passive updates are switched.
		 */
		public void setPassiveUpdateEnabled(boolean enabled) {
			passiveUpdateEnabled = enabled;
		}

		public PassiveUpdateMode getPassiveUpdateMode() {
			return passiveUpdateMode;
		}

		public void setPassiveUpdateMode(PassiveUpdateMode mode) {
			passiveUpdateMode = mode;
		}

		public int getCommitTimeout() {
			return commitTimeout;
		}

		public void setCommitTimeout(int commitTimeout) {
			this.commitTimeout = commitTimeout;
		}
	}

	private static final class InvalidationEvent extends Event implements CDOSessionInvalidationEvent {
		private final boolean remote;

		private final CDOTransaction localTransaction;

		private final CommitInfo info;

		InvalidationEvent(CDOSessionImpl session, boolean remote, CDOTransaction localTransaction, CommitInfo info) {
			super(session);
			this.remote = remote;
			this.localTransaction = localTransaction;
			this.info = info;
		}

		@Override
		public CDOSession getSource() {
			return (CDOSession) super.getSource();
		}

		public boolean isRemote() {
			return remote;
		}

		public CDOTransaction getLocalTransaction() {
			return localTransaction;
		}

		public CDOBranch getBranch() {
			return ((CDOSessionImpl) getSource()).repository.getMainBranch();
		}

		public long getTimeStamp() {
			return info.getTimeStamp();
		}

		public Set<CDOID> getNewObjects() {
			return new LinkedHashSet<CDOID>(info.getNewIDs());
		}

		public Set<CDOID> getChangedObjects() {
			return new LinkedHashSet<CDOID>(info.getChangedIDs());
		}

		public Set<CDOID> getDetachedObjects() {
			return new LinkedHashSet<CDOID>(info.getDetachedIDs());
		}
	}
}
