package fr.brarivan.traceability.ui.internal.builder;

import fr.brarivan.oo15oo.oo19oo.oo179oo.Oo180oo;
import fr.brarivan.traceability.core.internal.TraceabilityCommon;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.NotGeneratedPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.TargetFolderPhantomProvider;
import fr.brarivan.traceability.phantom.resources.PhantomResources;
import fr.brarivan.traceability.ui.TraceabilityUIMessages;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Traceability builder.
 */
public class TraceabilityBuilderRunnable implements IRunnableWithProgress {

	/** Specifies the deletion of the markers only. */
	public static final int DELETE_MARKERS = 0;

	/** Specifies the build of the Phantom Files. */
	public static final int BUILD = 1;

	/** The {@link IFile files} to build. */
	private final List<IFile> files;

	/** The kind of behaviour for this Runnable. */
	private final int kind;

	/** The {@link NotGeneratedPhantomProvider}. */
	private final NotGeneratedPhantomProvider notGeneratedProvider = new NotGeneratedPhantomProvider();

	/**
	 * Defines a builder runnable for Traceability.
	 * 
	 * @param files
	 *            The {@link IFile files} to build.
	 * @param kind
	 *            The kind of behaviour for this Runnable.
	 */
	public TraceabilityBuilderRunnable(List<IFile> files, int kind) {
		this.files = files;
		this.kind = kind;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

		try {
			// If this call fails, the run stops before any file is processed. No markers are
			// deleted and nothing is built; the error is only logged.
			Oo180oo.getDefault().oo387oo(TraceabilityCommon.rot13("se.borb.zqn.flap.hv.ohvyqref"), false); //$NON-NLS-1$
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
			return;
		}

		for (IFile file : files) {

			// Update progress.
			monitor.subTask(TraceabilityUIMessages.getString("TraceabilityBuilder.task.main", file.getName())); //$NON-NLS-1$
			// One unit is reported per file before processing, even for files that are skipped
			// below.
			monitor.worked(1);

			try {
				// Cancellation leaves as OperationCanceledException rather than
				// InterruptedException, and TraceabilityBuilder catches it.
				checkCancelled(monitor);
			} catch (OperationCanceledException e) {
				// Propagate the exception so that the monitor reports "cancelled" as it should be.
				throw e;
			}

			IFile actualFile;
			// A file under the phantom root is mapped to the file it traces. It is dropped if that
			// file is also in the list, so that file is built once.
			if (PhantomResources.getRootName().equals(file.getProjectRelativePath().segment(0))) {
				actualFile = TraceabilityPhantomProvider.getDefault().getFileForPhantom(file);
				if (actualFile != null && files.contains(actualFile)) {
					actualFile = null;
				}
			} else {
				actualFile = file;
			}

			// Phantoms with no traced file, and ones already covered by the list, are skipped.
			if (actualFile == null) {
				continue;
			}

			if (kind == DELETE_MARKERS) {
				// Just remove markers from the Traceability builder.
				try {
					actualFile.deleteMarkers("fr.brarivan.traceability.ui.problem", true, //$NON-NLS-1$
							IResource.DEPTH_INFINITE);
					// Inside the generated target only problem markers are cleared, and
					// ignored-problem and user-code markers stay.
					if (!TargetFolderPhantomProvider.getDefault().isInGeneratedTarget(actualFile)) {
						actualFile.deleteMarkers("fr.brarivan.traceability.ui.ignoredproblem", true, //$NON-NLS-1$
								IResource.DEPTH_INFINITE);
						actualFile.deleteMarkers("fr.brarivan.traceability.ui.userCode", true, //$NON-NLS-1$
								IResource.DEPTH_INFINITE);
					}
				} catch (CoreException e) {
					TraceabilityUIPlugin.log(e, true);
				}

			} else {
				try {
					// All files of one run share the same not-generated provider instance.
					FileBuilder builder = new FileBuilder(actualFile, notGeneratedProvider, monitor);
					builder.build();
				} catch (CoreException e) {
					// A failure on one file is logged and the remaining files are still processed.
					TraceabilityUIPlugin.log(e, true);
				}
			}
		}
		// we should be done here.
		monitor.done();
	}

	/**
	 * Checks whether the monitor has been canceled and, if so, throws
	 * {@link OperationCanceledException}.
	 * 
	 * @param monitor
	 *            The progress monitor to check.
	 * @throws OperationCanceledException
	 *             the operation has been canceled
	 */
	private void checkCancelled(IProgressMonitor monitor) throws OperationCanceledException {
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

}
