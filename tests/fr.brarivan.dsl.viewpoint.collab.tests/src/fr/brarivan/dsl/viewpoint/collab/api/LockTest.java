/*
 * Checks CDOLockManager and implicit locking with two clients on one repository: this client's
 * collaborative session and transaction, and another client with its own CDORepositoryManager and
 * transaction. Both load "/p/model.ecore", so mine and others look up the same named class in each
 * client's copy, and a lock taken on one side is checked from the other. A listener on the other
 * client's session records LockEvents. Changes go through execute, so they run as recorded
 * commands on the session's editing domain, which is what gives implicit locks, undo and rollback
 * of refused changes. tearDown closes the other client, the session and the registry manager
 * before disposing the fixture.
 */
package fr.brarivan.dsl.viewpoint.collab.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.lock.LockEvent;
import fr.brarivan.dsl.viewpoint.collab.api.util.CDOViewpointUtil;
import fr.brarivan.dsl.viewpoint.collab.internal.remotesession.CollaborativeDAnalysisSessionImpl;
import fr.brarivan.mda.ecore.extender.business.api.permission.IPermissionAuthority;
import fr.brarivan.mda.ecore.extender.business.api.permission.LockStatus;
import fr.brarivan.mda.ecore.extender.business.api.permission.PermissionAuthorityRegistry;
import fr.brarivan.mda.ecore.extender.business.api.permission.exception.LockedInstanceException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.net4j.util.concurrent.IRWLockManager;
import org.eclipse.net4j.util.event.IEvent;
import org.eclipse.net4j.util.event.IListener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A collaborative session (this client) and a session of another client on the same repository.
 */
public class LockTest {

	private RepositoryFixture fixture;

	private CollaborativeDAnalysisSessionImpl session;

	private CDOTransaction transaction;

	private EPackage model;

	private CDORepositoryManager otherManager;

	private CDOTransaction otherTransaction;

	private EPackage otherModel;

	/**
	 * Filled by the listener added in setUp; a test clears it to tell the events of a release from
	 * those of the lock.
	 */
	private final List<LockEvent> otherEvents = new ArrayList<LockEvent>();

	@BeforeEach
	public void setUp() throws Exception {
		fixture = new RepositoryFixture("locks");
		// Stores package "p" with classes A to F before either client connects, so both load the
		// same content.
		fixture.storeModel("p", "A", "B", "C", "D", "E", "F");

		session = fixture.connectSession();
		// The session's own transaction; tests commit it and check whether it is dirty.
		transaction = session.getRepositoryManager().getOrCreateTransaction(session);
		model = (EPackage) transaction.getResource("/p/model.ecore").getContents().get(0);

		// Another client: its own manager and session on the same repository.
		otherManager = new CDORepositoryManager(fixture.config());
		otherTransaction = otherManager.getOrCreateTransaction(new ResourceSetImpl());
		otherModel = (EPackage) otherTransaction.getResource("/p/model.ecore").getContents().get(0);
		// Only LockEvents are kept; other session events are ignored.
		otherTransaction.getSession().addListener(new IListener() {
			public void notifyEvent(final IEvent event) {
				if (event instanceof LockEvent) {
					otherEvents.add((LockEvent) event);
				}
			}
		});
	}

	@AfterEach
	public void tearDown() {
		// The other client and the session are closed first, then the registry manager; the
		// fixture is disposed last, after every transaction on its repository is closed.
		otherManager.closeAllActiveTransactions(true);
		session.close(null);
		CDORepositoryManagerRegistry.getRepositoryManager(fixture.config()).closeAllActiveTransactions(true);
		CDORepositoryManagerRegistry.removeRepositoryManager(fixture.config());
		fixture.dispose();
	}

	private EClass mine(final String name) {
		return (EClass) model.getEClassifier(name);
	}

	private EClass others(final String name) {
		return (EClass) otherModel.getEClassifier(name);
	}

	private static CDOObject cdo(final EClass eClass) {
		return CDOViewpointUtil.getCDOObject(eClass).get();
	}

	/**
	 * Runs the change inside a RecordingCommand on the session's command stack, so it is recorded
	 * for undo and executed in the domain's transaction.
	 */
	private void execute(final Runnable change) {
		final TransactionalEditingDomain domain = session.getTransactionalEditingDomain();
		domain.getCommandStack().execute(new RecordingCommand(domain) {
			@Override
			protected void doExecute() {
				change.run();
			}
		});
	}

