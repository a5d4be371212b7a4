package fr.brarivan.traceability.ui;

import fr.brarivan.oo15oo.oo19oo.oo179oo.Oo180oo;
import fr.brarivan.traceability.core.internal.TraceabilityCommon;
import fr.brarivan.traceability.core.internal.TraceabilityCoreMessages;
import fr.brarivan.traceability.ui.internal.extension.TraceabilityRegistry;
import fr.brarivan.traceability.ui.internal.extension.generationlauncher.GenerationLauncherRegistryListener;
import fr.brarivan.traceability.ui.internal.extension.resourcehandler.ResourceHandlerRegistryListener;
import fr.brarivan.traceability.ui.internal.extension.resourcelocator.ResourceLocatorRegistryListener;
import fr.brarivan.traceability.ui.internal.extension.semanticadapter.SemanticAdapterRegistryListener;
import fr.brarivan.traceability.ui.internal.util.TraceabilityImageRegistry;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class TraceabilityUIPlugin extends AbstractUIPlugin {

	/** Plugin ID. */
	public static final String PLUGIN_ID = "fr.brarivan.traceability.ui"; //$NON-NLS-1$

	/** The shared instance. */
	private static TraceabilityUIPlugin plugin;

	/**
	 * The listeners are created with the plugin, so stop removes the same instances that start
	 * added.
	 */
	private final ResourceLocatorRegistryListener resourceLocatorRegistryListener = new ResourceLocatorRegistryListener();

	private final SemanticAdapterRegistryListener semanticAdapterRegistryListener = new SemanticAdapterRegistryListener();

	private final GenerationLauncherRegistryListener generationLauncherRegistryListener = new GenerationLauncherRegistryListener();

	private final ResourceHandlerRegistryListener resourceHandlerRegistryListener = new ResourceHandlerRegistryListener();

	/**
	 * Returns the instance of this activator.
	 * 
	 * @return the activator.
	 */
	public static TraceabilityUIPlugin getDefault() {
		// Null before start completes and after stop; the log methods check this to fall back to
		// the console.
		return plugin;
	}

	/**
	 * Logs the specified exception with this plug-in's log.
	 */
	public static void log(Exception exception, boolean blocker) {
		// Null exceptions are rejected. blocker selects ERROR instead of WARNING, and the severity
		// is also used as the status code.
		if (exception == null) {
			throw new NullPointerException(TraceabilityCoreMessages.getString("TraceabilityCorePlugin.LogNullException")); //$NON-NLS-1$
		}
		// if this plug-in was shut down, dump the error
		// to the console
		if (getDefault() == null) {
			exception.printStackTrace();
		} else if (exception instanceof CoreException) {
			CoreException coreException = (CoreException)exception;
			log(coreException.getStatus());
		} else if (exception instanceof NullPointerException) {
			int severity = IStatus.WARNING;
			if (blocker) {
				severity = IStatus.ERROR;
			}
			log(new Status(severity, PLUGIN_ID, severity, TraceabilityCoreMessages
					.getString("TraceabilityCorePlugin.ElementNotFound"), exception)); //$NON-NLS-1$
		} else {
			int severity = IStatus.WARNING;
			if (blocker) {
				severity = IStatus.ERROR;
			}
			log(new Status(severity, PLUGIN_ID, severity, exception.getMessage(), exception));
		}
	}

	/**
	 * Logs the specified status with this plug-in's log.
	 */
	public static void log(IStatus status) {
		if (status == null) {
			throw new NullPointerException(TraceabilityCoreMessages.getString("TraceabilityCorePlugin.LogNullStatus")); //$NON-NLS-1$
		}
		// if this plug-in was shut down, dump the status
		// message to the console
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
	 * Logs the specified message with this plug-in's log.
	 */
	public static void log(String msg, boolean blocker) {
		if (getDefault() == null) {
			System.err.println(msg);
		} else {
			int severity = IStatus.WARNING;
			if (blocker) {
				severity = IStatus.ERROR;
			}
			String messageToLog = msg;
			// Null or empty messages are replaced by a generic one; the console branch above
			// prints msg unchanged.
			if (messageToLog == null || "".equals(messageToLog)) { //$NON-NLS-1$
				messageToLog = TraceabilityCoreMessages.getString("TraceabilityCorePlugin.UnexpectedException"); //$NON-NLS-1$
			}
			log(new Status(severity, PLUGIN_ID, messageToLog));
		}
	}

	@Override
	public void start(BundleContext context) throws Exception {
		try {
			// The set-up below runs only once the licence is granted.
			Oo180oo.getDefault().oo387oo(TraceabilityCommon.rot13("yvprafr.vffhr.zqn.flap.hv"), false);

			super.start(context);
			plugin = this;

			// We prepare the related file view dialog settings
			if (getDialogSettings().getSection("RelatedFiles") == null) {
				getDialogSettings().addNewSection("RelatedFiles");
			}

			IExtensionRegistry registry = Platform.getExtensionRegistry();
			registry.addListener(resourceLocatorRegistryListener,"fr.brarivan.traceability.ui.relatedResourcesLocator");
			registry.addListener(semanticAdapterRegistryListener,"fr.brarivan.traceability.ui.semanticAdapter");
			registry.addListener(generationLauncherRegistryListener,"fr.brarivan.traceability.ui.generationLauncher");
			registry.addListener(resourceHandlerRegistryListener,"fr.brarivan.traceability.ui.resources.handler");

			// Listeners are added before the existing contributions are parsed, so none
			// contributed in between is missed.
			resourceLocatorRegistryListener.parseInitialContributions();
			semanticAdapterRegistryListener.parseInitialContributions();
			generationLauncherRegistryListener.parseInitialContributions();
			resourceHandlerRegistryListener.parseInitialContributions();
		} catch (CoreException e) {
			// A refused licence disables traceability and leaves the plug-in instance unset.
			TraceabilityCommon.disableTraceabilityActivity();
			log(e, true);
		}
	}

	/**
	 * This method fetches the image descriptor for the given image file path.
	 * 
	 * @param path
	 *            the path of the image to fetch.
	 * @return the image corresponding to the given path.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared first, so any log call during shutdown goes to the console instead of the plugin
		// log.
		plugin = null;
		super.stop(context);
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		registry.removeListener(resourceLocatorRegistryListener);
		registry.removeListener(semanticAdapterRegistryListener);
		registry.removeListener(generationLauncherRegistryListener);
		registry.removeListener(resourceHandlerRegistryListener);
		// The listeners are removed first, so no further extension events reach the registries
		// being cleared.
		TraceabilityRegistry.clearRegistry();
		TraceabilityImageRegistry.INSTANCE.clear();
	}
}
