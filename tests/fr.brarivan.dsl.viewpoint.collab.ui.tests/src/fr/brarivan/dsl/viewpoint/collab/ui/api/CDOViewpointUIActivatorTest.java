/*
 * Checks that restarting the collaboration UI bundle while the model explorer is shown leaves a
 * SharedSemanticResourceOpenStrategy among the explorer viewer's double-click listeners. The test
 * shows the explorer and stops and starts the bundle. It then reads the viewer's private listener
 * list by reflection and pumps UI events for up to 5000 ms until such a listener appears. The
 * explorer is hidden afterwards, whatever the outcome.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api;

import static fr.brarivan.dsl.viewpoint.collab.ui.CollaborativeFixture.waitUntil;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.ui.internal.specific.SharedSemanticResourceOpenStrategy;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The UI plug-in started by the runtime while the workbench shows the model explorer.
 */
public class CDOViewpointUIActivatorTest {

	@Test
	public void startedWithTheModelExplorerOpenThePlugInOpensTheSharedResourcesDoubleClickedThere() throws Exception {
		final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		final CommonNavigator explorer = (CommonNavigator) page
				.showView("fr.brarivan.dsl.viewpoint.ui.tools.views.model.explorer");
		try {
			final Bundle bundle = FrameworkUtil.getBundle(CDOViewpointUIActivator.class);
			// The transient flags restart the bundle without changing its persistent autostart
			// setting.
			bundle.stop(Bundle.STOP_TRANSIENT);
			bundle.start(Bundle.START_TRANSIENT);

			// The viewer keeps its double-click listeners to itself.
			final Field field = StructuredViewer.class.getDeclaredField("doubleClickListeners");
			field.setAccessible(true);
			// The list object is read once, but the condition calls getListeners() on each check,
			// so listeners added later are still seen.
			final ListenerList<?> listeners = (ListenerList<?>) field.get(explorer.getCommonViewer());
			assertTrue(waitUntil(() -> Arrays.stream(listeners.getListeners())
					.anyMatch(listener -> listener instanceof SharedSemanticResourceOpenStrategy), 5000));
		} finally {
			// Hidden in finally, so a failed assertion does not leave the view open for later
			// tests.
			page.hideView(explorer);
		}
	}
}
