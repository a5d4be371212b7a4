package fr.brarivan.traceability.ui.internal.builder;

import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.LaunchingPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.TargetFolderPhantomProvider;
import fr.brarivan.traceability.phantom.resources.PhantomResources;
import fr.brarivan.traceability.ui.TraceabilityUIMessages;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.marker.MarkerDescriptor;
import fr.brarivan.traceability.ui.marker.TraceabilityMarkerUtilities;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Traceability builder.
 */
public class TraceabilityBuilder extends IncrementalProjectBuilder {

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.core.resources.IncrementalProjectBuilder#build(int, java.util.Map,
	 *      org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	@SuppressWarnings("rawtypes")
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {
		// Inaccessible projects or projects without the nature get an empty array. Otherwise null
		// is returned; both request no deltas for other projects.
		if (getProject().isAccessible() && getProject().hasNature("fr.brarivan.traceability.TraceabilityNature")) { //$NON-NLS-1$

			try {
				IResourceDelta delta = getDelta(getProject());
				// A null delta means there is no previous build state to compare with, so
				// everything is rebuilt.
				if (kind == FULL_BUILD || delta == null) {
					fullBuild(monitor);
				} else {
					incrementalBuild(delta, monitor);
				}
			} catch (OperationCanceledException e) {
				// ignore cancellation.
			}
			// A cancelled build ends quietly here with whatever files were already processed.
			return null;
		}
		return new IProject[] {};
	}

	/**
	 * Full build.
	 * 
	 * @param monitor
	 *            The progress monitor to use.
	 */
	private void fullBuild(IProgressMonitor monitor) {
		// Stale phantoms are removed before candidates are collected, so deleted phantoms are
		// never passed to the runnable.
		deleteUnusedPhantom(monitor);

		checkCancelled(monitor);
		try {
			List<IFile> files = getTraceabilityCandidates(getProject());
			checkCancelled(monitor);
			// An empty list skips the runnable entirely, including its setup call.
			if (files.size() > 0) {
				TraceabilityBuilderRunnable run = new TraceabilityBuilderRunnable(files,
						TraceabilityBuilderRunnable.BUILD);
				run.run(monitor);
			}
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
		} catch (InterruptedException e) {
			TraceabilityUIPlugin.log(e, true);
		} catch (InvocationTargetException e) {
			TraceabilityUIPlugin.log(e, true);
		}
	}

	/**
	 * Incremental build.
	 * 
	 * @param delta
	 *            The {@link IResourceDelta}.
	 * @param monitor
	 *            The progress monitor to use.
	 */
	private void incrementalBuild(IResourceDelta delta, IProgressMonitor monitor) {
		deleteUnusedPhantom(monitor);
		checkCancelled(monitor);

		List<IFile> files = getTraceabilityCandidates(delta);
		checkCancelled(monitor);
		if (files.size() > 0) {
			TraceabilityBuilderRunnable run = new TraceabilityBuilderRunnable(files,
					TraceabilityBuilderRunnable.BUILD);
			try {
				run.run(monitor);
			} catch (InterruptedException e) {
				TraceabilityUIPlugin.log(e, true);
			} catch (InvocationTargetException e) {
				TraceabilityUIPlugin.log(e, true);
			}
		}
	}

	/**
	 * Retrieves the {@link IFile} candidates for Traceability from the given {@link IResource}.
	 * 
	 * @param resource
	 *            The {@link IResource}.
	 * @return The {@link IFile} candidates for Traceability retrieved from the given
	 *         {@link IResource}.
	 * @throws CoreException
	 *             thrown by members
	 */
	private List<IFile> getTraceabilityCandidates(IResource resource) throws CoreException {
		List<IFile> children = new ArrayList<IFile>();
		// A rejected container prunes its whole subtree, and none of its members are visited.
		if (isValid(resource)) {
			if (resource instanceof IFile) {
				children.add((IFile) resource);
			} else if (resource instanceof IContainer) {
				for (IResource child : ((IContainer) resource).members()) {
					children.addAll(getTraceabilityCandidates(child));
				}
			}
		}
		return children;
	}

	/**
	 * Retrieves the {@link IFile} candidates for Traceability from the given {@link IResourceDelta}.
	 * 
	 * @param delta
	 *            The {@link IResourceDelta}.
	 * @return The {@link IFile} candidates for Traceability retrieved from the given
	 *         {@link IResourceDelta}.
	 */
	private List<IFile> getTraceabilityCandidates(IResourceDelta delta) {
		List<IFile> children = new ArrayList<IFile>();
		IResource resource = delta.getResource();
		if (isValid(resource)) {
			if (resource instanceof IFile) {
				children.add((IFile) resource);
			}
			// Only affected children are followed. A container's delta adds no file itself, only
			// what its changed children yield.
			for (IResourceDelta childDelta : delta.getAffectedChildren()) {
				children.addAll(getTraceabilityCandidates(childDelta));
			}
		}
		return children;
	}

