package fr.brarivan.traceability.ui.internal.actions;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.LaunchingPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.NotGeneratedPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.TargetFolderPhantomProvider;

import java.util.Iterator;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Properties tester evaluated on the active selection. It is find grained by checking the files in
 * the selection.
 * 
 */
public class ActiveSelectionPropertyTester extends PropertyTester {

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("boxing")
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		// Gives false for unknown properties and receivers that are not workbench parts.
		// partSelectionAdaptsTo also gives false when expectedValue is not a String.
		boolean valid = false;

		if (receiver instanceof IWorkbenchPart) {
			if ("partSelectionAdaptsTo".equals(property) && expectedValue instanceof String) { //$NON-NLS-1$
				valid = testSelectionAdaptsTo((IWorkbenchPart) receiver, (String) expectedValue);
			} else if ("partSelectionCanBeMarked".equals(property)) {
				valid = testSelectionCanBeMarked((IWorkbenchPart) receiver);
			} else if ("partSelectionIsMarked".equals(property)) {
				valid = testSelectionIsMarked((IWorkbenchPart) receiver);
			} else if ("partSelectionCanBeRegenerated".equals(property)) {
				valid = testSelectionCanBeRegenerated((IWorkbenchPart) receiver);
			}
		}

		return valid;
	}

	/**
	 * Checks the file can be marked as not-generated.
	 * 
	 * @param file
	 *            the resource to be checked.
	 * @param notGeneratedPhantoms
	 *            cache for the not-generated file list.
	 * @return whether it can be marked not-generated.
	 */
	private boolean canBeMarked(IFile file, NotGeneratedPhantomProvider notGeneratedPhantoms) {
		boolean canBeMarked = false;
		try {
			// The file must pass, in order: not the .notgenerated list file, project has the
			// traceability nature, inside a generated target folder.
			if (!".notgenerated".equals(file.getName())
					&& file.getProject().hasNature("fr.brarivan.traceability.TraceabilityNature")
					&& TargetFolderPhantomProvider.getDefault().isInGeneratedTarget(file)) {
				final IFile phantom = TraceabilityPhantomProvider.getDefault().getPhantomFile(file);
				// The file must not be listed already. It must also have no phantom yet, or carry
				// at least one traceability problem marker.
				if (!notGeneratedPhantoms.contains(file)
						&& (!phantom.exists() || (file.findMarkers("fr.brarivan.traceability.ui.problem",
								true, IResource.DEPTH_ONE).length != 0))) {

					canBeMarked = true;
				}
			}
		} catch (CoreException exc) {
			// Any resource error means the file is not offered for marking. This includes
			// hasNature on a closed project.
			canBeMarked = false;
		}
		return canBeMarked;
	}

	/**
	 * Checks the file can be regenerated.
	 * 
	 * @param file
	 *            the resource to be checked.
	 * @param notGeneratedPhantoms
	 *            cache for the not-generated file list.
	 * @return whether it can be regenerated.
	 * @throws CoreException
	 *             if an exception occured accessing the resource or its phantoms.
	 */
	private boolean canBeRegenerated(IFile file, NotGeneratedPhantomProvider notGeneratedPhantoms)
			throws CoreException {
		boolean canBeRegenerated = false;
		// Same gate as canBeMarked, without the phantom and marker test. LaunchingPhantomProvider
		// decides the result. Errors propagate to the caller.
		if (!".notgenerated".equals(file.getName())
				&& file.getProject().hasNature("fr.brarivan.traceability.TraceabilityNature")
				&& TargetFolderPhantomProvider.getDefault().isInGeneratedTarget(file)
				&& !notGeneratedPhantoms.contains(file)) {

			canBeRegenerated = LaunchingPhantomProvider.getDefault().isGenerated(file);
		}
		return canBeRegenerated;
	}

	/**
	 * Infers the desired {@link Class} for the given String. Currently,
	 * returns the {@link Class} only for three {@link IResource} related strings
	 * 
	 * @param expectedValue
	 *            description of the desired {@link Class}
	 * @return {@link Class} corresponding to the given expectedValue. May be null.
	 */
	private Class< ? > inferDesiredClass(String expectedValue) {
		Class< ? > result = null;
		if ("IFile".equals(expectedValue)) { //$NON-NLS-1$
			result = IFile.class;
		} else if ("IProject".equals(expectedValue)) { //$NON-NLS-1$
			result = IProject.class;
		} else if ("IContainer".equals(expectedValue)) { //$NON-NLS-1$
			result = IContainer.class;
		}
		return result;
	}

	/**
	 * Retrieves the selection in the workbench part.
	 * 
	 * @param receiver
	 *            the workbench part to get the selection from.
	 * @return the selection object.
	 */
	private ISelection retrievePartSelection(IWorkbenchPart receiver) {
		ISelection selection = null;
		// For editors the tested selection is the editor input, not a selection inside the editor.
		if (receiver instanceof IEditorPart) {
			IEditorInput editorInput = ((IEditorPart) receiver).getEditorInput();
			selection = new StructuredSelection(editorInput);
		} else if (receiver != null && receiver.getSite().getSelectionProvider() != null) {
			selection = receiver.getSite().getSelectionProvider().getSelection();
		}
		return selection;
	}

	/**
	 * Checks whether the elements in the selection can be adapted to the type specified by the
	 * expectedValue.
	 * 
	 * @param receiver
	 *            the workbench part from which we have to retrieve the selection.
	 * @param expectedValue
	 *            the description of the class to which the selected elements should be adaptable.
	 * @return true if the selection is not empty and its last element adapts to the specified type.
	 */
	private boolean testSelectionAdaptsTo(IWorkbenchPart receiver, String expectedValue) {
		boolean valid = false;

		ISelection selection = retrievePartSelection(receiver);
		if (selection instanceof IStructuredSelection) {
			Class< ? > desiredClass = inferDesiredClass(expectedValue);
			// Unsupported type names fail at once, even before the selection is looked at.
			if (desiredClass == null) {
				return false;
			}
			// valid is overwritten on each element, so only the last element decides, and an empty
			// selection gives false. Each element tries a direct instance first, then its own
			// getAdapter, then the platform adapter manager.
			for (@SuppressWarnings("rawtypes")
			Iterator iter = ((IStructuredSelection) selection).iterator(); iter.hasNext();) {
				Object element = iter.next();
				if (desiredClass.isInstance(element)) {
					valid = true;
				} else if (element instanceof IAdaptable) {
					valid = ((IAdaptable) element).getAdapter(desiredClass) != null;
				} else {
					valid = Platform.getAdapterManager().getAdapter(element, desiredClass) != null;
				}
			}
		}
		return valid;
	}

	/**
	 * Checks whether each element in the selection is a file or a folder in which some files can be
	 * marked or unmarked.
	 * 
	 * @param receiver
	 *            the workbench part from which we have to retrieve the selection.
	 * @return true if the selection is not empty and some of its files can be marked.
	 */
	private boolean testSelectionCanBeMarked(IWorkbenchPart receiver) {
		boolean valid = false;

		ISelection selection = retrievePartSelection(receiver);
		if (selection instanceof IStructuredSelection) {
			@SuppressWarnings("rawtypes")
			Iterator iter = ((IStructuredSelection) selection).iterator();
			// One provider per evaluation, shared by every canBeMarked call as a cache of the
			// not-generated list.
			NotGeneratedPhantomProvider notGeneratedPhantoms = new NotGeneratedPhantomProvider();
			// Stops at the first selected element that holds a markable file.
			while (iter.hasNext() && !valid) {
				Object selectedObject = iter.next();
				/* ResourcesUtil also deals with EMF resources & other IFile adaptable elements */
				IResource resource = ResourcesUtil.adaptToIResource(selectedObject);
				if (resource instanceof IFile) {
					valid = canBeMarked((IFile) resource, notGeneratedPhantoms);
				} else if (resource instanceof IContainer) {
					// A failed member listing leaves valid unchanged, and evaluation moves on to
					// the next element.
					try {
						for (final IFile file : ResourcesUtil.members(resource, new String[0])) {
							// Once one member qualifies, later members are not checked, though the
							// loop still runs through them.
							valid = valid || canBeMarked(file, notGeneratedPhantoms);
						}
					} catch (CoreException e) {
						/* We know that "resource" exists */
					}
				}
			}
		}

		return valid;
	}

	/**
	 * Checks whether each element in the selection is a file or a folder in which some files can be
	 * regenerated.
	 * 
	 * @param receiver
	 *            the workbench part from which we have to retrieve the selection.
	 * @return true if the selection is not empty and some of its files can be be regenerated.
	 */
	private boolean testSelectionCanBeRegenerated(IWorkbenchPart receiver) {
		boolean valid = false;

		ISelection selection = retrievePartSelection(receiver);
		if (selection instanceof IStructuredSelection) {
			@SuppressWarnings("rawtypes")
			Iterator iter = ((IStructuredSelection) selection).iterator();
			NotGeneratedPhantomProvider notGeneratedPhantoms = new NotGeneratedPhantomProvider();
			while (iter.hasNext() && !valid) {
				Object selectedObject = iter.next();
				/* ResourcesUtil also deals with EMF resources & other IFile adaptable elements */
				IResource resource = ResourcesUtil.adaptToIResource(selectedObject);
				// A CoreException abandons the rest of this element, keeps the current valid value
				// and continues with the next element.
				try {
					if (resource instanceof IFile) {
						valid = canBeRegenerated((IFile) resource, notGeneratedPhantoms);
					} else if (resource instanceof IContainer) {
						for (final IFile file : ResourcesUtil.members(resource, new String[0])) {
							valid = valid || canBeRegenerated(file, notGeneratedPhantoms);
						}
					}
				} catch (CoreException e) {
					/* Do not check */
				}
			}
		}

		return valid;
	}

	/**
	 * Checks whether each element in the selection is a file or a folder in which some files are
	 * marked as not-generated.
	 * 
	 * @param receiver
	 *            the workbench part from which we have to retrieve the selection.
	 * @return true if the selection is not empty and some of its files are marked.
	 */
	@SuppressWarnings("boxing")
	private boolean testSelectionIsMarked(IWorkbenchPart receiver) {
		boolean valid = false;

		ISelection selection = retrievePartSelection(receiver);
		if (selection instanceof IStructuredSelection) {
			@SuppressWarnings("rawtypes")
			Iterator iter = ((IStructuredSelection) selection).iterator();
			NotGeneratedPhantomProvider notGeneratedPhantoms = new NotGeneratedPhantomProvider();
			while (iter.hasNext() && !valid) {
				Object selectedObject = iter.next();
				/*
				 * Cannot place unmark phantoms in other projects, can we ? ResourcesUtil also deals
				 * with EMF resources & other IFile adaptable elements
				 */
				IResource resource = ResourcesUtil.adaptToIResource(selectedObject);
				try {
					// Elements that do not adapt to a resource are skipped. The nature is checked
					// once, on the selected resource's project.
					if (resource != null
							&& resource.getProject().hasNature("fr.brarivan.traceability.TraceabilityNature")) {
						if (resource instanceof IFile) {
							// Only membership in the not-generated list counts here. There is no
							// name or target-folder check.
							valid = notGeneratedPhantoms.contains((IFile) resource);
						} else if (resource instanceof IContainer) {
							for (final IFile file : ResourcesUtil.members(resource, new String[0])) {
								valid = valid || notGeneratedPhantoms.contains(file);
							}
						}
					}
				} catch (CoreException e) {
					/* Do not check */
				}
			}
		}

		return valid;
	}
}
