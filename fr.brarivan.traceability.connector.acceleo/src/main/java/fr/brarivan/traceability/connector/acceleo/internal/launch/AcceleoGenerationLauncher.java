package fr.brarivan.traceability.connector.acceleo.internal.launch;

import fr.brarivan.traceability.connector.acceleo.TraceabilityAcceleoGenerator;
import fr.brarivan.traceability.connector.acceleo.internal.TraceabilityConnectorAcceleo;
import fr.brarivan.traceability.connector.acceleo.internal.TraceabilityConnectorAcceleoMessages;
import fr.brarivan.traceability.phantom.resources.PhantomResources;
import fr.brarivan.traceability.ui.IGenerationLauncher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

import org.eclipse.acceleo.engine.service.AbstractAcceleoGenerator;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.emf.common.util.BasicMonitor;
import org.eclipse.emf.common.util.URI;
import org.osgi.framework.Bundle;

/**
 * Relaunches or previews the generation of a launch. The launch ID is the name of an Acceleo launch
 * configuration, whose attributes give the generator class, the plug-in it is loaded from, the model and
 * the target folder (workspace paths).
 */
public class AcceleoGenerationLauncher implements IGenerationLauncher {

	/** The type of the Acceleo launch configurations. */
	private static final String LAUNCH_CONFIGURATION_TYPE = "org.eclipse.acceleo.ide.ui.launching.launchConfigurationType"; //$NON-NLS-1$

	/** The attribute of the generator's class name. */
	private static final String ATTR_GENERATOR_CLASS = "org.eclipse.jdt.launching.MAIN_TYPE"; //$NON-NLS-1$

	/** The attribute of the generator's plug-in. */
	private static final String ATTR_GENERATOR_PLUGIN = "org.eclipse.jdt.launching.PROJECT_ATTR"; //$NON-NLS-1$

	/** The attribute of the model's path. */
	private static final String ATTR_MODEL_PATH = "org.eclipse.acceleo.ide.ui.MODEL_PATH"; //$NON-NLS-1$

	/** The attribute of the target folder's path. */
	private static final String ATTR_TARGET_PATH = "org.eclipse.acceleo.ide.ui.TARGET_PATH"; //$NON-NLS-1$

	public boolean canRelaunch(String generatorId) {
		return findConfiguration(generatorId) != null;
	}

	public boolean relaunch(String generatorId, Set<IResource> files, IProgressMonitor monitor) {
		AbstractAcceleoGenerator generator = createGenerator(generatorId);
		if (generator == null) {
			return false;
		}
		try {
			new TraceabilityAcceleoGenerator(generator, generatorId, files).doGenerate(BasicMonitor
					.toMonitor(monitor));
		} catch (IOException e) {
			TraceabilityConnectorAcceleo.log(e, true);
			return false;
		}
		return true;
	}

	/**
	 * Generates the given files into the preview folder of the target folder's project.
	 * 
	 * @return the target folder, whose files the preview folder is compared with; null if the
	 *         generation could not run or the target folder is not in the workspace
	 */
	public IContainer launchPreview(String generatorId, Set<IResource> files, IProgressMonitor monitor) {
		AbstractAcceleoGenerator generator = createGenerator(generatorId);
		if (generator == null) {
			return null;
		}
		IContainer target = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(
				new Path(generator.getTargetFolder().getAbsolutePath()));
		try {
			new TraceabilityAcceleoGenerator(generator, generatorId, files, true).doGenerate(BasicMonitor
					.toMonitor(monitor));
			if (target != null && target.getProject() != null) {
				// The engine wrote the preview outside the workspace API
				target.getProject().getFolder(PhantomResources.getPreviewFolder()).refreshLocal(
						IResource.DEPTH_INFINITE, monitor);
			}
		} catch (IOException e) {
			TraceabilityConnectorAcceleo.log(e, true);
			return null;
		} catch (CoreException e) {
			TraceabilityConnectorAcceleo.log(e, true);
		}
		return target;
	}

	/**
	 * @param launchID
	 *            the ID of a launch
	 * @return the Acceleo launch configuration of that name, null if there is none
	 */
	private ILaunchConfiguration findConfiguration(String launchID) {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		try {
			for (ILaunchConfiguration configuration : manager.getLaunchConfigurations(manager
					.getLaunchConfigurationType(LAUNCH_CONFIGURATION_TYPE))) {
				if (configuration.getName().equals(launchID)) {
					return configuration;
				}
			}
		} catch (CoreException e) {
			TraceabilityConnectorAcceleo.log(e, true);
		}
		return null;
	}

	/**
	 * @param launchID
	 *            the ID of a launch
	 * @return the generator of its launch configuration, initialized with its model and target folder;
	 *         null if there is no such configuration or it cannot be set up
	 */
	private AbstractAcceleoGenerator createGenerator(String launchID) {
		ILaunchConfiguration configuration = findConfiguration(launchID);
		if (configuration == null) {
			return null;
		}
		try {
			String pluginID = configuration.getAttribute(ATTR_GENERATOR_PLUGIN, ""); //$NON-NLS-1$
			String className = configuration.getAttribute(ATTR_GENERATOR_CLASS, ""); //$NON-NLS-1$
			IResource target = ResourcesPlugin.getWorkspace().getRoot().findMember(
					configuration.getAttribute(ATTR_TARGET_PATH, "")); //$NON-NLS-1$
			Bundle bundle = Platform.getBundle(pluginID);
			if (bundle == null || target == null) {
				TraceabilityConnectorAcceleo.log(TraceabilityConnectorAcceleoMessages.getString(
						"AcceleoGenerationLauncher.NotSetUp", launchID, className, pluginID), true); //$NON-NLS-1$
				return null;
			}
			AbstractAcceleoGenerator generator = (AbstractAcceleoGenerator)bundle.loadClass(className)
					.getConstructor().newInstance();
			generator.initialize(URI.createPlatformResourceURI(configuration.getAttribute(ATTR_MODEL_PATH, ""), //$NON-NLS-1$
					true), target.getLocation().toFile(), new ArrayList<Object>());
			return generator;
		} catch (CoreException e) {
			TraceabilityConnectorAcceleo.log(e, true);
		} catch (ReflectiveOperationException e) {
			TraceabilityConnectorAcceleo.log(e, true);
		} catch (IOException e) {
			TraceabilityConnectorAcceleo.log(e, true);
		}
		return null;
	}
}
