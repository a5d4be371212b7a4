package fr.brarivan.dsl.viewpoint.collab.ui.diagram;

import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.lock.ViewpointCDOLockStrategy;
import fr.brarivan.dsl.viewpoint.collab.ui.diagram.internal.lock.strategy.AllDiagramLockStrategy;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator of the collaborative diagram plug-in: while it runs, a change in a diagram locks
 * the whole diagram.
 */
public class CDOViewpointDiagramUIActivator implements BundleActivator {

	/** The strategy the lock manager had before this plug-in started. */
	private ViewpointCDOLockStrategy previousLockStrategy;

	public void start(BundleContext context) throws Exception {
		previousLockStrategy = CDOLockManager.INSTANCE.getLockStrategy();
		CDOLockManager.INSTANCE.setLockStrategy(new AllDiagramLockStrategy());
	}

	public void stop(BundleContext context) throws Exception {
		CDOLockManager.INSTANCE.setLockStrategy(previousLockStrategy);
		previousLockStrategy = null;
	}
}
