package fr.brarivan.dsl.viewpoint.collab.ui.internal.editor.refresh;

import static fr.brarivan.dsl.viewpoint.collab.ui.CollaborativeFixture.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.DNode;
import fr.brarivan.dsl.viewpoint.DRepresentation;
import fr.brarivan.dsl.viewpoint.business.api.preferences.DesignerPreferencesKeys;
import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.business.api.session.SessionManager;
import fr.brarivan.dsl.viewpoint.business.api.session.SessionManagerListener2;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.util.CDOViewpointUtil;
import fr.brarivan.dsl.viewpoint.collab.internal.lock.CDOLockBasedPermissionAuthority;
import fr.brarivan.dsl.viewpoint.collab.ui.CollaborativeFixture;
import fr.brarivan.dsl.viewpoint.collab.ui.RecordingNavigator;
import fr.brarivan.dsl.viewpoint.description.Viewpoint;
import fr.brarivan.dsl.viewpoint.ui.business.api.action.RefreshActionListenerRegistry;
import fr.brarivan.dsl.viewpoint.ui.business.api.dialect.DialectEditor;
import fr.brarivan.dsl.viewpoint.ui.business.api.dialect.DialectEditorDialogFactory;
import fr.brarivan.mda.ecore.extender.business.api.permission.IPermissionAuthority;
import fr.brarivan.mda.ecore.extender.business.api.permission.PermissionAuthorityRegistry;
import fr.brarivan.mda.ecore.extender.business.internal.permission.ReadOnlyWrapperPermissionAuthority;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * This client's session shows the shared diagram in an editor (not opened in a page); the other
 * client changes the model, which reaches this client as remote changes.
 */
public class RefreshersTest {

	private CollaborativeFixture fixture;

	private DDiagram diagram;

	private DialectEditorRefresher refresher;

	private final List<Integer> sessionNotifications = new ArrayList<Integer>();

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

	/** An editor of the diagram. */
	private final class DiagramEditor extends EditorPart implements DialectEditor {
		public DRepresentation getRepresentation() {
			return diagram;
		}

		public DialectEditorDialogFactory getDialogFactory() {
			return new DialectEditorDialogFactory();
		}

		@Override
		public void init(final IEditorSite site, final IEditorInput input) {
		}

		@Override
		public void createPartControl(final Composite parent) {
		}

		@Override
		public void setFocus() {
		}

		@Override
		public void doSave(final IProgressMonitor monitor) {
		}

		@Override
		public void doSaveAs() {
		}

		@Override
		public boolean isDirty() {
			return false;
		}

		@Override
		public boolean isSaveAsAllowed() {
			return false;
		}
	}

	@BeforeEach
	public void setUp() throws Exception {
		fixture = new CollaborativeFixture("refresh");
		fixture.connect();
		diagram = fixture.diagram();
		SessionManager.INSTANCE.addSessionsListener(sessionListener);
	}

	@AfterEach
	public void tearDown() {
		SessionManager.INSTANCE.removeSessionsListener(sessionListener);
		if (refresher != null && refresher.getDialectEditor() != null) {
			refresher.dispose();
		}
		fixture.dispose();
	}

	private boolean isFrozen(final EObject element) {
		IPermissionAuthority authority = PermissionAuthorityRegistry.getDefault().getPermissionAuthority(element);
		authority = ((ReadOnlyWrapperPermissionAuthority) authority).getWrappedAuthority();
		return ((CDOLockBasedPermissionAuthority) authority).isFrozen(element);
	}

	private void commitOthersRename(final String className) throws Exception {
		fixture.othersClass(className).setName(className + "2");
		fixture.otherTransaction.commit();
	}

