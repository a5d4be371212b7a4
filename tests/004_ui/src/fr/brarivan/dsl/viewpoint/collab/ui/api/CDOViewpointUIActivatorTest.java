package fr.brarivan.dsl.viewpoint.collab.ui.api;

import static fr.brarivan.dsl.viewpoint.collab.ui.CollaborativeFixture.waitUntil;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.ui.RecordingNavigator;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.specific.SharedSemanticResourceOpenStrategy;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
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
		final RecordingNavigator explorer = (RecordingNavigator) page
				.showView("fr.brarivan.dsl.viewpoint.ui.tools.views.model.explorer");
		try {
			final Bundle bundle = FrameworkUtil.getBundle(CDOViewpointUIActivator.class);
			bundle.stop(Bundle.STOP_TRANSIENT);
			bundle.start(Bundle.START_TRANSIENT);

			assertTrue(waitUntil(() -> explorer.doubleClickListeners.stream()
					.anyMatch(listener -> listener instanceof SharedSemanticResourceOpenStrategy), 5000));
		} finally {
			page.hideView(explorer);
		}
	}
}
