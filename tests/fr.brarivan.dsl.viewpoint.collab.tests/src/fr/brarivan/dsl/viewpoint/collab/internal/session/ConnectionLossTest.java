/*
 * Checks what happens when a repository goes away under an open collaborative session. The
 * connection error is flagged at once, and the repository manager is dropped from the registry and
 * cannot reconnect while that error is pending. Once the warning dialog is closed, the session
 * itself closes. The UI thread must be pumped for the dialog and the closing to happen, which
 * dismissDialogs and the final loop do.
 */
package fr.brarivan.dsl.viewpoint.collab.internal.session;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryFixture;
import fr.brarivan.dsl.viewpoint.collab.internal.remotesession.CollaborativeDAnalysisSessionImpl;

import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class ConnectionLossTest {

	/**
	 * Title of the shell that dismissDialogs closes; shells with any other title are left open.
	 */
	private static final String DIALOG_TITLE = "Connection to remote CDO server";

	private RepositoryFixture fixture;

	@AfterEach
	public void tearDown() {
		// fixture is assigned inside the test method, so this teardown depends on the test having
		// built it.
		CDORepositoryManagerRegistry.removeRepositoryManager(fixture.config());
		fixture.dispose();
	}

	/** Dismisses the error dialog whenever it shows, and runs the UI until the error is handled. */
	private static void dismissDialogs(final long timeoutMillis) {
		// Display.getCurrent() is null off a UI thread, so this must be called on one, as the test
		// does.
		final Display display = Display.getCurrent();
		final long end = System.currentTimeMillis() + timeoutMillis;
		final Runnable closer = new Runnable() {
			public void run() {
				for (final Shell shell : display.getShells()) {
					if (DIALOG_TITLE.equals(shell.getText())) {
						shell.close();
					}
				}
				if (!display.isDisposed() && System.currentTimeMillis() < end) {
					// Re-arms itself every 50 ms until the deadline passes or the display is
					// disposed, so a dialog that shows up late is still closed.
					display.timerExec(50, this);
				}
			}
		};
		display.timerExec(50, closer);
		// Returns as soon as the handler no longer reports a pending error, or after
		// timeoutMillis, which the caller sets to 10000 ms.
		while (ViewpointCloseSessionExceptionHandler.isConnectionErrorPending() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	@Test
	public void warnsOnceThenClosesTheSessionsOfAStoppedRepository() throws Exception {
		fixture = new RepositoryFixture("loss");
		final CollaborativeDAnalysisSessionImpl session = fixture.connectSession();
		session.open(null);
		// Kept so the test can check below that the registry hands out a different manager once
		// the repository is lost.
		final CDORepositoryManager manager = session.getRepositoryManager();

		fixture.repository.deactivate();

		// The user is warned once; the repository is forgotten and not reconnected meanwhile.
		assertTrue(ViewpointCloseSessionExceptionHandler.isConnectionErrorPending());
		// While the first error is still pending, a second breakdown report for the same config
		// yields null.
		assertNull(ViewpointCloseSessionExceptionHandler.handleNetworkBreakdown(fixture.config()));
		assertNotSame(manager, CDORepositoryManagerRegistry.getRepositoryManager(fixture.config()));
		// The new manager for the config cannot open a transaction on the stopped repository.
		assertThrows(RepositoryConnectionException.class,
				() -> CDORepositoryManagerRegistry.getRepositoryManager(fixture.config()).getOrCreateTransaction(
						new ResourceSetImpl()));

		dismissDialogs(10000);
		assertFalse(ViewpointCloseSessionExceptionHandler.isConnectionErrorPending());
		final long end = System.currentTimeMillis() + 10000;
		// The session closes later on the UI thread, so events are dispatched every 20 ms for up
		// to 10 seconds.
		while (session.isOpen() && System.currentTimeMillis() < end) {
			Display.getCurrent().readAndDispatch();
			Thread.sleep(20);
		}
		assertFalse(session.isOpen());
	}
}