	@Test
	public void explicitLockIsSeenByTheOtherClientUntilReleased() {
		final CDOLockManager lockManager = CDOLockManager.INSTANCE;
		lockManager.acquireLock(Collections.singleton(cdo(mine("A"))), true, false);

		assertTrue(lockManager.isLockedByMe(mine("A")));
		assertTrue(lockManager.isExplicitlyLockedByMe(mine("A")));
		// The session's permission authority reports the repository lock.
		final IPermissionAuthority authority = PermissionAuthorityRegistry.getDefault().getPermissionAuthority(
				mine("A"));
		assertEquals(LockStatus.LOCKED_BY_ME, authority.getLockStatus(mine("A")));
		assertTrue(lockManager.isLockedByOthers(others("A")));
		assertFalse(lockManager.isLockedByMe(others("A")));
		// The other client was told which element got locked.
		final CDOID id = cdo(mine("A")).cdoID();
		assertTrue(otherEvents.stream().anyMatch(e -> e.getLockedElements().contains(id)));

		// Clearing first ensures the next check is met by an event sent for the release, not by
		// the earlier lock event.
		otherEvents.clear();
		lockManager.releaseExplicitLocks(Collections.singleton(cdo(mine("A"))), false);
		assertTrue(lockManager.isUnlocked(others("A")));
		assertFalse(lockManager.isExplicitlyLockedByMe(mine("A")));
		assertEquals(LockStatus.NOT_LOCKED, authority.getLockStatus(mine("A")));
		assertTrue(otherEvents.stream().anyMatch(e -> e.getLockedElements().contains(id)));
	}

	@Test
	public void elementLockedByTheOtherClientCannotBeLocked() throws Exception {
		// The other client takes a write lock on its copy of B with a timeout of 1000.
		otherTransaction.lockObjects(Collections.singleton(cdo(others("B"))), IRWLockManager.LockType.WRITE, 1000);

		assertTrue(CDOLockManager.INSTANCE.isLockedByOthers(mine("B")));
		assertThrows(LockedInstanceException.class,
				() -> CDOLockManager.INSTANCE.acquireLock(Collections.singleton(cdo(mine("B"))), true, false));
	}

	@Test
	public void changeLocksImplicitlyAndCommitFlushesTheCommandStack() throws Exception {
		final EClass c = mine("C");
		final EClass otherC = others("C");
		// A plain change through the command stack locks C implicitly: locked by me, not explicit,
		// seen by the other client, and undoable.
		execute(() -> c.setName("C2"));

		assertTrue(CDOLockManager.INSTANCE.isLockedByMe(c));
		assertFalse(CDOLockManager.INSTANCE.isExplicitlyLockedByMe(c));
		assertTrue(CDOLockManager.INSTANCE.isLockedByOthers(otherC));
		assertTrue(session.getTransactionalEditingDomain().getCommandStack().canUndo());

		transaction.commit();
		// The committed change leaves the undo history; locks are kept after a commit.
		assertFalse(session.getTransactionalEditingDomain().getCommandStack().canUndo());
		assertTrue(CDOLockManager.INSTANCE.isLockedByOthers(otherC));
		assertEquals("C2", otherC.getName());

		// The implicit lock survives the commit and goes only when the transaction's implicit
		// locks are released explicitly.
		CDOLockManager.INSTANCE.releaseAllImplicitLocksAcquiredByTransaction(transaction);
		assertTrue(CDOLockManager.INSTANCE.isUnlocked(otherC));
	}

	@Test
	public void changeUndoneReleasesItsLockAndTheNextChangeLocksAgain() {
		final EClass c = mine("C");
		execute(() -> c.setName("C2"));
		assertTrue(CDOLockManager.INSTANCE.isLockedByOthers(others("C")));

		// Undoing the command drops the change and its lock; the next change on the same element
		// locks it again.
		session.getTransactionalEditingDomain().getCommandStack().undo();
		assertTrue(CDOLockManager.INSTANCE.isUnlocked(others("C")));

		execute(() -> c.setName("C3"));
		assertTrue(CDOLockManager.INSTANCE.isLockedByOthers(others("C")));
	}

	@Test
	public void deletedElementIsLockedFromTheFirstChange() {
		final EClass d = mine("D");
		final CDOObject cdoD = cdo(d);
		// The element is locked for the other client as soon as it is removed, and it keeps its
		// CDOID after removal.
		execute(() -> EcoreUtil.remove(d));

		assertTrue(CDOLockManager.INSTANCE.isLockedByOthers(others("D")));
		assertNotNull(cdoD.cdoID());
	}

	@Test
	public void refusedChangeIsRolledBackWithItsLocks() throws Exception {
		final EClass a = mine("A");
		final EClass e = mine("E");
		final EClass f = mine("F");
		execute(() -> a.setName("A2"));
		// A was changed first and is locked by this client; E is then locked by the other client.
		otherTransaction.lockObjects(Collections.singleton(cdo(others("E"))), IRWLockManager.LockType.WRITE, 1000);

		// E is locked by the other client: the change is refused as a whole.
		execute(() -> {
			EcoreUtil.remove(f);
			e.setName("E2");
		});

		assertEquals("E", e.getName());
		assertTrue(model.getEClassifiers().contains(f));
		assertFalse(CDOLockManager.INSTANCE.isLockedByOthers(others("F")));
		// The change before it stays.
		assertEquals("A2", a.getName());
		assertTrue(transaction.isDirty());
	}
}
