package fr.brarivan.dsl.designer.ui.internal;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the designer UI plug-in, which opens traced model elements in the modelling
 * session holding them.
 */
public class DesignerUIPlugin extends AbstractUIPlugin {

	/** The plug-in id. */
	public static final String PLUGIN_ID = "fr.brarivan.dsl.designer.ui"; //$NON-NLS-1$

	private static DesignerUIPlugin plugin;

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

	/**
	 * Returns the shared instance.
	 * 
	 * @return the shared instance
	 */
	public static DesignerUIPlugin getDefault() {
		return plugin;
	}
}
