/*
 * Runs as an aggregate pre-commit listener of an EMF transactional editing domain. Before a
 * read-write transaction commits, it keeps only the notifications from CDO objects held in CDO
 * resources and asks the shared lock manager to lock those objects on the repository; a refused
 * lock becomes a rollback with CANCEL severity. Objects that a LockTriggerCommand reports as
 * locked are stored in a field between the pre-commit and post-commit calls. After the commit,
 * resourceSetChanged groups them by the CDO transaction of their remote repository, sends their
 * IDs to each transaction's session and to the local permission authority, then empties the field.
 */
package fr.brarivan.dsl.viewpoint.collab.internal;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import fr.brarivan.dsl.common.tools.api.util.Option;
import fr.brarivan.dsl.viewpoint.ViewpointPlugin;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.lock.LockMessageEncoder;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.api.util.CDOViewpointUtil;
import fr.brarivan.dsl.viewpoint.collab.internal.lock.commands.LockTriggerCommand;
import fr.brarivan.dsl.viewpoint.collab.internal.remoteresource.RemoteResourceRegistry;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RemoteResourceConfig;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import fr.brarivan.mda.ecore.extender.business.api.permission.IPermissionAuthority;
import fr.brarivan.mda.ecore.extender.business.api.permission.PermissionAuthorityRegistry;
import fr.brarivan.mda.ecore.extender.business.api.permission.exception.LockedInstanceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.transaction.CDOUserTransaction;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListenerImpl;
import org.eclipse.emf.transaction.RollbackException;

/**
 * An aggregated pre-commit listener which locks the locally modified elements on the Repository
 * and notifies the sessions of the lock operation once the changes are applied.
 */
public class CDOStatusPrecommitListener extends ResourceSetListenerImpl {

	/**
	 * Notification filter applied before locking: for example, a change to an object in a resource
	 * that is not a CDOResource is dropped, as is any notifier for which getCDOObject returns no
	 * value.
	 */
	static class IsCDOObjectInCDOResourcePredicate implements Predicate<Notification> {

		@Override
		public boolean apply(final Notification input) {
			final Object notifier = input.getNotifier();
			final Option<CDOObject> cdoObjectOption = CDOViewpointUtil.getCDOObject(notifier);

			// Only CDOObjects contained in a CDOResource are kept, CDOResources themselves are
			// excluded.
			boolean apply = !(notifier instanceof CDOResource) && cdoObjectOption.some()
					&& cdoObjectOption.get().eResource() instanceof CDOResource;
			return apply;
		}

	}

	/**
	 * Message of the CANCEL status in the RollbackException thrown when locking is refused.
	 */
	private static final String REMOTE_ELEMENT_MODIFICATION_LOCK_ERROR_STATUS = "Locking modified elements on the Repository caused Errors.";

	/**
	 * Message of the CANCEL status in the RollbackException thrown when a CDO commit fails.
	 */
	private static final String REMOTE_ELEMENT_MODIFICATION_COMMIT_ERROR_STATUS = "Commiting the local modifications on the Repository caused Errors.";

	/**
	 * This set of objects must always be cleared after use, in order to avoid oldModifiedObjects to
	 * be processed several times.
	 */
	private Set<CDOObject> lockedElementsToUseForNotification = new HashSet<CDOObject>();

	/**
	 * Returning false makes the domain also call resourceSetChanged after the commit, which the
	 * lock notification step below depends on.
	 */
	@Override
	public boolean isPrecommitOnly() {
		return false;
	}

	/**
	 * As an aggregate listener it is called once with the notifications gathered for the whole
	 * transaction, not once per nested transaction.
	 */
	@Override
	public boolean isAggregatePrecommitListener() {
		return true;
	}

	/**
	 * Pre-commit entry point; all of the work is done by the lock-mode method.
	 */
	@Override
	public Command transactionAboutToCommit(ResourceSetChangeEvent event) throws RollbackException {
		return transactionAboutToCommitInLockMode(event);
	}

