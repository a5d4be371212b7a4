package fr.brarivan.traceability.coverage.acceleo;

import fr.brarivan.traceability.coverage.acceleo.listener.AcceleoCoverageGenerationListener;

import org.eclipse.acceleo.engine.service.AcceleoService;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator class of the Acceleo template coverage plug-in.
 */
public class AcceleoCoverage extends Plugin {

	/**
	 * The ID of this plugin.
	 */
	public static final String PLUGIN_ID = "fr.brarivan.traceability.coverage.acceleo"; //$NON-NLS-1$

	/**
	 * The running instance, null when the plug-in is not started.
	 */
	private static AcceleoCoverage plugin;

	/**
	 * The listener recording the template regions of every generation while the plug-in runs.
	 */
	private final AcceleoCoverageGenerationListener generationListener = new AcceleoCoverageGenerationListener();

	public static AcceleoCoverage getDefault() {
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		AcceleoCoverage.plugin = this;
		AcceleoService.addStaticListener(generationListener);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		AcceleoService.removeStaticListener(generationListener);
		AcceleoCoverage.plugin = null;
		super.stop(context);
	}

	/**
	 * Logs an exception in the Error Log view, or on stderr when the plug-in is not started. A
	 * {@link CoreException} is logged with its own status.
	 * 
	 * @param exception
	 *            the exception
	 * @param blocker
	 *            true for an error, false for a warning
	 */
	public static void log(Exception exception, boolean blocker) {
		if (getDefault() == null) {
			exception.printStackTrace();
		} else if (exception instanceof CoreException) {
			getDefault().getLog().log(((CoreException)exception).getStatus());
		} else {
			int severity = IStatus.WARNING;
			if (blocker) {
				severity = IStatus.ERROR;
			}
			getDefault().getLog().log(new Status(severity, PLUGIN_ID, String.valueOf(exception.getMessage()),
					exception));
		}
	}
}
