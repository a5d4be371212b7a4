/*
 * Checks how CDORepositoryManagerRegistry and CDORepositoryManager connect to a repository: lookup
 * by host, port and name or by configuration, one transaction per resource set, and the session
 * closing with the last transaction. It also covers the failures for a missing repository, a port
 * where no connection succeeds, an unknown durable locking area and one repository name under two
 * hosts. Further cases are the retry after a refused password and a new DetachedObjectLocker for a
 * reopened transaction. setUp creates the "connect" fixture; tearDown removes the manager for its
 * configuration and disposes it.
 */
package fr.brarivan.dsl.viewpoint.collab.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.api.lock.DetachedObjectLocker;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.cdo.common.util.CDOException;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.net4j.util.security.IPasswordCredentials;
import org.eclipse.net4j.util.security.PasswordCredentials;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class RepositoryConnectionTest {

	private RepositoryFixture fixture;

	@BeforeEach
	public void setUp() {
		fixture = new RepositoryFixture("connect");
	}

	@AfterEach
	public void tearDown() {
		// Removes the manager for the main fixture whatever the test did; the secured fixture is
		// cleaned up in its own finally block.
		CDORepositoryManagerRegistry.removeRepositoryManager(fixture.config());
		fixture.dispose();
	}

	@Test
	public void connectsByHostPortAndNameAndReadsTheRepository() throws Exception {
		// The model is stored before connecting, so the new transaction reads it.
		fixture.storeModel("p", "A");
		final CDORepositoryManager manager = CDORepositoryManagerRegistry.getRepositoryManager(
				RepositoryFixture.HOST, RepositoryFixture.PORT, fixture.name);
		// Configurations are rebuilt on each lookup: the same manager is found.
		assertSame(manager, CDORepositoryManagerRegistry.getRepositoryManager(RepositoryFixture.HOST,
				RepositoryFixture.PORT, fixture.name));

		final ResourceSet resourceSet = new ResourceSetImpl();
		final CDOTransaction transaction = manager.getOrCreateTransaction(resourceSet);
		// A second request for the same resource set returns the same transaction rather than
		// opening another.
		assertSame(transaction, manager.getOrCreateTransaction(resourceSet));
		assertEquals(fixture.name, transaction.getSession().getRepositoryName());
		final CDOResource resource = transaction.getResource("/p/model.ecore");
		assertEquals("A", ((EPackage) resource.getContents().get(0)).getEClassifiers().get(0).getName());

		// Closing the last transaction closes the session and forgets the manager.
		manager.closeTransaction(transaction);
		assertTrue(transaction.isClosed());
		assertNull(manager.getCurrentCDOSession());
		assertFalse(manager == CDORepositoryManagerRegistry.getRepositoryManager(RepositoryFixture.HOST,
				RepositoryFixture.PORT, fixture.name));
	}

	@Test
	public void refusesARepositoryThatDoesNotExist() {
		final CDORepositoryManager manager = CDORepositoryManagerRegistry.getRepositoryManager(
				RepositoryFixture.HOST, RepositoryFixture.PORT, "missing" + fixture.name);
		final CDOException exception = assertThrows(CDOException.class,
				() -> manager.getOrCreateTransaction(new ResourceSetImpl()));
		// The message is trimmed before comparing, so surrounding whitespace does not matter.
		assertEquals("Repository not found: missing" + fixture.name, exception.getMessage().trim());
		// A failed connection leaves the manager without a session.
		assertNull(manager.getCurrentCDOSession());
	}

	@Test
	public void refusesAHostWhereNobodyListens() {
		final CDORepositoryManager manager = CDORepositoryManagerRegistry.getRepositoryManager(
				RepositoryFixture.HOST, "2099", "nobody" + fixture.name);
		// A failure to connect to the port is reported as RepositoryConnectionException, unlike
		// the CDOException of a missing repository.
		assertThrows(RepositoryConnectionException.class, () -> manager.getOrCreateTransaction(new ResourceSetImpl()));
	}

	@Test
	public void asksTheAuthenticationManagerAgainAfterARefusedPassword() throws Exception {
		// A second fixture that accepts one user with one password.
		final RepositoryFixture secured = new RepositoryFixture("secured", Collections.singletonMap("ann", "right"));
		final List<String> failures = new ArrayList<String>();
		CDOAuthenticationManagerRegistry.registerAuthenticationManager(secured.config(), new CDOAuthenticationManager() {
			public void setRepositoryConfig(final RepositoryConfig config) {
				// single repository
			}

			// Trace: the first credentials carry the wrong password; the refusal records one
			// message and returns true, so the manager asks again; the credentials then carry the
			// right password, and the test expects exactly one failure.
			public boolean notifyAuthenticationFailed(final String message) {
				failures.add(message);
				return failures.size() == 1;
			}

			public IPasswordCredentials getCredentials() {
				return new PasswordCredentials("ann", failures.isEmpty() ? "wrong" : "right");
			}
		});
		try {
			final CDORepositoryManager manager = CDORepositoryManagerRegistry.getRepositoryManager(secured.config());
			final CDOTransaction transaction = manager.getOrCreateTransaction(new ResourceSetImpl());
			assertEquals(1, failures.size());
			assertEquals("ann", transaction.getSession().getUserID());
			manager.closeTransaction(transaction);
		} finally {
			// Unregisters, removes and disposes everything belonging to the secured fixture, since
			// tearDown handles only the main one.
			CDOAuthenticationManagerRegistry.unregisterAuthenticationManager(secured.config());
			CDORepositoryManagerRegistry.removeRepositoryManager(secured.config());
			secured.dispose();
		}
	}

	@Test
	public void refusesAnUnknownDurableLockingArea() {
		final CDORepositoryManager manager = CDORepositoryManagerRegistry.getRepositoryManager(fixture.config());
		// Both an unknown area id and a null id are refused with InvalidDurableLockingIDException.
		assertThrows(InvalidDurableLockingIDException.class,
				() -> manager.getOrCreateTransaction(new ResourceSetImpl(), "no-such-area"));
		assertThrows(InvalidDurableLockingIDException.class,
				() -> manager.getOrCreateTransaction(new ResourceSetImpl(), (String) null));
		// Closes whatever the failed attempts left open before tearDown removes the manager.
		manager.closeAllActiveTransactions(true);
	}

	@Test
	public void transactionReopenedForAResourceSetGetsItsOwnDetachedObjectLocker() throws Exception {
		final CDORepositoryManager manager = CDORepositoryManagerRegistry.getRepositoryManager(fixture.config());
		final ResourceSet resourceSet = new ResourceSetImpl();
		final CDOTransaction first = manager.getOrCreateTransaction(resourceSet);
		// The locker belongs to the transaction of that resource set, so after closing and
		// reopening the transaction a different locker is returned.
		final DetachedObjectLocker firstLocker = manager.getDetachedObjectLocker(resourceSet);
		manager.closeTransaction(first);

		manager.getOrCreateTransaction(resourceSet);
		assertNotSame(firstLocker, manager.getDetachedObjectLocker(resourceSet));
		manager.closeAllActiveTransactions(true);
	}

	@Test
	public void registersARepositoryNameOnce() {
		CDORepositoryManagerRegistry.getRepositoryManager(RepositoryFixture.HOST, RepositoryFixture.PORT, fixture.name);
		// A repository name registered for one host is refused for another host with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> CDORepositoryManagerRegistry.getRepositoryManager(
				"otherhost", RepositoryFixture.PORT, fixture.name));
		CDORepositoryManagerRegistry.removeRepositoryManager(fixture.config());
	}
}
