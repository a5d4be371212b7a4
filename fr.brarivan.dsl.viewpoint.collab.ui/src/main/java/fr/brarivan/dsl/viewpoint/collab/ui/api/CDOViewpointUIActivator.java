package fr.brarivan.dsl.viewpoint.collab.ui.api;

import fr.brarivan.dsl.viewpoint.business.api.session.SessionManager;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.editor.refresh.DialectEditorRefreshers;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.specific.ModelExplorerViewLockRefresher;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.specific.SharedSemanticResourceOpenStrategy;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the collaborative modelling UI plug-in. It keeps the plug-in images and log, and
 * while it runs the model explorer follows the lock changes of the open sessions and opens the shared
 * resources double-clicked in it, and the representation editors of shared sessions follow the
 * repository changes.
 */
public class CDOViewpointUIActivator extends AbstractUIPlugin {

	/** The plug-in id. */
	public static final String PLUGIN_ID = "fr.brarivan.dsl.viewpoint.collab.ui"; //$NON-NLS-1$

	private static CDOViewpointUIActivator plugin;

	private final DialectEditorRefreshers editorRefreshers = new DialectEditorRefreshers();

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		SessionManager.INSTANCE.addSessionsListener(ModelExplorerViewLockRefresher.INSTANCE);
		if (PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					SharedSemanticResourceOpenStrategy.initInstance();
					editorRefreshers.install(PlatformUI.getWorkbench());
				}
			});
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		SessionManager.INSTANCE.removeSessionsListener(ModelExplorerViewLockRefresher.INSTANCE);
		if (PlatformUI.isWorkbenchRunning()) {
			editorRefreshers.uninstall(PlatformUI.getWorkbench());
		}
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return the shared instance
	 */
	public static CDOViewpointUIActivator getDefault() {
		return plugin;
	}

	/**
	 * The image of this plug-in at the given path, kept in the plug-in's image registry.
	 * 
	 * @param pluginRelativePath
	 *            the path of the image in this plug-in, e.g. "wizard/cdo_server_connection_valid.png"
	 * @return the image, or null when there is no such image
	 */
	public Image getImage(String pluginRelativePath) {
		Image image = getImageRegistry().get(pluginRelativePath);
		if (image == null) {
			ImageDescriptor descriptor = imageDescriptorFromPlugin(PLUGIN_ID, pluginRelativePath);
			if (descriptor != null) {
				getImageRegistry().put(pluginRelativePath, descriptor);
				image = getImageRegistry().get(pluginRelativePath);
			}
		}
		return image;
	}

	/**
	 * Logs a message with the given severity.
	 * 
	 * @param severity
	 *            one of the IStatus severities
	 * @param message
	 *            the message
	 * @param exception
	 *            the cause, may be null
	 */
	public void log(int severity, String message, Throwable exception) {
		getLog().log(new Status(severity, PLUGIN_ID, message, exception));
	}
}