	/**
	 * Locks the elements modified by the transaction on the Repository.
	 * 
	 * @param event
	 *            the event that triggers this listener and provides information about current changes.
	 * @return A {@link Command} that should be composed with further changes, or null if there is no
	 *         change.
	 * @throws RollbackException
	 *             if the modified elements cannot be locked.
	 */
	private Command transactionAboutToCommitInLockMode(ResourceSetChangeEvent event)
			throws RollbackException {
		// Collects the superclass command and the lock command, so the result may hold both, one
		// or neither.
		final List<Command> commands = new ArrayList<Command>(0);

		Command cmd = super.transactionAboutToCommit(event);

		if (cmd != null) {
			commands.add(cmd);
		}

		try {
			if (!event.getTransaction().isReadOnly()) {
				// Copies the filtered view into a list so that the lock manager receives a fixed
				// collection and emptiness can be tested once.
				Collection<Notification> notifications = Lists.newArrayList(Iterables
						.filter(event.getNotifications(), new IsCDOObjectInCDOResourcePredicate()));
				if (!notifications.isEmpty()) {
					cmd = CDOLockManager.INSTANCE.lockElementsFromNotifications(notifications);
					// Only a LockTriggerCommand reports the objects it locked; any other command
					// is still composed but adds nothing to the post-commit notification.
					if (cmd instanceof LockTriggerCommand) {
						LockTriggerCommand lockTriggerCommand = (LockTriggerCommand)cmd;
						Collection<CDOObject> lockedElements = lockTriggerCommand.getLockedElements();
						// Accumulates across pre-commit calls; resourceSetChanged consumes the set
						// and clears it after the commit.
						lockedElementsToUseForNotification.addAll(lockedElements);
					}
				}
				if (cmd != null) {
					commands.add(cmd);
				}
			}
		} catch (LockedInstanceException lockException) {
			// The RollbackException makes the editing domain roll the transaction back instead of
			// committing it.
			ViewpointPlugin.getDefault().error("Unable to perform operation : "+lockException.getMessage(), lockException);
			throw new RollbackException(new Status(IStatus.CANCEL, "fr.brarivan.dsl.viewpoint.collab",
					REMOTE_ELEMENT_MODIFICATION_LOCK_ERROR_STATUS));
		}

		// Returns null rather than an empty compound, so the domain has no trigger command to
		// execute.
		return commands.isEmpty() ? null : new CompoundCommand(commands);
	}

	/**
	 * Merges the sets into one new HashSet, so {a,b} and {b,c} give {a,b,c}, and an empty iterable
	 * gives an empty set.
	 */
	public Set<CDOObject> flatten(Iterable<Set<CDOObject>> cdoObjects) {
		Set<CDOObject> flattenedSet = new HashSet<CDOObject>();
		for (Set<CDOObject> set : cdoObjects) {
			flattenedSet.addAll(set);
		}
		return flattenedSet;
	}

	/**
	 * Commit-mode variant: commits the CDO view of each CDOResource touched by an EObject
	 * notifier, and both branches return the superclass command. A failed commit stops the loop
	 * with a RollbackException.
	 */
	private Command transactionAboutToCommitInCommitMode(ResourceSetChangeEvent event)
			throws RollbackException {
		Command cmd = super.transactionAboutToCommit(event);

		// The linked set keeps the order in which resources are first seen and collapses repeats,
		// so each resource is committed at most once per call; a null eResource is dropped by the
		// CDOResource filter.
		final Set<Resource> changedRes = Sets.newLinkedHashSet();

		if (!event.getTransaction().isReadOnly()) {
			for (Notification notif : Iterables.filter(event.getNotifications(), Notification.class)) {
				if (notif.getNotifier() instanceof EObject) {
					final Resource res = ((EObject)notif.getNotifier()).eResource();
					changedRes.add(res);
				}
			}

			for (CDOResource resource : Iterables.filter(changedRes, CDOResource.class)) {
				commitTransaction(resource);
			}
		} else {
			return cmd;
		}
		return cmd;
	}

	/**
	 * Commits only when the resource's view is a transaction and leaves a read-only view alone. On
	 * CommitException the CDO transaction is rolled back first, discarding its local changes, and
	 * then the EMF transaction is cancelled.
	 */
	private void commitTransaction(CDOResource res) throws RollbackException {
		if (res.cdoView() instanceof CDOTransaction) {
			try {
				((CDOUserTransaction)res.cdoView()).commit();
			} catch (CommitException e) {
				((CDOUserTransaction)res.cdoView()).rollback();
				System.err.println("Cannot commit");
				throw new RollbackException(new Status(IStatus.CANCEL, "fr.brarivan.dsl.viewpoint.collab",
						REMOTE_ELEMENT_MODIFICATION_COMMIT_ERROR_STATUS));
			}
		}
	}

