/*
 * Regenerates the selected traceability outputs into a preview location and opens a compare view
 * against the project's preview folder. selectionChanged enables the action only when some file
 * under the selection passes canBeRegenerated. run gathers the launch identifiers of those files
 * and, for each identifier, hands the collected resources to the first registered launcher that
 * can relaunch it. That happens inside a busy-cursor runnable, and the static preview flag is set
 * while it runs. init must be called before run, because PreviewRunnable reads the active page
 * from the stored window.
 */
package fr.brarivan.traceability.ui.internal.actions;

import fr.brarivan.oo15oo.oo19oo.oo179oo.Oo180oo;
import fr.brarivan.traceability.core.internal.TraceabilityCommon;
import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.phantom.provider.global.LaunchingPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.NotGeneratedPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.TargetFolderPhantomProvider;
import fr.brarivan.traceability.phantom.resources.PhantomResources;
import fr.brarivan.traceability.ui.IGenerationLauncher;
import fr.brarivan.traceability.ui.TraceabilityUIMessages;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.internal.extension.TraceabilityRegistry;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.compare.internal.CompareAction;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class PreviewAction implements IWorkbenchWindowActionDelegate {

	/**
	 * Keep trace of traceability projects with phantom without target
	 */
	private final NotGeneratedPhantomProvider notGeneratedPhantoms = new NotGeneratedPhantomProvider();

	/**
	 * Stored by selectionChanged and read later by run, so run works on the last selection
	 * received.
	 */
	private ISelection currentSelection;
	private IWorkbenchWindow workbenchWindow;

	/**
	 * Static access to check is a preview is running or not.
	 */
	private static boolean preview;

	public void init(IWorkbenchWindow window) {
		this.workbenchWindow = window;

	}

	/**
	 * Returns <code>true</code> if resource can be regenerated, <code>false</code> otherwise.
	 * 
	 * @param resource
	 *            the {@link IFile} to check
	 * @return <code>true</code> if resource can be regenerated, <code>false</code> otherwise.
	 */
	private boolean canBeRegenerated(IFile resource) throws CoreException {
		boolean canBeRegenerated = false;
		// Checks run in order and the first failure leaves false: the name, the project nature,
		// being in a generated target, absence from notGeneratedPhantoms, then isGenerated.
		if (!".notgenerated".equals(resource.getName())) {
			if (resource.getProject().hasNature("fr.brarivan.traceability.TraceabilityNature")) {
				if (TargetFolderPhantomProvider.getDefault().isInGeneratedTarget(resource)) {
					if (!notGeneratedPhantoms.contains(resource)) {
						canBeRegenerated = LaunchingPhantomProvider.getDefault().isGenerated(resource);
					}
				}
			}
		}
		return canBeRegenerated;
	}

	/**
	 * Returns the launch identifier associated.
	 * 
	 * @param resource
	 *            the {@link IFile} to check
	 * @return the launch identifier associated.
	 */
	private String findLaunchID(IFile resource) {
		return LaunchingPhantomProvider.getDefault().getLaunchID(resource);
	}

	public void run(IAction action) {

		if (action != null && !action.isEnabled()) {
			return;
		}

		try {
			// The same gate as OpenInputAction; a CoreException is logged and nothing is launched.
			Oo180oo.getDefault().oo387oo(TraceabilityCommon.rot13("se.borb.zqn.flap.hv.cbchcZrahf"), true);
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
			return;
		}

		// Insertion-ordered sets: duplicate resources and launch identifiers collapse while
		// selection order is kept.
		final Set<IResource> previewResource = new LinkedHashSet<IResource>();
		final Set<String> launchIDs = new LinkedHashSet<String>();

		if (currentSelection instanceof IStructuredSelection) {
			Iterator<?> selectionIterator = ((IStructuredSelection) currentSelection).iterator();
			while (selectionIterator.hasNext()) {
				Object next = selectionIterator.next();
				try {
					// Each selected element is expanded into its files, with an empty filter
					// array.
					List<IFile> resources = ResourcesUtil.members(next, new String[0]);
					IResource resourceNext = ResourcesUtil.adaptToIResource(next);

					for (IFile resource : resources) {
						if (canBeRegenerated(resource)) {
							launchIDs.add(findLaunchID(resource));
							// The adapted selected element is recorded, not the individual file,
							// so a selected folder is added once however many of its files
							// qualify.
							previewResource.add(resourceNext);
						}
					}
				} catch (CoreException e) {
					// A failure on one element is logged and the remaining elements are still
					// processed.
					TraceabilityUIPlugin.log(e, true);
				}
			}

		}

		// Each distinct launch identifier goes to the first registered launcher whose canRelaunch
		// accepts it; an identifier no launcher accepts is skipped.
		for (String launchID : launchIDs) {
			boolean launched = false;
			for (Iterator<IGenerationLauncher> it = TraceabilityRegistry.getRegisteredGenerationLaunchers()
					.iterator(); it.hasNext() && !launched;) {
				IGenerationLauncher launcher = it.next();
				if (launcher.canRelaunch(launchID)) {

					preview = true;

					// Every runnable receives the whole set of collected resources, whatever
					// launch identifier it runs for.
					IRunnableWithProgress runnable = new PreviewRunnable(launcher, launchID, previewResource);
					try {
						PlatformUI.getWorkbench().getProgressService().busyCursorWhile(runnable);
					} catch (InterruptedException e) {
						TraceabilityUIPlugin.log(e, true);
					} catch (InvocationTargetException e) {
						TraceabilityUIPlugin.log(e, true);
					} finally {
						preview = false;
					}

					launched = true;
				}
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.currentSelection = selection;

		boolean enableAction = false;
		if (selection instanceof IStructuredSelection) {
			Iterator<?> selectionIterator = ((IStructuredSelection) selection).iterator();
			// Stops at the first element that yields a regenerable file.
			while (selectionIterator.hasNext() && !enableAction) {
				Object next = selectionIterator.next();
				try {
					List<IFile> resources = ResourcesUtil.members(next, new String[0]);
					for (IFile resource : resources) {
						if (canBeRegenerated(resource)) {
							enableAction = true;
						}
					}
				} catch (CoreException e) {
					TraceabilityUIPlugin.log(e, true);
				}
			}
		}

		if (action != null) {
			action.setEnabled(enableAction);
		}
	}

	public void dispose() {
		// Do Nothing
	}

	/**
	 * Returns <code>true</code> if a preview is running, <code>false</code> otherwise.
	 * 
	 * @return <code>true</code> if a preview is running, <code>false</code> otherwise.
	 */
	public static boolean isPreviewRunning() {
		return preview;
	}

	/**
	 * Defines a {@link IRunnableWithProgress} preview runnable for the preview.
	 */
	private class PreviewRunnable implements IRunnableWithProgress {

		/**
		 * The {@link IGenerationLauncher} launcher.
		 */
		private IGenerationLauncher launcher;

		/**
		 * The launch ID used to launch the preview.
		 */
		private String launchID;

		/**
		 * The list of {@link IResource} which should be relaunched.
		 */
		private Set<IResource> previewResource;

		/**
		 * Construct a {@link IRunnableWithProgress} preview runnable for the preview.
		 * 
		 * @param launcher
		 *            the {@link IGenerationLauncher} launcher
		 * @param launchID
		 *            the launch ID used to launch the preview.
		 * @param previewResource
		 *            the list of {@link IResource} which should be relaunched.
		 */
		public PreviewRunnable(IGenerationLauncher launcher, String launchID, Set<IResource> previewResource) {
			this.launcher = launcher;
			this.launchID = launchID;
			this.previewResource = previewResource;
		}

		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			// The launcher gets a NullProgressMonitor, so the monitor passed in only drives the
			// refreshes below.
			IContainer container = launcher.launchPreview(launchID, previewResource, new NullProgressMonitor());

			final IWorkbenchPart targetPart = workbenchWindow.getActivePage().getActivePart();
			CompareAction compareAction = new CompareAction();
			compareAction.setActivePart(null, targetPart);

			// An existing container leads to a comparison; otherwise an information dialog is
			// shown, if the part has a shell.
			if (container != null && container.exists()) {
				List<IResource> list = new ArrayList<IResource>();
				list.add(container);
				try {
					// Both refreshes use DEPTH_ZERO and only log failures, so the comparison still
					// runs.
					container.refreshLocal(IResource.DEPTH_ZERO, monitor);
				} catch (CoreException e) {
					TraceabilityUIPlugin.log(e, true);
				}

				// The preview folder is looked up in the container's project and becomes the
				// second item of the compare selection.
				IFolder previewFolder = container.getProject().getFolder(PhantomResources.getPreviewFolder());
				try {
					previewFolder.refreshLocal(IResource.DEPTH_ZERO, monitor);
				} catch (CoreException e) {
					TraceabilityUIPlugin.log(e, true);
				}
				list.add(previewFolder);
				if (list.size() == 2) {
					StructuredSelection selection = new StructuredSelection(list);
					IAction dummyAction = new Action() {
					};

					// The compare action is primed with a throwaway action and the two-item
					// selection before it is run on that selection.
					compareAction.selectionChanged(dummyAction, selection);

					compareAction.run(selection);

				}
			} else if (targetPart != null && targetPart.getSite() != null && targetPart.getSite().getShell() != null) {
				// The dialog is queued with asyncExec on the display thread, so this runnable
				// returns before the dialog appears.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openInformation(targetPart.getSite().getShell(),
								TraceabilityUIMessages.getString("PreviewAction.Title"), //$NON-NLS-1$
								TraceabilityUIMessages.getString("PreviewAction.Message")); //$NON-NLS-1$
					}
				});
			}
		}

	};
}
