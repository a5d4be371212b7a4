package fr.brarivan.dsl.viewpoint.collab.internal.lock;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import fr.brarivan.dsl.common.tools.api.util.Option;
import fr.brarivan.dsl.viewpoint.collab.CDOViewpointActivator;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.lock.LockEvent;
import fr.brarivan.dsl.viewpoint.collab.api.lock.LockMessageEncoder;
import fr.brarivan.dsl.viewpoint.collab.api.lock.ViewpointCDOLockStrategy;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.api.util.CDOViewpointUtil;
import fr.brarivan.dsl.viewpoint.collab.internal.lock.commands.LockTriggerCommand;
import fr.brarivan.dsl.viewpoint.collab.internal.remoteresource.RemoteResourceRegistry;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RemoteResourceConfig;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import fr.brarivan.mda.ecore.extender.business.api.permission.IPermissionAuthority;
import fr.brarivan.mda.ecore.extender.business.api.permission.PermissionAuthorityRegistry;
import fr.brarivan.mda.ecore.extender.business.api.permission.exception.LockedInstanceException;
import fr.brarivan.mda.ecore.extender.business.internal.permission.ReadOnlyWrapperPermissionAuthority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.cdo.CDOLock;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.session.remote.CDORemoteSession;
import org.eclipse.emf.cdo.session.remote.CDORemoteSessionMessage;
import org.eclipse.emf.cdo.transaction.CDOPushTransaction;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.ObjectNotFoundException;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.net4j.util.concurrent.IRWLockManager;
import org.eclipse.net4j.util.event.IListener;

/**
 * Default implementation of {@link CDOLockManager}.
 */
public final class CDOLockManagerImpl implements CDOLockManager {

	/**
	 * The lock type used to lock CDO objects.
	 */
	private static final IRWLockManager.LockType CDO_WRITE_LOCK = IRWLockManager.LockType.WRITE;

	/**
	 * The lock strategy used when considering locking elements in some methods.
	 */
	private ViewpointCDOLockStrategy lockStrategy = new WrappedLockStrategy();

	/**
	 * A map containing the IDs of all elements that have been automatically locked (from notifications) by the local
	 * client for a given transaction.
	 */
	private final Map<CDOTransaction, Set<CDOID>> transactionToAutomaticallyLockedElements = Maps.newHashMap();

