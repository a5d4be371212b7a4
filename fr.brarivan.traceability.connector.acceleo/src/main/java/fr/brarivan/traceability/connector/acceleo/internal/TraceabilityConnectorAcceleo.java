package fr.brarivan.traceability.connector.acceleo.internal;

import fr.brarivan.oo15oo.oo19oo.oo179oo.Oo180oo;
import fr.brarivan.traceability.core.internal.TraceabilityCommon;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class TraceabilityConnectorAcceleo extends Plugin {
	
	/**
	 *The ID of this plugin.
	 */
	public static final String PLUGIN_ID =
	"fr.brarivan.traceability.connector.acceleo"; //$NON-NLS-1$

	/**
	 * This is null until start gets the licence, and null again once stop begins.
	 */
	private static TraceabilityConnectorAcceleo plugin;

	public static TraceabilityConnectorAcceleo getDefault() {
		return plugin;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see
	 *      org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		try {
			// The plug-in becomes the default instance, and super.start runs, only when this call
			// returns normally. If it throws CoreException, traceability activity is disabled,
			// getDefault stays null and logging falls back to stderr.
			Oo180oo.getDefault().oo387oo(TraceabilityCommon.rot13("yvprafr.vffhr.zqn.flap.hv"), false);
			super.start(context);
			TraceabilityConnectorAcceleo.plugin = this;
		} catch (CoreException e) {
			TraceabilityCommon.disableTraceabilityActivity();
			log(e, true);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see
	 *      org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// This is cleared before super.stop, so log calls made during shutdown go to stderr
		// instead of the plug-in log.
		TraceabilityConnectorAcceleo.plugin = null;
		super.stop(context);
	}

	/**
	 * Prints an exception as a Status in the Error Log view. If the given
	 * exception is a {@link CoreException}, it uses its Status instead.
	 * 
	 * @see #log(IStatus)
	 * 
	 * @param exception
	 *            the exception that triggered this error
	 * @param blocker
	 *            indicates if the given error is blocking or not. Blocking
	 *            errors use an IStatus.ERROR status while non blocking ones use
	 *            IStatus.WARNING
	 * @throws NullPointerException
	 *             if passing a <code>null</code> exception.
	 */
	public static void log(Exception exception, boolean blocker) {
		if (exception == null) {
			throw new NullPointerException(
					TraceabilityConnectorAcceleoMessages
							.getString("TraceabilityConnectorAcceleo.LogNullException")); //$NON-NLS-1$
		} else if (getDefault() == null) {
			// With no running plug-in, the stack trace goes to stderr and the blocker flag is
			// ignored.
			exception.printStackTrace();
		} else if (exception instanceof CoreException) {
			CoreException coreException = (CoreException) exception;
			// The exception's own status is logged as is, so its severity wins over the blocker
			// flag.
			log(coreException.getStatus());
		} else if (exception instanceof NullPointerException) {
			// A NullPointerException is logged with the generic element-not-found message rather
			// than its own message.
			int severity = IStatus.WARNING;
			if (blocker) {
				severity = IStatus.ERROR;
			}
			// The severity value also serves as the status code.
			log(new Status(
					severity,
					PLUGIN_ID,
					severity,
					TraceabilityConnectorAcceleoMessages
							.getString("TraceabilityConnectorAcceleo.ElementNotFound"), exception)); //$NON-NLS-1$
		} else {
			int severity = IStatus.WARNING;
			if (blocker) {
				severity = IStatus.ERROR;
			}
			log(new Status(severity, PLUGIN_ID, severity, exception
					.getMessage(), exception));
		}
	}

	/**
	 * Prints a status in the Error Log view.
	 * 
	 * @param status
	 *            the status to print
	 * @throws NullPointerException
	 *             if passing a <code>null</code> status.
	 */
	public static void log(IStatus status) {
		if (status == null) {
			throw new NullPointerException(
					TraceabilityConnectorAcceleoMessages
							.getString("TraceabilityConnectorAcceleo.LogNullStatus")); //$NON-NLS-1$
		} else if (getDefault() != null) {
			getDefault().getLog().log(status);
		} else {
			System.err.println(status.getMessage());
			if (status.getException() != null) {
				status.getException().printStackTrace();
			}
		}
	}

	/**
	 * Prints a log message in the Error Log view.
	 * 
	 * @param message
	 *            the message to print
	 * @param blocker
	 *            indicates if the given error has to be blocking or not
	 */
	public static void log(String message, boolean blocker) {
		if (getDefault() == null) {
			// A null message prints as "null" here; the default text is applied only when the
			// plug-in is running.
			System.err.println(message);
		} else {
			int severity = IStatus.WARNING;
			if (blocker) {
				severity = IStatus.ERROR;
			}
			String errorMessage = message;
			// Null and empty messages are both replaced, so the Error Log never shows a blank
			// entry.
			if (errorMessage == null || "".equals(errorMessage)) { //$NON-NLS-1$
				errorMessage = TraceabilityConnectorAcceleoMessages
						.getString("TraceabilityConnectorAcceleo.UnexpectedException"); //$NON-NLS-1$
			}
			log(new Status(severity, PLUGIN_ID, errorMessage));
		}
	}
}
