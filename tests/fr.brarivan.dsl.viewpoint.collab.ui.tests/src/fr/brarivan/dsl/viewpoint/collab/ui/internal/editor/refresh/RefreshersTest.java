/*
 * Checks how this client's diagram editor, the session listeners and the model explorer react to
 * changes committed by the other client or to lock changes. Each test builds a fresh fixture with
 * prefix "refresh", connects this client, keeps this client's copy of the diagram and registers a
 * session-manager listener that records every notify() code. Remote changes are renames or
 * retargets done through the other client's transaction and committed; the tests then pump UI
 * events until a freeze, a refresh or a notification appears. tearDown() removes the listener,
 * closes editors without saving and disposes the fixture.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.editor.refresh;

import static fr.brarivan.dsl.viewpoint.collab.ui.CollaborativeFixture.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.DNode;
import fr.brarivan.dsl.viewpoint.business.api.preferences.DesignerPreferencesKeys;
import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.business.api.session.SessionManager;
import fr.brarivan.dsl.viewpoint.business.api.session.SessionManagerListener2;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.util.CDOViewpointUtil;
import fr.brarivan.dsl.viewpoint.collab.internal.lock.CDOLockBasedPermissionAuthority;
import fr.brarivan.dsl.viewpoint.collab.ui.CollaborativeFixture;
import fr.brarivan.dsl.viewpoint.description.Viewpoint;
import fr.brarivan.dsl.viewpoint.diagram.ui.editor.DiagramRepresentationEditor;
import fr.brarivan.dsl.viewpoint.ui.business.api.action.RefreshActionListenerRegistry;
import fr.brarivan.dsl.viewpoint.ui.business.api.session.SessionEditorInput;
import fr.brarivan.mda.ecore.extender.business.api.permission.IPermissionAuthority;
import fr.brarivan.mda.ecore.extender.business.api.permission.PermissionAuthorityRegistry;
import fr.brarivan.mda.ecore.extender.business.internal.permission.ReadOnlyWrapperPermissionAuthority;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * This client's session shows the shared diagram in the platform's diagram editor; the other client
 * changes the model, which reaches this client as remote changes.
 */
public class RefreshersTest {

	private CollaborativeFixture fixture;

	private DDiagram diagram;

	/**
	 * Read when each test instance is built, which needs an active workbench window.
	 */
	private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

	/**
	 * Codes passed to notify(Session, int), in arrival order.
	 */
	private final List<Integer> sessionNotifications = new ArrayList<Integer>();

	/**
	 * Only notify(Session, int) records anything; the other callbacks are left empty.
	 */
	private final SessionManagerListener2 sessionListener = new SessionManagerListener2() {
		public void viewpointSelected(final Viewpoint selectedViewpoint) {
		}

		public void viewpointDeselected(final Viewpoint deselectedViewpoint) {
		}

		public void notifyAddSession(final Session newSession) {
		}

		public void notifyRemoveSession(final Session removedSession) {
		}

		public void notifyUpdatedSession(final Session updated) {
		}

		public void notify(final Session updated, final int notification) {
			sessionNotifications.add(notification);
		}
	};

	/** Opens the diagram in the platform's diagram editor, which the plug-in joins to a refresher. */
	private void openDiagramEditor() throws Exception {
		// The input names the diagram by its URI in this client's view and carries this client's
		// session.
		page.openEditor(new SessionEditorInput(EcoreUtil.getURI(diagram), diagram.getName(), fixture.session),
				DiagramRepresentationEditor.ID);
	}

	@BeforeEach
	public void setUp() throws Exception {
		fixture = new CollaborativeFixture("refresh");
		fixture.connect();
		// This client's copy, which remote changes update once committed.
		diagram = fixture.diagram();
		SessionManager.INSTANCE.addSessionsListener(sessionListener);
	}

	@AfterEach
	public void tearDown() {
		SessionManager.INSTANCE.removeSessionsListener(sessionListener);
		page.closeAllEditors(false);
		fixture.dispose();
	}

	private boolean isFrozen(final EObject element) {
		IPermissionAuthority authority = PermissionAuthorityRegistry.getDefault().getPermissionAuthority(element);
		// The casts expect a read-only wrapper around the lock-based authority; any other
		// authority type makes the test fail with a ClassCastException.
		authority = ((ReadOnlyWrapperPermissionAuthority) authority).getWrappedAuthority();
		return ((CDOLockBasedPermissionAuthority) authority).isFrozen(element);
	}

	private void commitOthersRename(final String className) throws Exception {
		// Appends "2" to the name: renaming "A" gives "A2", and renaming "A2" later gives "A22".
		fixture.othersClass(className).setName(className + "2");
		fixture.otherTransaction.commit();
	}

	@Test
	public void remoteChangeShownByTheDiagramFreezesItsEditorUntilRefreshed() throws Exception {
		openDiagramEditor();
		// The editor shows the node's class, and the package holding the other one.
		((DNode) diagram.getOwnedDiagramElements().get(0)).getTarget();
		diagram.getTarget().eContents();

		// B is not shown by the diagram: the editor stays editable.
		commitOthersRename("B");
		// A condition that is always false makes this a plain 500 ms pump, so that any reaction to
		// the commit has run before the negative check.
		waitUntil(() -> false, 500);
		assertFalse(isFrozen(diagram));

		// A is the target of a node of the diagram.
		commitOthersRename("A");
		assertTrue(waitUntil(() -> isFrozen(diagram), 5000));
		assertTrue(isFrozen(diagram.getOwnedDiagramElements().get(0)));

		// Announcing a refresh lifts the freeze at once, so this is checked without waiting.
		RefreshActionListenerRegistry.INSTANCE.notifyRepresentationIsAboutToBeRefreshed(diagram);
		assertFalse(isFrozen(diagram));

		// Once the editor is closed, its refresher no longer listens to the view.
		page.closeAllEditors(false);
		// Renames "A2" to "A22".
		commitOthersRename("A2");
		waitUntil(() -> false, 500);
		assertFalse(isFrozen(diagram));
	}