	/**
	 * A map containing the IDs of all elements that have been explicitely (by the user) locked by the local client for
	 * a given transaction.
	 */
	private final Map<CDOTransaction, Set<CDOID>> transactionToExplicitlyLockedElements = Maps.newHashMap();

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager#isLockedByMe(org.eclipse.emf.ecore.EObject)
	 */
	public boolean isLockedByMe(EObject element) {
		// An IllegalStateException from the lookup or the lock query counts as not locked.
		try {
			final Option<CDOObject> cdoElement = CDOViewpointUtil.getCDOObject(element);
			if (!cdoElement.some()) {
				return false;
			}
			return cdoElement.get().cdoWriteLock().isLocked();
		} catch (final IllegalStateException e) {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager#isLockedByOthers(org.eclipse.emf.ecore.EObject)
	 */
	public boolean isLockedByOthers(EObject element) {
		try {
			final Option<CDOObject> cdoElement = CDOViewpointUtil.getCDOObject(element);
			if (!cdoElement.some()) {
				return false;
			}
			return cdoElement.get().cdoWriteLock().isLockedByOthers();
		} catch (final IllegalStateException e) {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager#isLockedByAny(org.eclipse.emf.ecore.EObject)
	 */
	public boolean isLockedByAny(EObject element) {
		return !isUnlocked(element);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager#isUnlocked(org.eclipse.emf.ecore.EObject)
	 */
	public boolean isUnlocked(EObject element) {
		try {
			final Option<CDOObject> cdoElement = CDOViewpointUtil.getCDOObject(element);
			if (!cdoElement.some()) {
				return true;
			}
			final CDOLock cdoWriteLock = cdoElement.get().cdoWriteLock();
			// Non-CDO elements and lookups that throw count as unlocked, so isLockedByAny returns
			// false for them.
			return !cdoWriteLock.isLockedByOthers() && !cdoWriteLock.isLocked();
		} catch (final IllegalStateException e) {
			return true;
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager#getLockStrategy()
	 */
	public ViewpointCDOLockStrategy getLockStrategy() {
		return lockStrategy;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager#setLockStrategy(ViewpointCDOLockStrategy)
	 */
	public void setLockStrategy(ViewpointCDOLockStrategy lockStrategy) {
		// The strategy must not be null, because the notification filtering and element lookup
		// call it without a check.
		this.lockStrategy = lockStrategy;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager#acquireLock(java.util.Collection, boolean, boolean)
	 * @throws LockedInstanceException
	 */
	public Collection<CDOObject> acquireLock(final Collection<CDOObject> elementsToLock, final boolean lockExplicitly,
			boolean lockRecursively) throws LockedInstanceException {
		// First check that all elements to lock are not locked by others.
		final Collection<CDOObject> allElementsToLock = checkLockStatusOfElementsToLock(elementsToLock, lockExplicitly);
		// An empty result means every requested element was already locked by this client, was
		// already recorded, had no persisted ID or was not a CDO object. No server call or
		// notification is needed.
		if (allElementsToLock.isEmpty()) {
			// Don't go further - all elements to lock have already been locked before.
			return allElementsToLock;
		}

		final RemoteResourceRegistry remoteRegistry = RemoteResourceRegistry.getInstance();
		Map<CDOTransaction, Set<CDOObject>> elementsPerTransactions;
		try {
			// Then get elements to lock per transactions, since we manipulate elements that may not belong to same
			// transactions.
			elementsPerTransactions = getElementsToLockSortedByTransaction(remoteRegistry, allElementsToLock,
					lockExplicitly, lockRecursively);
		} catch (RepositoryConnectionException e) {
			// Only the message of the connection failure is kept. At this point nothing has been
			// locked yet.
			throw new LockedInstanceException(e.getMessage());
		}
		final Iterator<Map.Entry<CDOTransaction, Set<CDOObject>>> iterator = elementsPerTransactions.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			final Map.Entry<CDOTransaction, Set<CDOObject>> entry = iterator.next();
			final CDOTransaction cdoTransaction = entry.getKey();
			try {
				// Perform the locking.
				final Set<CDOObject> elementToLockCollection = entry.getValue();
				// One lockObjects call per transaction covers that transaction's whole set. An
				// InterruptedException becomes a LockedInstanceException, but transactions handled
				// in earlier iterations keep their locks and their recorded IDs.
				cdoTransaction.lockObjects(elementToLockCollection, CDO_WRITE_LOCK, 150000000L);

				// Update internal data structures.
				Set<CDOID> elementsToLocIDs = new LinkedHashSet<CDOID>();
				for (CDOObject cdoObject : elementToLockCollection) {
					elementsToLocIDs.add(cdoObject.cdoID());
				}
				// The IDs are recorded only after the server call returns, so a failed lockObjects
				// leaves the bookkeeping unchanged for this transaction.
				addLockedObjectsForTransaction(cdoTransaction, elementsToLocIDs, lockExplicitly);

				// Notify local listeners and remote sessions of lock operation.
				notifySessionsOfLockOperation(cdoTransaction.getSession(), elementsToLocIDs);

				IPermissionAuthority permissionAuthority = PermissionAuthorityRegistry.getDefault()
						.getPermissionAuthority(cdoTransaction.getResourceSet());
				permissionAuthority.notifyLock(elementToLockCollection);
			} catch (final InterruptedException exception) {
				throw new LockedInstanceException(exception.getMessage());
			}
		}
		return allElementsToLock;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager#lockElementsFromNotification(org.eclipse.emf.common.notify.Notification)
	 * @throws LockedInstanceException
	 */
	public Command lockElementsFromNotification(Notification notification) throws LockedInstanceException {
		return lockElementsFromNotifications(Collections.singletonList(notification));
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager#lockElementsFromNotifications(java.util.Collection)
	 * @throws LockedInstanceException
	 */
	public Command lockElementsFromNotifications(Collection<Notification> notifications)
			throws LockedInstanceException {
		// The method returns null when no relevant notification yields an element to lock, so
		// callers must accept a null command.
		Command triggerCommand = null;
		// First filters notifications to process.
		final Collection<Notification> relevantNotifications = getRelevantNotifications(notifications);
		// Then retrieve dependent elements to lock.
		final Collection<CDOObject> elementsToLock = getElementsToLock(relevantNotifications);
		if (!elementsToLock.isEmpty()) {
			// Then lock elements.
			final Collection<CDOObject> lockedCDOObjects = acquireLock(elementsToLock, false, false);

			// Then create a command holding the locked elements.
			triggerCommand = new LockTriggerCommand(lockedCDOObjects);
		}
		return triggerCommand;
	}

	/**
	 * Retrieve model elements to lock from given notifications using the current lock strategy.
	 * 
	 * @param relevantNotifications
	 *            the notifications to examine.
	 * @return Collection of model elements to lock.
	 */
	private Collection<CDOObject> getElementsToLock(Collection<Notification> relevantNotifications) {
		// All elements to lock.
		final Collection<CDOObject> elementsToLock = new ArrayList<CDOObject>();
		// Get elements to lock for each notifications
		for (final Notification relevantNotification : relevantNotifications) {
			final Collection<? extends CDOObject> elementsToLockForCurrentNotif = lockStrategy
					.getElementsToLock(relevantNotification);
			// A strategy may return null for a notification, and that is treated as nothing to
			// lock.
			if (elementsToLockForCurrentNotif != null && !elementsToLockForCurrentNotif.isEmpty()) {
				elementsToLock.addAll(elementsToLockForCurrentNotif);
			}
		}
		return elementsToLock;
	}

	/**
	 * Retrieve relevant notifications from the given collection using the current lock strategy.
	 * 
	 * @param notifications
	 *            the collection of notifications to filter.
	 * @return the relevant notifications.
	 */
	private Collection<Notification> getRelevantNotifications(Collection<Notification> notifications) {
		// All relevant notifications.
		final Collection<Notification> relevantNotifications = new ArrayList<Notification>();
		// And filter the input notifications.
		for (final Notification notification : notifications) {
			if (lockStrategy.isRelevantNotification(notification)) {
				relevantNotifications.add(notification);
			}
		}
		return relevantNotifications;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager#releaseExplicitLocks(java.util.Collection, boolean)
	 */
	public void releaseExplicitLocks(Collection<? extends CDOObject> elementsToUnlock, boolean unlockRecursively) {
		// Prepare data structures for the unlock operation.
		final Map<CDOTransaction, Set<CDOObject>> elementsToUnlockPerTransactions = this
				.getElementsToUnlockSortedByTransaction(elementsToUnlock, unlockRecursively, true);

		// True removes the released IDs from the explicit record after the server unlock.
		this.doUnlockElements(elementsToUnlockPerTransactions, true /* all explicitly lock elements */);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager#releaseImpliciLocks(java.util.Collection, boolean)
	 */
	public void releaseImpliciLocks(Collection<? extends CDOObject> elementsToUnlock, boolean unlockRecursively) {
		// Prepare data structures for the unlock operation.
		final Map<CDOTransaction, Set<CDOObject>> elementsToUnlockPerTransactions = this
				.getElementsToUnlockSortedByTransaction(elementsToUnlock, unlockRecursively, false);

		// False removes the released IDs from the automatic record after the server unlock.
		this.doUnlockElements(elementsToUnlockPerTransactions, false /* not explicitly lock elements */);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager#releaseAllImplicitLocksAcquiredByTransaction(org.eclipse.emf.cdo.transaction.CDOTransaction)
	 */
	public void releaseAllImplicitLocksAcquiredByTransaction(CDOTransaction cdoTransaction) {
		// The getter never returns null. It creates and stores an empty set for the transaction
		// when none exists.
		final Set<CDOID> lockedElements = getAutomaticallyLockedElements(cdoTransaction);
		if (lockedElements == null || lockedElements.isEmpty()) {
			// There is nothing to unlock.
		} else {
			final Set<CDOObject> elementsToUnlock = Sets.newHashSet();
			for (CDOID lockedElementID : lockedElements) {
				boolean objectHasBeenDeleted = false;
				try {
					// Loading on demand is allowed here, so an ID that was never loaded in this
					// transaction is still resolved. An ID that can no longer be resolved ends in
					// the ObjectNotFoundException branch.
					final CDOObject lockedElement = cdoTransaction.getObject(lockedElementID, true /*
																									 * load in case
																									 * the element has
																									 * not yet be loaded
																									 */);
					// An object returned with a null ID is treated as deleted.
					if (lockedElement.cdoID() == null) {
						objectHasBeenDeleted = true;
					}
					// Collect elements to unlock: only consider elements that are effectively locked by the current
					// session and that have not been locked explicitly.
					if (isLockedByMe(lockedElement)
							&& !getExplicitlyLockedElements(cdoTransaction).contains(lockedElement.cdoID())) {
						elementsToUnlock.add(lockedElement);
					}
				} catch (final ObjectNotFoundException e) {
					objectHasBeenDeleted = true;
				}

				// Even if the object has been deleted, we must ensure the information has been sent to the other
				// sessions.
				if (objectHasBeenDeleted) {
					// The unlock notification below reaches peers only if some view of the session
					// still resolves the ID, because notifySessionsOfUnlockOperation filters on
					// that.
					CDOViewpointActivator.getDefault().logForDebug(
							"The element of OID " + lockedElementID
									+ " could not been unlocked (it may have been deleted)",
							new LockedInstanceException("The element of OID " + lockedElementID
									+ " could not been unlocked (it may have been deleted)"));

					// Notify local listeners and remote sessions of unlock operation.
					notifySessionsOfUnlockOperation(cdoTransaction.getSession(),
							Collections.singletonList(lockedElementID));
				}
			}

			// Then perform the actual unlocking.
			final Map<CDOTransaction, Set<CDOObject>> elementsToUnlockPerTransactions = Maps.newHashMap();
			elementsToUnlockPerTransactions.put(cdoTransaction, elementsToUnlock);
			// The explicit record is left alone. After this call the live automatic set for the
			// transaction is cleared, which empties the map's entry as well.
			doUnlockElements(elementsToUnlockPerTransactions, false /* implicit locks */);

			// Clean data structure.
			lockedElements.clear();
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager#transformTemporaryLocksIntoDurableLocks(org.eclipse.emf.cdo.transaction.CDOTransaction)
	 */
	public void transformTemporaryLocksIntoDurableLocks(CDOTransaction cdoTransaction) {
		// Both getters return the live sets stored in the maps, so changing them updates the
		// recorded state directly. Server locks are not touched. The IDs simply stop being
		// released as implicit locks.
		final Set<CDOID> automaticallyLockedElements = getAutomaticallyLockedElements(cdoTransaction);
		final Set<CDOID> explicitelyLockedElements = getExplicitlyLockedElements(cdoTransaction);
		if (!automaticallyLockedElements.isEmpty()) {
			explicitelyLockedElements.addAll(automaticallyLockedElements);
			// Ensure the objects won't be released as implicit locks anymore.
			automaticallyLockedElements.clear();
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager#dispose(org.eclipse.emf.cdo.transaction.CDOTransaction)
	 */
	public void dispose(CDOTransaction transaction) {
		// This only drops the bookkeeping for this key. No server lock is released here.
		transactionToAutomaticallyLockedElements.remove(transaction);
		transactionToExplicitlyLockedElements.remove(transaction);
	}

	/**
	 * Sends a lock message for the given elements to all remote sessions and notifies the local session listeners.
	 * 
	 * @param localSession
	 *            the local session.
	 * @param lockedElements
	 *            the IDs of the locked elements.
	 */
	public void notifySessionsOfLockOperation(final CDOSession localSession, Collection<CDOID> lockedElements) {
		// The lock message is always sent to every remote session, even when the collection is
		// empty. Duplicate IDs are removed by the set.
		final CDORemoteSessionMessage message = LockMessageEncoder.INSTANCE.createLockMessage(
				"fr.brarivan.dsl.viewpoint.collab.lock_message_type", Sets.newHashSet(lockedElements));
		for (final CDORemoteSession cdoRemoteSession : localSession.getRemoteSessionManager().getRemoteSessions()) {
			cdoRemoteSession.sendMessage(message);
		}
		notifyLocalSessionListeners(localSession, lockedElements);
	}

	/**
	 * Sends an unlock message for the given elements that can still be found in the local session to all remote
	 * sessions and notifies the local session listeners.
	 * 
	 * @param localSession
	 *            the local session.
	 * @param unlockedElements
	 *            the IDs of the unlocked elements.
	 */
	public void notifySessionsOfUnlockOperation(final CDOSession localSession, Collection<CDOID> unlockedElements) {
		final ArrayList<CDOID> unlockedElementsToNotify = new ArrayList<CDOID>();
		for (final CDOID cdoID : unlockedElements) {
			// An ID is announced only if some view of the local session still holds the object. If
			// none remain, no message is sent and local listeners are not called.
			if (retrieveCDOObject(localSession, cdoID) != null) {
				// Add the CDOObject identified by cdoID
				unlockedElementsToNotify.add(cdoID);
			}
		}
		if (unlockedElementsToNotify.size() > 0) {
			// Notify it to it's peers
			final CDORemoteSessionMessage message = LockMessageEncoder.INSTANCE.createLockMessage(
					"fr.brarivan.dsl.viewpoint.collab.unlock_message_type", Sets.newHashSet(unlockedElementsToNotify));

			for (final CDORemoteSession cdoRemoteSession : localSession.getRemoteSessionManager().getRemoteSessions()) {
				cdoRemoteSession.sendMessage(message);
			}
			// Call the local listeners
			notifyLocalSessionListeners(localSession, unlockedElementsToNotify);
		}
	}

	private CDOObject retrieveCDOObject(final CDOSession localSession, CDOID decodedCdoId) {
		CDOObject lockedObject = null;
		for (final CDOView cdoView : localSession.getElements()) {
			try {
				// No load on demand is done here, so only objects already present in a view count.
				// The first view that resolves the ID wins. Views that throw because they are
				// closed, or that lack the object, are skipped. The result is null when no view
				// has it.
				lockedObject = cdoView.getObject(decodedCdoId, false);
				if (lockedObject != null) {
					return lockedObject;
				}
			} catch (final ObjectNotFoundException e) {
				// Try another CDOView to get the CDOObject
			} catch (IllegalStateException e) {
				// Some views may be closed
			}
		}
		return lockedObject;
	}

	private void notifyLocalSessionListeners(final CDOSession localSession, Collection<CDOID> elements) {
		if (localSession.getListeners() != null) {
			// Listeners receive their own list copy of the IDs.
			List<CDOID> cdoLockedElements = new ArrayList<CDOID>(elements);
			final LockEvent lockEvent = new LockEvent(cdoLockedElements, localSession);

			for (final IListener sessionListener : localSession.getListeners()) {
				sessionListener.notifyEvent(lockEvent);
			}
		}
	}

	private Set<CDOID> getExplicitlyLockedElements(CDOTransaction cdoTransaction) {
		Set<CDOID> explicitlyLockedElements = null;

		// Work on the delegate transaction if it is a push transaction
		CDOTransaction concreteTransaction = cdoTransaction;
		// A push transaction and its delegate share one record, keyed by the delegate.
		if (cdoTransaction instanceof CDOPushTransaction) {
			concreteTransaction = ((CDOPushTransaction) cdoTransaction).getDelegate();
		}
		explicitlyLockedElements = transactionToExplicitlyLockedElements.get(concreteTransaction);
		// The set is created lazily and stored in the map. Every call, including read-only
		// queries, leaves an entry behind, and callers that modify the result modify the recorded
		// state.
		if (explicitlyLockedElements == null) {
			explicitlyLockedElements = Sets.<CDOID> newLinkedHashSet();
			transactionToExplicitlyLockedElements.put(concreteTransaction, explicitlyLockedElements);
		}
		return explicitlyLockedElements;
	}

	private Set<CDOID> getAutomaticallyLockedElements(CDOTransaction cdoTransaction) {
		Set<CDOID> automaticallyLockedElements = null;

		// Work on the delegate transaction if it is a push transaction
		CDOTransaction concreteTransaction = cdoTransaction;
		if (cdoTransaction instanceof CDOPushTransaction) {
			concreteTransaction = ((CDOPushTransaction) cdoTransaction).getDelegate();
		}
		automaticallyLockedElements = transactionToAutomaticallyLockedElements.get(concreteTransaction);
		// The same lazy creation and delegate keying apply to the automatic record.
		if (automaticallyLockedElements == null) {
			automaticallyLockedElements = Sets.<CDOID> newLinkedHashSet();
			transactionToAutomaticallyLockedElements.put(concreteTransaction, automaticallyLockedElements);
		}
		return automaticallyLockedElements;
	}

	/**
	 * Add locked objects for the given <code>transaction</code>.
	 * 
	 * @param transaction
	 *            the transaction on which the objects have been locked.
	 * @param lockedElements
	 *            the locked elements.
	 * @param lockExplicitly
	 *            <code>true</code> if the objects have been explicitly locked, <code>false</code> otherwise.
	 */
	private void addLockedObjectsForTransaction(CDOTransaction transaction, Set<CDOID> lockedElements,
			boolean lockExplicitly) {
		if (lockExplicitly) {
			getExplicitlyLockedElements(transaction).addAll(lockedElements);
		} else {
			getAutomaticallyLockedElements(transaction).addAll(lockedElements);
		}
	}

	/**
	 * Check the status of the elements to lock: currently considered elements must be either unlocked or locked by the
	 * current user. In the latter case, the internal data structures are updated, but the element is however not
	 * returned.
	 * 
	 * @param availableElementsToLock
	 *            the elements for which the locks must be checked.
	 * @param lockExplicitly
	 *            <code>true</code> if the lock operations is explicit (locking operatino done by the user),
	 *            <code>false</code> otherwise.
	 * @throws LockedInstanceException
	 *             if an element is locked by another user or frozen.
	 * @return the list of elements, among those passed in parameter, that are unlocked.
	 */
	private Collection<CDOObject> checkLockStatusOfElementsToLock(
			final Collection<? extends CDOObject> availableElementsToLock, final boolean lockExplicitly)
			throws LockedInstanceException {
		// A HashSet collapses duplicates in the input, so each object is locked at most once.
		final Collection<CDOObject> elementsToReallyLock = new HashSet<CDOObject>();
		for (final EObject availableElementToLock : availableElementsToLock) {
			final Option<CDOObject> currentElementToLockAsCDOObject = CDOViewpointUtil
					.getCDOObject(availableElementToLock);
			if (currentElementToLockAsCDOObject.some()) {
				final CDOObject currentElementToLock = currentElementToLockAsCDOObject.get();
				Set<CDOID> lockedElementsToConsider = null;
				if (lockExplicitly) {
					// The element's view is cast to CDOTransaction, so every element passed in
					// must belong to a transaction, not a read-only view.
					lockedElementsToConsider = getExplicitlyLockedElements((CDOTransaction) currentElementToLock
							.cdoView());
				} else {
					lockedElementsToConsider = getAutomaticallyLockedElements((CDOTransaction) currentElementToLock
							.cdoView());
				}
				if (currentElementToLock.cdoID() == null || currentElementToLock.cdoID().isTemporary()) {
					// Elements without a persisted ID are neither checked nor locked.
					continue;
				}
				// The check stops at the first element held by another session or frozen. Elements
				// earlier in the loop that were already locked by this client have been recorded
				// by then, but nothing new is locked on the server.
				if (isLockedByOthers(currentElementToLock) || isFrozen(currentElementToLock)) {
					// Elements that are locked by others must not be added to the elements to lock.
					throw new LockedInstanceException(currentElementToLock);
				} else if (isLockedByMe(currentElementToLock)) {
					// Element is already locked by me
					if (!lockedElementsToConsider.contains(currentElementToLock.cdoID())) {
						addLockedObjectsForTransaction((CDOTransaction) currentElementToLock.cdoView(),
								Sets.newHashSet(currentElementToLock.cdoID()), lockExplicitly);
					}
				} else {
					// Element is unlocked
					if (!lockedElementsToConsider.contains(currentElementToLock.cdoID())) {
						elementsToReallyLock.add(currentElementToLock);
					}
				}
			}
		}
		return elementsToReallyLock;
	}

	/**
	 * Retrieve elements to lock, sort of per transactions.
	 * 
	 * @param remoteRegistry
	 *            the remote registry allowing to access transaction for elements.
	 * @param elements
	 *            the elements to sort of per transactions.
	 * @param lockExplicitly
	 *            <code>true</code> if the elements will be persistently (explicit user locking), <code>false</code> if
	 *            temporary locking (implicit automatic locking).
	 * @param lockRecursively
	 *            <code>true</code> if children of the elements must be computed, <code>false</code> otherwise.
	 * @return a map containing per-transaction elements to lock.
	 * @throws RepositoryConnectionException
	 *             involved with the retrieval of the transaction.
	 * @throws LockedInstanceException
	 *             if one element is locked by others users.
	 */
	private Map<CDOTransaction, Set<CDOObject>> getElementsToLockSortedByTransaction(
			final RemoteResourceRegistry remoteRegistry, final Collection<CDOObject> elements,
			final boolean lockExplicitly, final boolean lockRecursively) throws RepositoryConnectionException,
			LockedInstanceException {
		final Map<CDOTransaction, Set<CDOObject>> elementsPerTransactions = Maps.newHashMap();
		for (final CDOObject currentObjectToLock : elements) {
			final Resource resource = currentObjectToLock.eResource();
			final RemoteResourceConfig remoteResourceConfig = remoteRegistry.getRemoteResourceConfig(resource);
			// Elements whose resource has no remote resource config get no map entry, so they are
			// never locked here.
			if (remoteResourceConfig != null) {
				final RepositoryConfig repositoryConfig = CDOConfigUtils.createRepositoryConfig(remoteResourceConfig);
				final CDORepositoryManager repositoryManager = CDORepositoryManagerRegistry
						.getRepositoryManager(repositoryConfig);
				CDOTransaction cdoTransaction = null;
				// The grouping key is the transaction the repository manager returns for the
				// resource set, not necessarily the element's own view.
				cdoTransaction = repositoryManager.getOrCreateTransaction(resource.getResourceSet());
				Set<CDOObject> transactionElements = elementsPerTransactions.get(cdoTransaction);
				if (transactionElements == null) {
					// Most transactions receive few elements, so the set starts with a capacity of
					// one.
					transactionElements = new HashSet<CDOObject>(1);
					elementsPerTransactions.put(cdoTransaction, transactionElements);
				}
				transactionElements.add(currentObjectToLock);
				// Each child is checked one by one. A child locked by another session or frozen
				// makes the whole call throw. A child already locked by this client is recorded
				// and left out, and a child without a persisted ID is skipped.
				if (lockRecursively) {
					final TreeIterator<EObject> allChildrenContents = currentObjectToLock.eAllContents();
					while (allChildrenContents.hasNext()) {
						final EObject child = allChildrenContents.next();
						final Option<CDOObject> childAsCDOObject = CDOViewpointUtil.getCDOObject(child);
						if (childAsCDOObject.some()) {
							Collection<CDOObject> allowedChildren = checkLockStatusOfElementsToLock(
									Sets.newHashSet(childAsCDOObject.get()), lockExplicitly);
							if (!allowedChildren.isEmpty()) {
								transactionElements.add(childAsCDOObject.get());
							}

						}
					}
				}
			}
		}
		return elementsPerTransactions;
	}

	/**
	 * Retrieve elements to unlock, sort of per transactions.
	 * 
	 * @param elementsToUnlock
	 *            the elements to sort of per transactions.
	 * @param unlockRecursively
	 *            <code>true</code> if children of the elements must be computed, <code>false</code> otherwise.
	 * @param explicitLock
	 *            <code>true</code> if the elements are unlocked permanently, <code>false</code> if only temporary locks
	 *            are considered.
	 * @return a map containing per-transaction elements to unlock.
	 */
	private Map<CDOTransaction, Set<CDOObject>> getElementsToUnlockSortedByTransaction(
			final Collection<? extends CDOObject> elementsToUnlock, final boolean unlockRecursively,
			final boolean explicitLock) {
		final Map<CDOTransaction, Set<CDOObject>> elementsToUnlockPerTransactions = Maps.newHashMap();
		for (final CDOObject elementToUnlock : elementsToUnlock) {
			final CDOTransaction transaction = (CDOTransaction) elementToUnlock.cdoView();
			if (isLockedByMe(elementToUnlock)) {
				// In an explicit release, elements recorded as automatic locks keep their server
				// lock. They are only removed from the explicit record, so they are released later
				// with the transaction's implicit locks.
				if (explicitLock) {
					// Unlock only elements that have not been temporary locked automatically.
					if (!getAutomaticallyLockedElements(transaction).contains(elementToUnlock.cdoID())) {
						if (elementsToUnlockPerTransactions.get(transaction) == null) {
							elementsToUnlockPerTransactions.put(transaction, Sets.<CDOObject> newLinkedHashSet());
						}
						elementsToUnlockPerTransactions.get(transaction).add(elementToUnlock);
					} else {
						// Remove this element from the list of explicitly locked elements.
						getExplicitlyLockedElements(transaction).remove(elementToUnlock.cdoID());
					}
				} else {
					// Mark temporary locks only for element that have not been locked explicitly.
					if (!getExplicitlyLockedElements(transaction).contains(elementToUnlock.cdoID())) {
						if (elementsToUnlockPerTransactions.get(transaction) == null) {
							elementsToUnlockPerTransactions.put(transaction, Sets.<CDOObject> newLinkedHashSet());
						}
						elementsToUnlockPerTransactions.get(transaction).add(elementToUnlock);
					}
				}
			}
			// Children always follow the explicit-release rule, whatever explicitLock says. They
			// are grouped under the parent's transaction, and they are visited even when the
			// parent itself is not locked by this client.
			if (unlockRecursively) {
				final TreeIterator<EObject> allChildrenContents = elementToUnlock.eAllContents();
				while (allChildrenContents.hasNext()) {
					final EObject child = allChildrenContents.next();
					final Option<CDOObject> childAsCDOObject = CDOViewpointUtil.getCDOObject(child);
					if (childAsCDOObject.some() && isLockedByMe(childAsCDOObject.get())) {
						if (!getAutomaticallyLockedElements(transaction).contains(childAsCDOObject.get().cdoID())) {
							if (elementsToUnlockPerTransactions.get(transaction) == null) {
								elementsToUnlockPerTransactions.put(transaction, Sets.<CDOObject> newLinkedHashSet());
							}
							elementsToUnlockPerTransactions.get(transaction).add(childAsCDOObject.get());
						} else {
							// Remove this element from the list of explicitly locked elements.
							getExplicitlyLockedElements(transaction).remove(childAsCDOObject.get().cdoID());
						}
					}
				}
			}
		}
		return elementsToUnlockPerTransactions;
	}

	/**
	 * Do the actual unlocking based on the <code>elementsToUnlockPerTransactions</code> map.
	 * 
	 * @param elementsToUnlockPerTransactions
	 *            the map of elements to unlock.
	 * @param unlockExplicitely
	 *            <code>true</code> if the unlocked elements must also be removed from the explicitly locked elements,
	 *            <code>false</code> otherwise.
	 */
	private void doUnlockElements(Map<CDOTransaction, Set<CDOObject>> elementsToUnlockPerTransactions,
			boolean unlockExplicitely) {
		for (final Map.Entry<CDOTransaction, Set<CDOObject>> lockedElementPerTransactionEntry : elementsToUnlockPerTransactions
				.entrySet()) {
			// For each transaction:
			final CDOTransaction transaction = lockedElementPerTransactionEntry.getKey();
			final Set<CDOObject> unlockedElements = lockedElementPerTransactionEntry.getValue();
			// Perform effective unlocking on server.
			transaction.unlockObjects(unlockedElements, CDO_WRITE_LOCK);
			// Unlock from permission manager.
			IPermissionAuthority permissionAuthority = PermissionAuthorityRegistry.getDefault()
					.getPermissionAuthority(transaction.getResourceSet());
			permissionAuthority.notifyUnlock(unlockedElements);

			// Prepare the collection of unlocked element IDs.
			Collection<CDOID> unlockedElementIDs = Sets.newLinkedHashSet();
			for (CDOObject unlockedElement : unlockedElements) {
				unlockedElementIDs.add(unlockedElement.cdoID());
			}
			// Then notify local listeners and remote sessions of unlock operation.
			notifySessionsOfUnlockOperation(transaction.getSession(), unlockedElementIDs);

			// Then update internal data structures.
			if (unlockExplicitely) {
				// If they have been explicitely unlocked, remove them from the local knowledge.
				getExplicitlyLockedElements(transaction).removeAll(unlockedElementIDs);
			} else {
				// Implicitly unlocked elements are no longer considered as automatically locked.
				getAutomaticallyLockedElements(transaction).removeAll(unlockedElementIDs);
			}
		}
	}

	/**
	 * Check if the element is frozen.
	 * 
	 * @param currentElementToLock
	 *            the element to check
	 * @return <code>true</code> if the element is frozen, <code>false</code> otherwise.
	 */
	private boolean isFrozen(final CDOObject currentElementToLock) {
		IPermissionAuthority permissionAuthority = PermissionAuthorityRegistry.getDefault().getPermissionAuthority(
				currentElementToLock);
		// An element counts as frozen only when its authority is a read-only wrapper around a
		// CDOLockBasedPermissionAuthority. Any other authority means not frozen.
		if (permissionAuthority instanceof ReadOnlyWrapperPermissionAuthority) {
			IPermissionAuthority wrappedAuthority = ((ReadOnlyWrapperPermissionAuthority) permissionAuthority)
					.getWrappedAuthority();
			if (wrappedAuthority instanceof CDOLockBasedPermissionAuthority) {
				return ((CDOLockBasedPermissionAuthority) wrappedAuthority).isFrozen(CDOViewpointUtil
						.getInstance(currentElementToLock));
			}
		}
		return false;
	}

	/**
	 * Update internal data structures from the given transaction by considering its dirty objects as implicitly locked
	 * elements, and notify the permission authority.
	 * 
	 * @param durableTransaction
	 *            the CDO transaction for which the internal data structure must be updated.
	 */
	public void computeLockedElementsFromDurableTransaction(CDOTransaction durableTransaction) {
		Set<CDOObject> allPreviouslyLockedElements = Sets.newLinkedHashSet();

		// Then update internal locking data structures.
		addLockedObjectsForTransaction(durableTransaction, durableTransaction.getDirtyObjects().keySet(), false);
		allPreviouslyLockedElements.addAll(durableTransaction.getDirtyObjects().values());

		// Notify the permission authority.
		IPermissionAuthority permissionAuthority = PermissionAuthorityRegistry.getDefault().getPermissionAuthority(
				durableTransaction.getResourceSet());
		permissionAuthority.notifyLock(allPreviouslyLockedElements);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager#isExplicitlyLockedByMe(org.eclipse.emf.ecore.EObject)
	 */
	public boolean isExplicitlyLockedByMe(EObject element) {
		// The element's view is cast to CDOTransaction. The query also creates an empty explicit
		// record for that transaction if none exists.
		final Option<CDOObject> cdoElementOption = CDOViewpointUtil.getCDOObject(element);
		if (cdoElementOption.some()) {
			CDOObject cdoObject = cdoElementOption.get();
			CDOTransaction transaction = (CDOTransaction) cdoObject.cdoView();
			Set<CDOID> explicitlyLockedElements = getExplicitlyLockedElements(transaction);
			return explicitlyLockedElements.contains(cdoObject.cdoID());
		}
		return false;
	}

}