	@Override
	public void resourceSetChanged(ResourceSetChangeEvent event) {
		// Empty when no LockTriggerCommand reported locked objects since the last notification, so
		// no message is sent.
		if (!lockedElementsToUseForNotification.isEmpty()) {

			Map<CDOTransaction, Set<CDOObject>> elementsPerTransactions = null;

			// Grouping the locked elements by transaction.
			RemoteResourceRegistry remoteRegistry = RemoteResourceRegistry.getInstance();
			try {
				// Passes lockRecursively as false, so only the locked objects themselves are
				// grouped and their contents are not added.
				elementsPerTransactions = getElementsToLockSortedByTransaction(remoteRegistry,
						lockedElementsToUseForNotification, false, false);
			} catch (RepositoryConnectionException e) {
				// On connection errors no remote session is notified, the local one still is.
				elementsPerTransactions = Maps.newHashMap();
			} catch (LockedInstanceException e) {
				// Not expected here.
				return;
			}

			// Sends one notification per CDO transaction, carrying the CDOIDs of the objects
			// grouped under it.
			for (java.util.Map.Entry<CDOTransaction, Set<CDOObject>> entry : elementsPerTransactions
					.entrySet()) {
				final CDOSession session = entry.getKey().getSession();
				final Set<CDOID> value = LockMessageEncoder.INSTANCE.getIDs(entry.getValue());
				CDOLockManager.INSTANCE.notifySessionsOfLockOperation(session, value);
			}

			// We notify the local session of a lock operation.
			ResourceSet resourceSet = event.getEditingDomain().getResourceSet();
			IPermissionAuthority permissionAuthority = PermissionAuthorityRegistry.getDefault()
					.getPermissionAuthority(resourceSet);
			permissionAuthority.notifyLock(lockedElementsToUseForNotification);
			// Clearing the field keeps these objects from being notified again on a later commit.
			lockedElementsToUseForNotification.clear();
		}
	}

	/**
	 * Maps each object in a CDOResource that has a remote resource config to the transaction its
	 * repository manager returns for the object's resource set; other objects are skipped. For
	 * example, a and b in repository R and c in repository S give {tR:{a,b}, tS:{c}} when the two
	 * managers return different transactions.
	 */
	private Map<CDOTransaction, Set<CDOObject>> getElementsToLockSortedByTransaction(
			RemoteResourceRegistry remoteRegistry, Collection<CDOObject> elements,
			boolean lockExplicitly, boolean lockRecursively) throws RepositoryConnectionException,
			LockedInstanceException {

		Map<CDOTransaction, Set<CDOObject>> elementsPerTransactions = Maps.newHashMap();
		for (CDOObject currentObjectToLock : elements) {
			final Resource resource = currentObjectToLock.eResource();
			if (resource instanceof CDOResource) {

				RemoteResourceConfig remoteResourceConfig = remoteRegistry
						.getRemoteResourceConfig(resource);
				if (remoteResourceConfig != null) {
					RepositoryConfig repositoryConfig = CDOConfigUtils
							.createRepositoryConfig(remoteResourceConfig);
					CDORepositoryManager repositoryManager = CDORepositoryManagerRegistry
							.getRepositoryManager(repositoryConfig);
					CDOTransaction cdoTransaction = null;
					cdoTransaction = repositoryManager.getOrCreateTransaction(resource.getResourceSet());
					Set<CDOObject> transactionElements = elementsPerTransactions.get(cdoTransaction);
					// Creates each group the first time its transaction is met.
					if (transactionElements == null) {
						transactionElements = new HashSet<CDOObject>(1);
						elementsPerTransactions.put(cdoTransaction, transactionElements);
					}
					transactionElements.add(currentObjectToLock);

					// When enabled, every descendant that resolves to a CDOObject joins its
					// ancestor's transaction group.
					if (lockRecursively) {
						// Also include all contained CDOObjects.
						TreeIterator<EObject> allChildrenContents = currentObjectToLock.eAllContents();
						while (allChildrenContents.hasNext()) {
							EObject child = allChildrenContents.next();
							Option<CDOObject> childAsCDOObject = CDOViewpointUtil.getCDOObject(child);
							if (childAsCDOObject.some()) {
								transactionElements.add(childAsCDOObject.get());
							}
						}
					}
				}
			}
		}
		// The map is empty when no object qualifies.
		return elementsPerTransactions;
	}
}
