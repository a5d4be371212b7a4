/*
 * Rebuilds the Traceability markers of one workspace file. build first clears the file's problem,
 * ignored-problem and user-code markers, then takes one of two paths. A file inside a generated
 * target is matched to its phantom, which checks the user code; when no phantom exists and the
 * file is neither contained in the NotGeneratedPhantomProvider nor reported generated by
 * LaunchingPhantomProvider, a not-generated file problem is reported instead. Any other file is
 * checked as a Text2Model input of every Traceability project. TraceabilityBuilderRunnable
 * supplies the NotGeneratedPhantomProvider and shares one instance across all files of a run.
 */
package fr.brarivan.traceability.ui.internal.builder;

import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.connector.AbstractTraceabilityPhantom;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityInputPhantomProvider;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.InputsOutputsPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.LaunchingPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.NotGeneratedPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.TargetFolderPhantomProvider;
import fr.brarivan.traceability.ui.TraceabilityUIMessages;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.marker.MarkerDescriptor;
import fr.brarivan.traceability.ui.marker.TraceabilityMarkerUtilities;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Builds a file with Traceability.
 */
public class FileBuilder {

	/** The file to build. */
	private final IFile file;

	/** The progress monitor to monitor. */
	private final IProgressMonitor monitor;

	/** The {@link NotGeneratedPhantomProvider}. */
	private final NotGeneratedPhantomProvider notGeneratedProvider;

	/**
	 * Constructor.
	 * 
	 * @param file
	 *            The file to build.
	 * @param notGeneratedProvider
	 *            The {@link NotGeneratedPhantomProvider}.
	 * @param monitor
	 *            The {@link IProgressMonitor} to monitor.
	 */
	public FileBuilder(IFile file, NotGeneratedPhantomProvider notGeneratedProvider, IProgressMonitor monitor) {
		// Only the reference to the provider is stored, so every file built in the same run
		// consults the same instance.
		this.file = file;
		this.notGeneratedProvider = notGeneratedProvider;
		this.monitor = monitor;
	}

	/**
	 * Builds the file.
	 * 
	 * @throws CoreException
	 *             thrown by deleteMarkers
	 */
	public void build() throws CoreException {
		// Cancellation is checked before any marker is deleted, so a cancelled build leaves this
		// file's previous markers in place and never reaches the worked(1) call at the end.
		checkCancelled();

		// All three marker types are removed with DEPTH_INFINITE, so the markers reported below
		// replace those of the previous build instead of adding to them.
		file.deleteMarkers("fr.brarivan.traceability.ui.problem", true, IResource.DEPTH_INFINITE); //$NON-NLS-1$
		file.deleteMarkers("fr.brarivan.traceability.ui.ignoredproblem", true, IResource.DEPTH_INFINITE); //$NON-NLS-1$
		file.deleteMarkers("fr.brarivan.traceability.ui.userCode", true, IResource.DEPTH_INFINITE); //$NON-NLS-1$

		if (TargetFolderPhantomProvider.getDefault().isInGeneratedTarget(file)) {
			AbstractTraceabilityPhantom ap = TraceabilityPhantomProvider.getDefault().getPhantom(file);
			if (ap == null) {
				// A missing phantom is reported only when neither provider accounts for the file.
				if (!notGeneratedProvider.contains(file) && !LaunchingPhantomProvider.getDefault().isGenerated(file)) {
					MarkerDescriptor info = new MarkerDescriptor(file, //
							TraceabilityUIMessages.getString("TraceabilityBuilder.notGenerated"), //$NON-NLS-1$
							1);
					TraceabilityMarkerUtilities.reportFileProblem(info);
				}
			} else {
				// The flag is true only for files absent from the NotGeneratedPhantomProvider. A
				// NullProgressMonitor is passed, so this check cannot be cancelled through the
				// builder's monitor and adds nothing to its progress.
				ap.checkUserCode(file, !notGeneratedProvider.contains(file), new NullProgressMonitor());
			}

		} else {
			// Either model or a T2M text?
			handleT2MInput();
		}

		// Finished one file.
		monitor.worked(1);
	}

	/**
	 * Reports the Text2Model synchronization markers of the file when it is an input.
	 */
	private void handleT2MInput() {
		// Every accessible project with the Traceability nature is checked, not only the project
		// that holds the file.
		for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			try {
				if (p.isAccessible() && p.hasNature("fr.brarivan.traceability.TraceabilityNature")) { //$NON-NLS-1$
					// The file's absolute location is encoded twice, first by TraceabilityURIUtil
					// and then by the project's PathRegistryPhantomProvider, to form the
					// identifier that the input providers look up.
					String fileIdentifier = file.getLocation().toString();
					fileIdentifier = TraceabilityURIUtil.encodeAbsolutePath(fileIdentifier);
					fileIdentifier = PathRegistryPhantomProvider.getDefault().encode(p, fileIdentifier);
					boolean isInput = InputsOutputsPhantomProvider.getDefault().isInput(p, fileIdentifier);
					if (isInput) {
						Collection<String> allInputs = TraceabilityInputPhantomProvider.getDefault()
								.getAllInputs(p, fileIdentifier);
						for (String input : allInputs) {
							// Only inputs whose identifier contains ::R:: yield a position; its
							// b() and e() values are passed to reportSynchronizer as the bounds of
							// the marker.
							if (input.contains("::R::")) { //$NON-NLS-1$
								Region position = TraceabilityURIUtil.getPositionFromURI(input);
								TraceabilityMarkerUtilities.reportSynchronizer(file, position.b(), position.e(),
										TraceabilityUIMessages.getString("Text2ModelSyncMarker")); //$NON-NLS-1$
							}
						}
					}
				}
			} catch (CoreException coreException) {
				// A failure in one project is logged, and the loop goes on with the remaining
				// projects.
				TraceabilityUIPlugin.log(coreException, true);
			}
		}
	}

	/**
	 * Checks whether the monitor has been canceled and, if so, throws
	 * {@link OperationCanceledException}.
	 * 
	 * @throws OperationCanceledException
	 *             the operation has been canceled
	 */
	private void checkCancelled() throws OperationCanceledException {
		// The unchecked exception passes through TraceabilityBuilderRunnable, and
		// TraceabilityBuilder.build catches it, so the whole build stops without error.
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

}
