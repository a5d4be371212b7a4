package fr.brarivan.dsl.viewpoint.collab;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the collaborative modelling plug-in. It gives access to the plug-in
 * preferences and log.
 */
public class CDOViewpointActivator extends AbstractUIPlugin {

	/** The plug-in id. */
	public static final String PLUGIN_ID = "fr.brarivan.dsl.viewpoint.collab"; //$NON-NLS-1$

	private static CDOViewpointActivator plugin;

	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return the shared instance
	 */
	public static CDOViewpointActivator getDefault() {
		return plugin;
	}

	/**
	 * Logs a message with the given severity.
	 * 
	 * @param severity
	 *            one of the {@link IStatus} severities
	 * @param message
	 *            the message
	 * @param exception
	 *            the cause, may be null
	 */
	public void log(final int severity, final String message, final Throwable exception) {
		getLog().log(new Status(severity, PLUGIN_ID, message, exception));
	}

	/**
	 * Logs a warning only when the plug-in runs in debug mode.
	 * 
	 * @param message
	 *            the message
	 * @param exception
	 *            the cause, may be null
	 */
	public void logForDebug(final String message, final Throwable exception) {
		if (isDebugging()) {
			log(IStatus.WARNING, message, exception);
		}
	}
}
