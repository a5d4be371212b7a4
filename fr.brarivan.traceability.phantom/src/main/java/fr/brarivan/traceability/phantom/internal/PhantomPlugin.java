package fr.brarivan.traceability.phantom.internal;

import fr.brarivan.oo15oo.oo19oo.oo179oo.Oo180oo;
import fr.brarivan.traceability.core.internal.TraceabilityCommon;
import fr.brarivan.traceability.phantom.internal.registry.TraceabilityPhantomRegistry;
import fr.brarivan.traceability.phantom.internal.registry.TraceabilityPhantomRegistryListener;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator for the phantom plugin. The static instance is set only while the plugin is
 * started, and every log method checks it to choose between the platform log and the console.
 */
public class PhantomPlugin extends Plugin {
	public static final String PLUGIN_ID = "fr.brarivan.traceability.phantom"; //$NON-NLS-1$

	/** the plugin instance. */
	private static PhantomPlugin plugin;

	/** Traceability extensionPoint registry listener. */
	private final TraceabilityPhantomRegistryListener traceabilityPhantomRegistryListener = new TraceabilityPhantomRegistryListener();

	/**
	 * Return the singleton plugin.
	 * 
	 * @return this singleton.
	 */
	public static PhantomPlugin getDefault() {
		return plugin;
	}

	/**
	 * Logs an exception.
	 * <p>
	 * If the bundle isn't yet initialized (start method hasn't been called yet), prints the error on
	 * {@link System#err}.
	 * </p>
	 * 
	 * @param e
	 *            an exception
	 * @param severe
	 *            indicates if the error is blocker
	 */
	public static void log(final Exception e, boolean severe) {
		// A null exception is rejected at once with a localized message, before e.getMessage() or
		// getStatus() is ever reached.
		if (e == null) {
			throw new NullPointerException(TraceabilityPhantomMessages.getString("TraceabilityCorePlugin.LogNullException")); //$NON-NLS-1$
		}
		if (getDefault() == null) {
			e.printStackTrace();
		} else {
			// A CoreException already carries its own status, so it is logged as is and the severe
			// flag is ignored.
			if (e instanceof CoreException) {
				log(((CoreException)e).getStatus());
			} else if (e instanceof NullPointerException) {
				int severity = IStatus.WARNING;
				if (severe) {
					severity = IStatus.ERROR;
				}
				// A fixed localized text is logged here, not e.getMessage(). The severity value
				// also serves as the status code.
				log(new Status(severity, PLUGIN_ID, severity, TraceabilityPhantomMessages.getString("TraceabilityCorePlugin.ElementNotFound"), e)); //$NON-NLS-1$
			} else {
				int severity = IStatus.WARNING;
				if (severe) {
					severity = IStatus.ERROR;
				}
				// The severity value also serves as the status code.
				log(new Status(severity, PLUGIN_ID, severity, e.getMessage(), e));
			}
		}
	}

	/**
	 * Logs a status.
	 * <p>
	 * If the bundle isn't yet initialized (start method hasn't been called yet), prints the error on
	 * {@link System#err}.
	 * </p>
	 * 
	 * @param status
	 *            an error status
	 */
	public static void log(IStatus status) {
		if (status == null) {
			throw new NullPointerException(TraceabilityPhantomMessages.getString("TraceabilityCorePlugin.LogNullStatus")); //$NON-NLS-1$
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

	/**
	 * Logs a warning.
	 * <p>
	 * If the bundle isn't yet initialized (start method hasn't been called yet), prints the error on
	 * {@link System#err}.
	 * </p>
	 * 
	 * @param message
	 *            a warning message
	 * @param severe
	 *            indicates if the error is blocker
	 */
	public static void log(String message, boolean severe) {
		// Before start, the message goes to System.err as given, even when it is null or empty.
		if (getDefault() == null) {
			System.err.println(message);
		} else {
			int severity = IStatus.WARNING;
			if (severe) {
				severity = IStatus.ERROR;
			}
			String errorMessage = message;
			// A null or empty message is replaced, so the platform log never gets an entry with
			// blank text.
			if (errorMessage == null || "".equals(errorMessage)) { //$NON-NLS-1$
				errorMessage = TraceabilityPhantomMessages.getString("TraceabilityCorePlugin.UnexpectedException"); //$NON-NLS-1$
			}
			log(new Status(severity, PLUGIN_ID, errorMessage));
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		try {
			// The setup below runs only when this call returns normally. If it throws
			// CoreException, traceability activity is disabled, super.start is not called and
			// getDefault() stays null, so all logging falls back to the console.
			Oo180oo.getDefault().oo387oo(TraceabilityCommon.rot13("yvprafr.vffhr.zqn.flap.hv"), false); //$NON-NLS-1$
			super.start(context);
			plugin = this;

			IExtensionRegistry registry = Platform.getExtensionRegistry();
			// listen to registry modifications
			registry.addListener(traceabilityPhantomRegistryListener, "fr.brarivan.traceability.phantom.traceabilityPhantom"); //$NON-NLS-1$

			// manually process the initial contributions
			traceabilityPhantomRegistryListener.parseInitialContributions();
		} catch (CoreException e) {
			TraceabilityCommon.disableTraceabilityActivity();
			log(e, true);
		}

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// plugin is cleared right after super.stop, so any log call made during the rest of
		// shutdown goes to the console.
		super.stop(context);
		plugin = null;

		// unregister the plugin from extension registry listener
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		registry.removeListener(traceabilityPhantomRegistryListener);

		// The registry is cleared last, dropping everything the listener parsed. A later start
		// parses the initial contributions again.
		TraceabilityPhantomRegistry.clearRegistry();
	}
}