	@Test
	public void remoteChangeShownByTheDiagramFreezesItsEditorUntilRefreshed() throws Exception {
		refresher = new DialectEditorRefresher(() -> fixture.session, new DiagramEditor(), fixture.transaction);
		// The editor shows the node's class, and the package holding the other one.
		((DNode) diagram.getOwnedDiagramElements().get(0)).getTarget();
		diagram.getTarget().eContents();

		// B is not shown by the diagram: the editor stays editable.
		commitOthersRename("B");
		waitUntil(() -> false, 500);
		assertFalse(isFrozen(diagram));

		// A is the target of a node of the diagram.
		commitOthersRename("A");
		assertTrue(waitUntil(() -> isFrozen(diagram), 5000));
		assertTrue(isFrozen(diagram.getOwnedDiagramElements().get(0)));

		RefreshActionListenerRegistry.INSTANCE.notifyRepresentationIsAboutToBeRefreshed(diagram);
		assertFalse(isFrozen(diagram));

		// Once disposed, the refresher no longer listens to the view.
		refresher.dispose();
		commitOthersRename("A2");
		waitUntil(() -> false, 500);
		assertFalse(isFrozen(diagram));
	}

	@Test
	public void automaticRefreshSilentlyRemovesWhatTheRemoteChangeDeleted() throws Exception {
		final IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("fr.brarivan.dsl.viewpoint");
		preferences.putBoolean(DesignerPreferencesKeys.PREF_AUTO_REFRESH.name(), true);
		try {
			refresher = new DialectEditorRefresher(() -> fixture.session, new DiagramEditor(), fixture.transaction);
			((DNode) diagram.getOwnedDiagramElements().get(0)).getTarget();

			// The other client deletes the class the node shows, and the node's link to it.
			final DNode othersNode = (DNode) CDOUtil.getEObject(fixture.otherTransaction.getObject(
					CDOViewpointUtil.getCDOObject(diagram.getOwnedDiagramElements().get(0)).get().cdoID(), true));
			othersNode.setTarget(null);
			EcoreUtil.remove(fixture.othersClass("A"));
			fixture.otherTransaction.commit();

			assertTrue(waitUntil(() -> diagram.getOwnedDiagramElements().isEmpty(), 5000));
			// Refreshed right away: the editor is not frozen.
			assertFalse(isFrozen(diagram));
		} finally {
			preferences.remove(DesignerPreferencesKeys.PREF_AUTO_REFRESH.name());
		}
	}

	@Test
	public void remoteChangeInsideTheDiagramIsPassedOnToTheSessionListeners() throws Exception {
		refresher = new DialectEditorRefresher(() -> fixture.session, new DiagramEditor(), fixture.transaction);
		final DNode othersNode = (DNode) CDOUtil.getEObject(fixture.otherTransaction.getObject(
				CDOViewpointUtil.getCDOObject(diagram.getOwnedDiagramElements().get(0)).get().cdoID(), true));

		othersNode.setTarget(fixture.othersClass("B"));
		fixture.otherTransaction.commit();

		assertTrue(waitUntil(() -> sessionNotifications.contains(10), 5000));
	}

	@Test
	public void lockChangesUpdateTheModelExplorerOnceForAQuickSeries() throws Exception {
		final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		final RecordingNavigator explorer = (RecordingNavigator) page
				.showView("fr.brarivan.dsl.viewpoint.ui.tools.views.model.explorer");
		final EObject a = diagram.getTarget().eContents().get(0);
		final EObject b = diagram.getTarget().eContents().get(1);
		final CDOObject[] both = { CDOViewpointUtil.getCDOObject(a).get(), CDOViewpointUtil.getCDOObject(b).get() };

		CDOLockManager.INSTANCE.acquireLock(Collections.singleton(both[0]), true, false);
		CDOLockManager.INSTANCE.acquireLock(Collections.singleton(both[1]), true, false);
		assertTrue(waitUntil(() -> !explorer.updates.isEmpty(), 5000));
		waitUntil(() -> false, 400);
		assertEquals(1, explorer.updates.size());
		// The elements are those the lock manager announces: the repository objects of A and B.
		assertTrue(((List<?>) explorer.updates.get(0).get(0)).containsAll(Arrays.asList(both)));
		assertEquals(Collections.singletonList("org.eclipse.jface.image"), explorer.updates.get(0).get(1));

		CDOLockManager.INSTANCE.releaseExplicitLocks(Collections.singleton(both[0]), false);
		assertTrue(waitUntil(() -> explorer.updates.size() == 2, 5000));
		assertEquals(Collections.singletonList(both[0]), explorer.updates.get(1).get(0));
		page.hideView(explorer);
	}
}
