package fr.brarivan.dsl.viewpoint.collab.ui.diagram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.internal.lock.WrappedLockStrategy;
import fr.brarivan.dsl.viewpoint.collab.ui.diagram.internal.lock.strategy.AllDiagramLockStrategy;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The diagram plug-in as the runtime starts it (lazily, on loading this class) and stops it.
 */
public class CDOViewpointDiagramUIActivatorTest {

	@Test
	public void whileThePlugInRunsTheLockManagerLocksWholeDiagrams() throws Exception {
		final Bundle bundle = FrameworkUtil.getBundle(AllDiagramLockStrategy.class);
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertTrue(CDOLockManager.INSTANCE.getLockStrategy() instanceof AllDiagramLockStrategy);

		bundle.stop(Bundle.STOP_TRANSIENT);
		try {
			// The strategy the lock manager had before is back.
			assertTrue(CDOLockManager.INSTANCE.getLockStrategy() instanceof WrappedLockStrategy);
		} finally {
			bundle.start(Bundle.START_TRANSIENT);
		}
	}
}
