/*
 * Runs inside the started product and checks that each listed plug-in bundle is present and
 * reaches ACTIVE when started, that the traceability activity then reports itself disabled, that
 * the workbench view registry knows each listed view id, and that the session manager returns a
 * CollaborativeSession for an in-memory aird URI.
 */
package modeltools.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

import fr.brarivan.dsl.viewpoint.business.api.session.SessionManager;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.traceability.core.internal.TraceabilityCommon;

/**
 * The project's plug-ins as the IDE workbench starts them, started as the product.
 */
public class WorkbenchHostTest {

	/**
	 * Bundles are started in this order, and a missing id fails on assertNotNull before any start
	 * is attempted.
	 */
	private static final String[] PLUG_INS = { "fr.brarivan.traceability.core", "fr.brarivan.traceability.phantom",
			"fr.brarivan.traceability.ui", "fr.brarivan.traceability.connector.acceleo",
			"fr.brarivan.traceability.coverage.acceleo", "fr.inria.oasis.vercors.vce.simpletypes",
			"fr.inria.oasis.vercors.vce.smtransitions", "fr.brarivan.dsl.designer.ui",
			"fr.brarivan.dsl.viewpoint.acceleo.ui", "fr.brarivan.dsl.viewpoint.collab", "fr.brarivan.dsl.viewpoint.collab.ui",
			"fr.brarivan.dsl.viewpoint.collab.ui.diagram", "fr.brarivan.dsl.viewpoint.collab.ui.table",
			"fr.brarivan.dsl.viewpoint.diagram" };

	private static final String[] VIEWS = { "fr.brarivan.traceability.ui.metamodelbrowser",
			"fr.brarivan.traceability.ui.relatedfiles", "fr.brarivan.traceability.ui.generatedfiles",
			"fr.brarivan.traceability.ui.usercode", "fr.brarivan.traceability.ui.markedfiles" };

	@Test
	public void everyPlugInStartsAndTheRefusedLicenceDisablesTraceability() throws Exception {
		for (String id : PLUG_INS) {
			Bundle bundle = Platform.getBundle(id);
			assertNotNull(bundle, id);
			// START_TRANSIENT starts the bundle without recording it as started for the next
			// launch of the framework.
			bundle.start(Bundle.START_TRANSIENT);
			assertEquals(Bundle.ACTIVE, bundle.getState(), id);
		}
		// Checked only after every bundle is active, so it sees the state their start-up left
		// behind.
		assertFalse(TraceabilityCommon.isTraceabilityActivityEnabled());
	}

	@Test
	public void theWorkbenchListsTheViews() {
		for (String id : VIEWS) {
			assertNotNull(PlatformUI.getWorkbench().getViewRegistry().find(id), id);
		}
	}

	@Test
	public void theProductCreatesCollaborativeSessions() {
		// The memory URI names no file on disk; the check is only on the runtime type of the
		// session returned.
		assertTrue(SessionManager.INSTANCE.getSession(URI.createURI("memory:/host.aird")) instanceof CollaborativeSession);
	}
}
