package fr.brarivan.dsl.viewpoint.collab.api.lock;

import fr.brarivan.dsl.viewpoint.collab.internal.lock.CDOLockManagerImpl;
import fr.brarivan.mda.ecore.extender.business.api.permission.exception.LockedInstanceException;

import java.util.Collection;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;

/**
 * Locks and unlocks model elements on the repository. Explicit locks are taken by the user and
 * kept until released; implicit locks are taken automatically on modified elements and released
 * with the transaction.
 */
public interface CDOLockManager {

	/** The shared lock manager. */
	CDOLockManager INSTANCE = new CDOLockManagerImpl();

	boolean isLockedByMe(EObject element);

	boolean isLockedByOthers(EObject element);

	boolean isLockedByAny(EObject element);

	boolean isUnlocked(EObject element);

	boolean isExplicitlyLockedByMe(EObject element);

	ViewpointCDOLockStrategy getLockStrategy();

	void setLockStrategy(ViewpointCDOLockStrategy lockStrategy);

	/**
	 * Locks the given elements.
	 * 
	 * @param elementsToLock
	 *            the elements
	 * @param lockExplicitly
	 *            true for a lock taken by the user, false for an implicit lock
	 * @param lockRecursively
	 *            true to lock their contents too
	 * @return the elements really locked by this call
	 * @throws LockedInstanceException
	 *             if an element is locked by another user or frozen
	 */
	Collection<CDOObject> acquireLock(Collection<CDOObject> elementsToLock, boolean lockExplicitly,
			boolean lockRecursively) throws LockedInstanceException;

	Command lockElementsFromNotification(Notification notification) throws LockedInstanceException;

	Command lockElementsFromNotifications(Collection<Notification> notifications) throws LockedInstanceException;

	void releaseExplicitLocks(Collection<? extends CDOObject> elementsToUnlock, boolean unlockRecursively);

	void releaseImpliciLocks(Collection<? extends CDOObject> elementsToUnlock, boolean unlockRecursively);

	void releaseAllImplicitLocksAcquiredByTransaction(CDOTransaction cdoTransaction);

	void transformTemporaryLocksIntoDurableLocks(CDOTransaction cdoTransaction);

	void dispose(CDOTransaction transaction);

	void computeLockedElementsFromDurableTransaction(CDOTransaction durableTransaction);

	void notifySessionsOfLockOperation(CDOSession localSession, Collection<CDOID> lockedElements);
}
