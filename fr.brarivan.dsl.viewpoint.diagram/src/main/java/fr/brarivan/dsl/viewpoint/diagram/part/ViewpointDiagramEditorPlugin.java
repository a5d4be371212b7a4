/*
 * Activator of the diagram plug-in: it exposes the running instance and writes error statuses to
 * the plug-in's log.
 */
package fr.brarivan.dsl.viewpoint.diagram.part;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the diagram plug-in.
 */
public class ViewpointDiagramEditorPlugin extends AbstractUIPlugin {

	public static final String ID = "fr.brarivan.dsl.viewpoint.diagram"; //$NON-NLS-1$

	private static ViewpointDiagramEditorPlugin instance;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The instance is published only after the superclass has started and is cleared before it
		// stops, so getInstance returns null outside that span.
		instance = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		instance = null;
		super.stop(context);
	}

	public static ViewpointDiagramEditorPlugin getInstance() {
		return instance;
	}

	public void logError(String error) {
		logError(error, null);
	}

	public void logError(String error, Throwable throwable) {
		// The throwable may be null, which is what the one-argument overload passes.
		getLog().log(new Status(IStatus.ERROR, ID, IStatus.OK, error, throwable));
	}
}
