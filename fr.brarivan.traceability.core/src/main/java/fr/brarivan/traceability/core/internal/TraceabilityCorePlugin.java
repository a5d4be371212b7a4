package fr.brarivan.traceability.core.internal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class TraceabilityCorePlugin extends Plugin {

	/** Plugin ID. */
	public static final String PLUGIN_ID = "fr.brarivan.traceability.core"; //$NON-NLS-1$

	/** The shared instance. */
	private static TraceabilityCorePlugin plugin;

	/**
	 * Returns the instance of this activator.
	 * 
	 * @return the activator, null before start and after stop.
	 */
	public static TraceabilityCorePlugin getDefault() {
		return plugin;
	}

	/**
	 * Logs the specified exception with this plug-in's log.
	 * 
	 * @param exception
	 *            the exception to log.
	 * @param blocker
	 *            true for an error, false for a warning.
	 */
	public static void log(Exception exception, boolean blocker) {
		if (exception == null) {
			throw new NullPointerException(TraceabilityCoreMessages.getString("TraceabilityCorePlugin.LogNullException")); //$NON-NLS-1$
		}
		int severity = IStatus.WARNING;
		if (blocker) {
			severity = IStatus.ERROR;
		}
		if (exception instanceof CoreException) {
			log(((CoreException)exception).getStatus());
		} else if (exception instanceof NullPointerException) {
			log(new Status(severity, PLUGIN_ID, severity, TraceabilityCoreMessages
					.getString("TraceabilityCorePlugin.ElementNotFound"), exception)); //$NON-NLS-1$
		} else {
			String message = exception.getMessage();
			if (message == null || "".equals(message)) { //$NON-NLS-1$
				message = TraceabilityCoreMessages.getString("TraceabilityCorePlugin.UnexpectedException"); //$NON-NLS-1$
			}
			log(new Status(severity, PLUGIN_ID, severity, message, exception));
		}
	}

	/**
	 * Logs the specified status with this plug-in's log, or on the console when the plug-in is not
	 * started.
	 * 
	 * @param status
	 *            the status to log.
	 */
	public static void log(IStatus status) {
		if (status == null) {
			throw new NullPointerException(TraceabilityCoreMessages.getString("TraceabilityCorePlugin.LogNullStatus")); //$NON-NLS-1$
		}
		if (getDefault() != null) {
			getDefault().getLog().log(status);
		} else {
			System.err.println(status.getMessage());
			if (status.getException() != null) {
				status.getException().printStackTrace();
			}
		}
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}
}