	/**
	 * Checks whether the given {@link IResource} is a valid candidate for Traceability or not.
	 * 
	 * @param resource
	 *            The {@link IResource} to check.
	 * @return <code>true</code> if the given {@link IResource} is a valid candidate for Traceability,
	 *         <code>false</code> otherwise.
	 */
	private boolean isValid(IResource resource) {
		boolean valid = false;
		// Inaccessible, derived or dot-prefixed resources are skipped, except those whose second
		// path segment is the phantom root name.
		if (resource.isAccessible() && !resource.isDerived() && !resource.getName().startsWith(".")) { //$NON-NLS-1$
			valid = true;

		} else {
			IPath path = resource.getFullPath();
			// segmentCount > 1 guards segment(1) for a bare project path like /p. For
			// /p/<root>/a.traceability, segment 1 is the root name.
			valid = path.segmentCount() > 1 && PhantomResources.getRootName().equals(path.segment(1));
		}
		return valid;
	}

	/**
	 * Deletes the unused Phantoms.
	 * 
	 * @param monitor
	 *            The {@link IProgressMonitor} to use.
	 */
	private void deleteUnusedPhantom(IProgressMonitor monitor) {
		checkCancelled(monitor);
		// The phantom folder may be absent or not yet created, in which case nothing is deleted.
		IFolder traceabilityFolder = TraceabilityPhantomProvider.getDefault().getPhantomFolder(getProject());
		if (traceabilityFolder != null && traceabilityFolder.exists()) {
			try {
				deleteUnusedPhantoms(traceabilityFolder, monitor);
			} catch (CoreException e) {
				// Failures are logged and the build goes on with candidate collection.
				TraceabilityUIPlugin.log(e, false);
			}
		}
	}

	/**
	 * Deletes the unused Phantoms from the given {@link IResource}.
	 * 
	 * @param resource
	 *            The {@link IResource}.
	 * @param monitor
	 *            The {@link IProgressMonitor} to use.
	 * @throws CoreException
	 *             thrown by members or delete
	 */
	private void deleteUnusedPhantoms(IResource resource, IProgressMonitor monitor) throws CoreException {
		checkCancelled(monitor);
		if (resource instanceof IFile) {
			IFile file = (IFile) resource;
			// Only .traceability files are treated as phantoms, and any other file inside the
			// folder is left untouched.
			if ("traceability".equals(file.getFileExtension())) { //$NON-NLS-1$
				IFile relatedFile = TraceabilityPhantomProvider.getDefault().getFileForPhantom(file);
				// A phantom whose traced file can no longer be found is deleted.
				if (relatedFile == null) {
					// existing phantom that isn't referred by anyone anymore ==> delete it
					file.delete(true, monitor);
				} else {
					// A phantom for a target file that the launching provider does not consider
					// generated is deleted, and that file is flagged as not generated.
					if (TargetFolderPhantomProvider.getDefault().isInGeneratedTarget(relatedFile)
							&& !LaunchingPhantomProvider.getDefault().isGenerated(relatedFile)) {
						file.delete(true, monitor);
						MarkerDescriptor info = new MarkerDescriptor(relatedFile, //
								TraceabilityUIMessages.getString("TraceabilityBuilder.notGenerated"), //$NON-NLS-1$
								1);
						TraceabilityMarkerUtilities.reportFileProblem(info);
					}
				}
			}

		} else if (resource instanceof IContainer) {
			IContainer container = (IContainer) resource;

			for (IResource member : container.members()) {
				try {
					deleteUnusedPhantoms(member, monitor);
				} catch (CoreException e) {
					// A failed deletion is logged and does not stop the walk over the siblings.
					TraceabilityUIPlugin.log(e, false);
				}
			}

			// Members are read again after the recursion, so a folder emptied by this pass is
			// removed too. The phantom folder itself is kept even when empty.
			if (container.members().length == 0
					&& container != TraceabilityPhantomProvider.getDefault().getPhantomFolder(getProject())) {
				// deleting an empty folder
				try {
					container.delete(true, monitor);
				} catch (CoreException e) {
					// A failed folder deletion is logged and does not stop the walk over its
					// siblings.
					TraceabilityUIPlugin.log(e, false);
				}
			}
		}
	}

	/**
	 * Checks whether the monitor has been canceled and, if so, throws
	 * {@link OperationCanceledException}.
	 * 
	 * @param monitor
	 *            The progress monitor to check.
	 * @throws OperationCanceledException
	 *             The progress monitor has been canceled.
	 */
	private void checkCancelled(IProgressMonitor monitor) throws OperationCanceledException {
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

}