	@Test
	public void remoteChangeShownByTheDiagramFreezesItsEditorWhenAnotherChangeFollowsAtOnce() throws Exception {
		openDiagramEditor();
		((DNode) diagram.getOwnedDiagramElements().get(0)).getTarget();
		diagram.getTarget().eContents();

		// A is shown by the diagram, B is not; B's change comes within the refresh delay of A's.
		commitOthersRename("A");
		// Committed right after A's rename, with no events pumped in between.
		commitOthersRename("B");
		assertTrue(waitUntil(() -> isFrozen(diagram), 5000));
	}

	@Test
	public void automaticRefreshSilentlyRemovesWhatTheRemoteChangeDeleted() throws Exception {
		final IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("fr.brarivan.dsl.viewpoint");
		// Set before the editor opens and removed in finally, so later tests see the default
		// again.
		preferences.putBoolean(DesignerPreferencesKeys.PREF_AUTO_REFRESH.name(), true);
		try {
			openDiagramEditor();
			((DNode) diagram.getOwnedDiagramElements().get(0)).getTarget();

			// The other client deletes the class the node shows, and the node's link to it.
			final DNode othersNode = (DNode) CDOUtil.getEObject(fixture.otherTransaction.getObject(
					CDOViewpointUtil.getCDOObject(diagram.getOwnedDiagramElements().get(0)).get().cdoID(), true));
			othersNode.setTarget(null);
			EcoreUtil.remove(fixture.othersClass("A"));
			// One commit carries both the cleared target and the removed class.
			fixture.otherTransaction.commit();

			// Up to 5000 ms for the node to disappear from this client's diagram.
			assertTrue(waitUntil(() -> diagram.getOwnedDiagramElements().isEmpty(), 5000));
			// Refreshed right away: the editor is not frozen.
			assertFalse(isFrozen(diagram));
		} finally {
			preferences.remove(DesignerPreferencesKeys.PREF_AUTO_REFRESH.name());
		}
	}

	@Test
	public void remoteChangeInsideTheDiagramIsPassedOnToTheSessionListeners() throws Exception {
		openDiagramEditor();
		// The same lookup of the other client's copy of the node, by CDO id.
		final DNode othersNode = (DNode) CDOUtil.getEObject(fixture.otherTransaction.getObject(
				CDOViewpointUtil.getCDOObject(diagram.getOwnedDiagramElements().get(0)).get().cdoID(), true));

		// Changes the node itself, which belongs to the diagram, rather than the semantic model.
		othersNode.setTarget(fixture.othersClass("B"));
		fixture.otherTransaction.commit();

		// The int literal is boxed to Integer to match the recorded codes.
		assertTrue(waitUntil(() -> sessionNotifications.contains(10), 5000));
	}

	@Test
	public void lockChangesRefreshTheModelExplorerOnceForAQuickSeries() throws Exception {
		final IViewPart explorer = page.showView("fr.brarivan.dsl.viewpoint.ui.tools.views.model.explorer");
		// The job manager calls done() from worker threads while the test reads the list on the UI
		// thread.
		final List<Job> refreshes = new CopyOnWriteArrayList<Job>();
		final IJobChangeListener jobListener = new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				// Only successful runs of a job with exactly this name are counted.
				if ("Refreshing lock decorations".equals(event.getJob().getName()) && event.getResult().isOK()) {
					refreshes.add(event.getJob());
				}
			}
		};
		// The package's first two contents, classes A and B in the order the fixture created them.
		final EObject a = diagram.getTarget().eContents().get(0);
		final EObject b = diagram.getTarget().eContents().get(1);
		Job.getJobManager().addJobChangeListener(jobListener);
		try {
			// Two lock changes are made in quick succession.
			CDOLockManager.INSTANCE.acquireLock(Collections.singleton(CDOViewpointUtil.getCDOObject(a).get()), true, false);
			CDOLockManager.INSTANCE.acquireLock(Collections.singleton(CDOViewpointUtil.getCDOObject(b).get()), true, false);
			assertTrue(waitUntil(() -> !refreshes.isEmpty(), 5000));
			// After the first refresh, 400 ms more of pumping shows that the two lock changes
			// produced only one refresh.
			waitUntil(() -> false, 400);
			assertEquals(1, refreshes.size());

			// A later lock change triggers one more refresh, for a total of two.
			CDOLockManager.INSTANCE.releaseExplicitLocks(Collections.singleton(CDOViewpointUtil.getCDOObject(a).get()), false);
			assertTrue(waitUntil(() -> refreshes.size() == 2, 5000));
		} finally {
			// Removed in finally, so the listener does not outlive the test.
			Job.getJobManager().removeJobChangeListener(jobListener);
			page.hideView(explorer);
		}
	}
}
