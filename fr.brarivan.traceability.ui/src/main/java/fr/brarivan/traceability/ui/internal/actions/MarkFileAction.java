/*
 * Marks the selected generated files as not-generated, then rebuilds them. selectionChanged
 * expands each selected element into its member files, keeps those that pass canBeMarked in
 * selectedFiles, and enables the action only when that list is non-empty. run records the kept
 * files in the shared NotGeneratedPhantomProvider, commits it, and runs a
 * TraceabilityBuilderRunnable over the same files under a busy cursor. run and dispose read the
 * list that selectionChanged builds, so selectionChanged must be called first.
 */
package fr.brarivan.traceability.ui.internal.actions;

import fr.brarivan.oo15oo.oo19oo.oo179oo.ProjectBuildSettings;
import fr.brarivan.traceability.core.internal.TraceabilityCommon;
import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.NotGeneratedPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.TargetFolderPhantomProvider;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.internal.builder.TraceabilityBuilderRunnable;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * Action marking the selected generated files as not-generated.
 * 
 */
public class MarkFileAction implements IWorkbenchWindowActionDelegate {

	/**
	 * the selected file list.
	 */
	protected List<IFile> selectedFiles;

	/**
	 * the phantom storing the not-generated files list.
	 */
	private final NotGeneratedPhantomProvider notGeneratedPhantoms = new NotGeneratedPhantomProvider();

	/**
	 * {@inheritDoc}
	 */
	public void run(IAction action) {
		// Stops before any build setting is touched when the latest selection yielded no markable
		// files.
		if (selectedFiles.isEmpty()) {
			return;
		}

		try {
			// Enables a build setting whose key comes from TraceabilityCommon.rot13 before
			// marking; if this fails, the error is logged and no file is marked.
			ProjectBuildSettings.getDefault().setBuildEnabled(TraceabilityCommon.rot13("se.borb.zqn.flap.hv.cbchcZrahf"), true); //$NON-NLS-1$
		} catch (CoreException exc) {
			TraceabilityUIPlugin.log(exc, true);
			return;
		}

		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor) {
				try {
					// Every file is added first and then committed once, so the not-generated list
					// is saved before the builder reruns on those files.
					for (IFile file : selectedFiles) {
						notGeneratedPhantoms.add(file);
					}
					notGeneratedPhantoms.commit();

					TraceabilityBuilderRunnable builder = new TraceabilityBuilderRunnable(
							selectedFiles, 1);
					builder.run(monitor);
				} catch (CoreException exc) {
					TraceabilityUIPlugin.log(exc, true);
				} catch (InterruptedException exc) {
					TraceabilityUIPlugin.log(exc, true);
				} catch (InvocationTargetException exc) {
					TraceabilityUIPlugin.log(exc, true);
				}
			}
		};

		try {
			IProgressService pgService = PlatformUI.getWorkbench().getProgressService();
			// Blocks the UI with a busy cursor until marking and rebuilding finish; errors at
			// either level are logged and not rethrown.
			pgService.busyCursorWhile(runnable);
		} catch (InterruptedException exc) {
			TraceabilityUIPlugin.log(exc, true);
		} catch (InvocationTargetException exc) {
			TraceabilityUIPlugin.log(exc, true);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void selectionChanged(final IAction action, ISelection selection) {
		// Rebuilt on each selection change, so run sees only the latest selection; a selection
		// that is not structured leaves the list empty and disables the action.
		selectedFiles = new ArrayList<IFile>();
		if (selection instanceof IStructuredSelection) {
			Iterator< ? > iterator = ((IStructuredSelection) selection).iterator();

			while (iterator.hasNext()) {
				Object element = iterator.next();
				try {
					/* ResourcesUtil deals with other IFile adaptable elements */
					List<IFile> members = ResourcesUtil.members(element, new String[0]);
					for (IFile file : members) {
						if (canBeMarked(file)) {
							selectedFiles.add(file);
						}
					}
				} catch (CoreException exc) {
					// A failure on one element is logged, and the loop goes on with the next
					// element.
					TraceabilityUIPlugin.log(exc, true);
				}
			}

		}
		if (action != null) {
			action.setEnabled(!selectedFiles.isEmpty());
		}
	}

	/**
	 * Checks whether this file can be marked.
	 * 
	 * @param file
	 *            the file to be checked.
	 * @return whether the file can be marked as not-generated.
	 * @throws CoreException
	 *             if an exception occured accessing the resource.
	 */
	private boolean canBeMarked(IFile file) throws CoreException {
		boolean canBeMarked = false;
		// Rejects the .notgenerated file itself, files in projects without the traceability
		// nature, and files outside the generated target folder.
		if (!".notgenerated".equals(file.getName())
				&& file.getProject().hasNature("fr.brarivan.traceability.TraceabilityNature")
				&& TargetFolderPhantomProvider.getDefault().isInGeneratedTarget(file)) {
			final IFile phantom = TraceabilityPhantomProvider.getDefault().getPhantomFile(file);
			// Skips files already listed; otherwise a file qualifies when it has no phantom, or
			// when it carries at least one traceability problem marker (subtypes included, depth
			// one).
			if (!notGeneratedPhantoms.contains(file)
					&& (!phantom.exists() || (file.findMarkers("fr.brarivan.traceability.ui.problem", true,
							IResource.DEPTH_ONE).length != 0))) {

				canBeMarked = true;
			}
		}
		return canBeMarked;
	}

	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
		// Empties the file list that selectionChanged built.
		selectedFiles.clear();
	}

	/**
	 * {@inheritDoc}
	 */
	public void init(IWorkbenchWindow window) {
		// Nothing to initialize
	}

}
