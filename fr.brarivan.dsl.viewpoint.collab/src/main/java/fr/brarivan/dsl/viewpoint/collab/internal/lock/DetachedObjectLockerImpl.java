package fr.brarivan.dsl.viewpoint.collab.internal.lock;

import fr.brarivan.dsl.viewpoint.collab.CDOViewpointActivator;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.lock.DetachedObjectLocker;
import fr.brarivan.mda.ecore.extender.business.api.permission.exception.LockedInstanceException;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.transaction.CDOCommitContext;
import org.eclipse.emf.cdo.transaction.CDODefaultTransactionHandler;
import org.eclipse.emf.cdo.transaction.CDOTransaction;

/**
 * Locks implicitly each stored object as it is detached from a transaction, while it can still be
 * located, and remembers it, so that its lock can be released if the detachment is rolled back.
 * A commit forgets the detached objects.
 */
public class DetachedObjectLockerImpl extends CDODefaultTransactionHandler implements DetachedObjectLocker {

	private final CDOTransaction transaction;

	private final Set<CDOObject> detachedObjects = new LinkedHashSet<CDOObject>();

	/**
	 * Constructor.
	 * 
	 * @param transaction
	 *            the transaction to watch
	 */
	public DetachedObjectLockerImpl(final CDOTransaction transaction) {
		this.transaction = transaction;
		transaction.addTransactionHandler(this);
	}

	public Set<CDOObject> getDetachedCDOObjects() {
		return detachedObjects;
	}

	@Override
	public void detachingObject(final CDOTransaction cdoTransaction, final CDOObject object) {
		if (object.cdoID() != null && !object.cdoID().isTemporary()) {
			try {
				CDOLockManager.INSTANCE.acquireLock(Collections.singleton(object), false, false);
			} catch (final LockedInstanceException e) {
				CDOViewpointActivator.getDefault().log(IStatus.WARNING, e.getMessage(), e);
			}
			detachedObjects.add(object);
		}
	}

	@Override
	public void committedTransaction(final CDOTransaction cdoTransaction, final CDOCommitContext commitContext) {
		detachedObjects.clear();
	}

	public void dispose() {
		if (!transaction.isClosed()) {
			transaction.removeTransactionHandler(this);
		}
		detachedObjects.clear();
	}
}
