// Stand-in for the modelling platform's core plug-in activator (host program, not published): logs
// warnings and errors under the plug-in id fr.brarivan.dsl.viewpoint.
package fr.brarivan.dsl.viewpoint;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class ViewpointPlugin extends Plugin {

	public static final String ID = "fr.brarivan.dsl.viewpoint"; //$NON-NLS-1$

	private static ViewpointPlugin plugin;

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

	public static ViewpointPlugin getDefault() {
		return plugin;
	}

	public void warning(String message, Throwable exception) {
		getLog().log(new Status(IStatus.WARNING, ID, message, exception));
	}

	public void error(String message, Throwable exception) {
		getLog().log(new Status(IStatus.ERROR, ID, message, exception));
	}
}
