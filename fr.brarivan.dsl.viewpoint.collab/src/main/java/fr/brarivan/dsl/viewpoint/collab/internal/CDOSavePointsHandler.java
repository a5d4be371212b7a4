/*
 * Keeps a CDO savepoint in step with each closed read-write transaction of the editing domain.
 * After a normal close, it collapses earlier savepoints when the CDO transaction is internal, and
 * records a new one. After a close whose status has ERROR or CANCEL severity, it rolls the CDO
 * transaction back to the recorded savepoint, or rolls the whole transaction back when no valid
 * savepoint exists, and then releases the locks on detached objects. Until setRepositoryManager is
 * called, closures are ignored. The last savepoint is the only state carried from one closure to
 * the next.
 */
package fr.brarivan.dsl.viewpoint.collab.internal;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.lock.DetachedObjectLocker;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.transaction.CDOSavepoint;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.spi.cdo.InternalCDOTransaction;
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.TransactionalEditingDomainEvent;
import org.eclipse.emf.transaction.TransactionalEditingDomainListener;
import org.eclipse.emf.transaction.TransactionalEditingDomainListenerImpl;

public class CDOSavePointsHandler extends TransactionalEditingDomainListenerImpl implements TransactionalEditingDomainListener {

	/**
	 * Null until setRepositoryManager is called; while it is null, transactionClosed does nothing
	 * for any transaction.
	 */
	private CDORepositoryManager repositoryManager;

	/**
	 * Replaced only by a savepoint that reports itself valid, so a failed or invalid setSavepoint
	 * keeps the older one as the rollback target.
	 */
	private CDOSavepoint lastSavepoint;

	/**
	 * The CDO transaction is looked up from this resource set, while the detached-object locker
	 * comes from the event source's resource set.
	 */
	private ResourceSet resourceSet;

	public CDOSavePointsHandler(ResourceSet resourceSet) {
		this.resourceSet = resourceSet;
	}

	public void setRepositoryManager(CDORepositoryManager repositoryManager) {
		this.repositoryManager = repositoryManager;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.emf.transaction.TransactionalEditingDomainListenerImpl#transactionClosed
	 * (org.eclipse.emf.transaction.TransactionalEditingDomainEvent)
	 */
	@Override
	public void transactionClosed(TransactionalEditingDomainEvent event) {
		Transaction transaction = event.getTransaction();
		if (!transaction.isReadOnly()) {
			try {
				if (repositoryManager != null) {
					DetachedObjectLocker detachedObjectLocker = repositoryManager
							.getDetachedObjectLocker(event.getSource().getResourceSet());
					// Starts empty so that, without a locker, the unlock step and the final clear
					// below run on an empty set.
					Set<CDOObject> detachedCDOObjects = new HashSet<CDOObject>();
					if (detachedObjectLocker != null) {
						detachedCDOObjects = detachedObjectLocker
								.getDetachedCDOObjects();
					}

					if (isIndicatingRollack(event)) {
						// A savepoint that is no longer valid cannot be rolled back to, so it
						// falls through to the full rollback.
						if (lastSavepoint != null && lastSavepoint.isValid()) {
							lastSavepoint.rollback();
						} else {
							// No valid savepoint is available, so the whole CDO transaction is
							// rolled back.
							CDOTransaction cdoTransaction = repositoryManager
									.getOrCreateTransaction(resourceSet);
							cdoTransaction.rollback();
						}
						// Locks of detached objects are released only on rollback; a normal close
						// leaves them held.
						unlockDetachedCDOObjects(detachedCDOObjects);
					} else {
						try {
							CDOTransaction cdoTransaction = repositoryManager.getOrCreateTransaction(resourceSet);
							if (cdoTransaction instanceof InternalCDOTransaction) {
								InternalCDOTransaction internalCDOTransaction = (InternalCDOTransaction) cdoTransaction;
								// Earlier savepoints are collapsed before the new one is set; a
								// transaction that is not internal skips this step.
								internalCDOTransaction.collapseSavepoints(DummyCommitContext.INSTANCE);
							}
							CDOSavepoint candidateSavePoint = repositoryManager
									.getOrCreateTransaction(resourceSet).setSavepoint();
							// If setSavepoint throws IllegalStateException, the catch below leaves
							// lastSavepoint unchanged.
							if (candidateSavePoint.isValid()) {
								lastSavepoint = candidateSavePoint;
							}
						} catch (IllegalStateException e) {
							// The savepoint could not be set; it is ignored.
						}
					}
					detachedCDOObjects.clear();
				}
			} catch (RepositoryConnectionException e) {
				// nothing to do.
			}
		}
	}

	/**
	 * An empty set makes no call to the lock manager.
	 */
	private void unlockDetachedCDOObjects(Set<CDOObject> detachedCDOObjects) {
		if (!detachedCDOObjects.isEmpty()) {
			CDOLockManager.INSTANCE.releaseImpliciLocks(detachedCDOObjects, false);
		}
	}

	/**
	 * The mask is 4|8 = 12. A status of ERROR severity gives 4 & 12 = 4 and returns true, while
	 * WARNING (2) or OK (0) gives 0 and returns false.
	 */
	private boolean isIndicatingRollack(TransactionalEditingDomainEvent event) {
		// Only ERROR and CANCEL severities count as a rollback; INFO and WARNING do not.
		if (event.getTransaction().getStatus().matches(IStatus.ERROR | IStatus.CANCEL)) {
			return true;
		}
		return false;
	}

}
