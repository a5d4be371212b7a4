package fr.brarivan.traceability.connector.acceleo.internal.listener;

import fr.brarivan.traceability.connector.acceleo.internal.TraceabilityConnectorAcceleo;
import fr.brarivan.traceability.connector.acceleo.internal.phantom.AcceleoTraceabilityElement;
import fr.brarivan.traceability.phantom.connector.TraceabilityPhantomService;
import fr.brarivan.traceability.phantom.resources.PhantomResources;
import fr.brarivan.traceability.phantom.thread.PhantomIOPool;

import java.util.concurrent.Callable;

import org.eclipse.acceleo.engine.event.AcceleoTextGenerationEvent;
import org.eclipse.acceleo.engine.event.IAcceleoTextGenerationListener;
import org.eclipse.acceleo.traceability.GeneratedFile;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Records the traceability of a launch: each generated file of the workspace gets its phantom,
 * built from the file's trace, and the phantom stores are written at the end of the generation.
 */
public class AcceleoTextGenerationListener implements IAcceleoTextGenerationListener {

	/** The ID of the launch. */
	private final String launchID;

	/** The time of the launch. */
	private final long launchTime;

	/**
	 * Constructor.
	 * 
	 * @param launchID
	 *            the ID of the launch
	 */
	public AcceleoTextGenerationListener(String launchID) {
		this.launchID = launchID;
		this.launchTime = System.currentTimeMillis();
	}

	public void textGenerated(AcceleoTextGenerationEvent event) {
		// Only whole files are traced
	}

	public void filePathComputed(AcceleoTextGenerationEvent event) {
		// Only whole files are traced
	}

	/**
	 * Builds the traceability element of the generated file from its trace, then hands it to the
	 * phantom service in the phantom creation pool. Files outside the workspace, and those of the
	 * phantom folders (previews), are not traced.
	 * 
	 * @param event
	 *            the event, whose traceability information is the generated file's trace
	 */
	public void fileGenerated(AcceleoTextGenerationEvent event) {
		if (event.getTraceabilityInformation() instanceof GeneratedFile) {
			final GeneratedFile trace = (GeneratedFile)event.getTraceabilityInformation();
			final IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(
					new Path(trace.getPath()));
			if (file != null && !PhantomResources.getRootName().equals(file.getProjectRelativePath().segment(0))) {
				try {
					// The engine wrote the file outside the workspace API
					file.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
					final AcceleoTraceabilityElement element = new AcceleoTraceabilityElement(trace, file);
					PhantomIOPool.INSTANCE.submitPhantomCreator(new Callable<Object>() {
						public Object call() throws CoreException {
							TraceabilityPhantomService.createPhantomFromExtensionPoint(file, launchID, element,
									launchTime, new NullProgressMonitor());
							return null;
						}
					});
				} catch (CoreException e) {
					TraceabilityConnectorAcceleo.log(e, true);
				}
			}
		}
	}

	/**
	 * Waits for the phantom creations and writes the phantom stores.
	 * 
	 * @param event
	 *            the end of the generation
	 */
	public void generationEnd(AcceleoTextGenerationEvent event) {
		PhantomIOPool.INSTANCE.requestTermination();
	}

	public boolean listensToGenerationEnd() {
		return true;
	}
}
