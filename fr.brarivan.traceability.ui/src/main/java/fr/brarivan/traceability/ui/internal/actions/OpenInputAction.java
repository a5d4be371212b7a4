/*
 * Implements a workbench action that opens the input model traced to whatever the user is looking
 * at, then reveals the matching element. selectionChanged records the file behind the active
 * editor or selection and enables the action only when one is found. run first tries the active
 * editor: a text selection goes through a synchronized file or a manual output mapping, and a
 * structured selection goes through a parsing or transformation phantom. If that opens nothing, it
 * falls back to the recorded file's phantom. Traced paths are encoded with encodeAbsolutePath and
 * then the path registry, and decoded in the reverse order.
 */
package fr.brarivan.traceability.ui.internal.actions;

import fr.brarivan.oo15oo.oo19oo.oo179oo.Oo180oo;
import fr.brarivan.traceability.core.internal.TraceabilityCommon;
import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.connector.AbstractTraceabilityPhantom;
import fr.brarivan.traceability.phantom.connector.generation.AbstractGenerationPhantom;
import fr.brarivan.traceability.phantom.connector.parsing.AbstractParsingPhantom;
import fr.brarivan.traceability.phantom.connector.transformation.AbstractTransformationPhantom;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.ManualPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;
import fr.brarivan.traceability.ui.SynchronizedFile;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.internal.util.TraceabilityEditorUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * A concrete implementation of an {@link IWorkbenchWindowActionDelegate} which handles a {@link IFile} selection or an
 * open editor.<br>
 * If the active part is an open editor, the {@link EObject} related to its selected text or object is computed and the
 * linked input model is opened. Otherwise, the input model linked to the selected {@link IFile} is opened. The action
 * is disabled when no {@link IFile} is selected.
 */
public class OpenInputAction implements IWorkbenchWindowActionDelegate {
	/**
	 * Written by selectionChanged and read by run; null keeps the action disabled and skips the
	 * file fallback in run.
	 */
	private IFile selectedFile;
	/**
	 * Set by init and cleared by dispose; while null, getActivePart asks the workbench for its
	 * active window instead.
	 */
	private IWorkbenchWindow window;

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// A null action is still run, so programmatic callers are not blocked by the enablement
		// check.
		if (action != null && !action.isEnabled()) {
			return;
		}

		try {
			// This call comes before any lookup; if it throws CoreException the error is logged
			// and run returns without opening anything.
			Oo180oo.getDefault().oo387oo(TraceabilityCommon.rot13("se.borb.zqn.flap.hv.cbchcZrahf"), true);
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
			return;
		}

		boolean openedEditor = false;

		// The active editor is tried first; the selected file is only used when that attempt
		// returns false.
		IWorkbenchPart activePart = getActivePart();

		// Try to open an editor from an open editor
		if (activePart != null) {
			ITextEditor textEditor = (ITextEditor) activePart.getAdapter(ITextEditor.class);
			// A text selection takes precedence; the structured selection branch is reached only
			// for editor parts whose selection is not textual.
			if (textEditor != null && textEditor.getSelectionProvider().getSelection() instanceof ITextSelection) {
				openedEditor = openEditorFromTextSelection(textEditor);
			} else if (activePart instanceof IEditorPart
					&& ((IEditorPart) activePart).getSite().getSelectionProvider().getSelection() instanceof IStructuredSelection) {
				openedEditor = openEditorFromEditorSelection((IEditorPart) activePart);
			}
		}

		// Try to open an editor from the selected file
		if (!openedEditor && selectedFile != null
				&& TraceabilityPhantomProvider.getDefault().getPhantom(selectedFile) != null) {

			AbstractTraceabilityPhantom phantom = TraceabilityPhantomProvider.getDefault().getPhantom(selectedFile);

			Set<String> models = phantom.getInputs();
			List<IPath> modelPaths = new ArrayList<IPath>();

			for (String model : models) {
				modelPaths.add(new Path(model));
			}

			String targetURI = "";
			if (phantom instanceof AbstractGenerationPhantom) {
				// For a generation phantom the revealed element is the one at Region(0, 0), the
				// very start of the generated file; other phantom kinds keep the initial
				// targetURI.
				targetURI = ((AbstractGenerationPhantom) phantom).getEObjectURIFragmentAt(new Region(0, 0));
			} else {
				assert phantom instanceof AbstractTransformationPhantom || phantom instanceof AbstractParsingPhantom;
			}

			// Only the first input path is opened, in the iteration order of the set returned by
			// getInputs; a phantom with no inputs opens nothing.
			if (modelPaths.size() > 0) {
				TraceabilityEditorUtil.openAndRevealEditor(modelPaths.get(0), targetURI);
			}
		}
	}

	/**
	 * Opens the editor in regard to the model objects associated with a text selection in the given editor.
	 * 
	 * @param textEditor
	 *            the given editor.
	 * @return {@code true} if editor opened.
	 */
	private boolean openEditorFromTextSelection(final ITextEditor textEditor) {
		boolean openedEditor = false;
		ITextSelection textSelection = (ITextSelection) textEditor.getSelectionProvider().getSelection();

		int begin = textSelection.getOffset();
		// Region is built from absolute start and end offsets, not a length: offset 10 with length
		// 5 gives Region(10, 15).
		int end = begin + textSelection.getLength();

		// Two routes follow: a synchronized file maps the range through its phantom, otherwise the
		// editor's file is checked as a manual output.
		SynchronizedFile synchronizedFile = SynchronizedFile.create(textEditor);
		IEditorInput editorInput = textEditor.getEditorInput();
		if (synchronizedFile != null) {
			Region position = synchronizedFile.getEObjectRange(new Region(begin, end));

			// Only continues when position.b() is above -1; otherwise nothing opens and false is
			// returned.
			if (position.b() > -1) {
				Set<String> models = synchronizedFile.getPhantom().getInputs();
				List<IPath> modelPaths = new ArrayList<IPath>();

				for (String model : models) {
					modelPaths.add(new Path(model));
				}

				String uriFragment = synchronizedFile.getEObjectURIFragmentAt(position);

				if (modelPaths.size() > 0) {
					openedEditor = TraceabilityEditorUtil.openAndRevealEditor(modelPaths.get(0), uriFragment);
				}
			}
		} else if (editorInput.getAdapter(IFile.class) instanceof IFile) {
			IFile file = (IFile) editorInput.getAdapter(IFile.class);
			try {
				// Only projects with the traceability nature are looked up; a CoreException here
				// is logged and the method returns false.
				if (file.getProject().hasNature("fr.brarivan.traceability.TraceabilityNature")) {
					// Same encoding order as handleManualOutput: absolute location, then
					// encodeAbsolutePath, then the project's path registry.
					String encoded = file.getLocation().toString();
					encoded = TraceabilityURIUtil.encodeAbsolutePath(encoded);
					encoded = PathRegistryPhantomProvider.getDefault().encode(file.getProject(), encoded);
					boolean isManualOutput = ManualPhantomProvider.getDefault().isOutput(file.getProject(), encoded);
					if (isManualOutput) {
						openedEditor = handleManualOutput(file, begin, end);
					}
				}
			} catch (CoreException e) {
				TraceabilityUIPlugin.log(e, true);
			}
		}
		return openedEditor;
	}

	/**
	 * Handles manual output.
	 * 
	 * @param file
	 *            manual output.
	 * @param begin
	 *            begin position.
	 * @param end
	 *            end position.
	 * @return {@code true} if opened.
	 */
	private boolean handleManualOutput(IFile file, int begin, int end) {
		String encodedURI = file.getLocation().toString();
		encodedURI = TraceabilityURIUtil.encodeAbsolutePath(encodedURI);
		encodedURI = PathRegistryPhantomProvider.getDefault().encode(file.getProject(), encodedURI);
		// The lookup key appends the selected range, for example an encoded path followed by
		// "::R::10,15" for offsets 10 to 15.
		encodedURI += "::R::" + begin + "," + end;

		Collection<String> inputURIs = ManualPhantomProvider.getDefault().getInputElementMappingFromOutput(
				file.getProject(), encodedURI);

		// Only the first mapped input is used; no mapping means false.
		if (inputURIs.size() > 0) {
			String next = inputURIs.iterator().next();

			// A "::U::" URI is split into model path and fragment; the path is decoded through the
			// registry and then decodeAbsolutePath, reversing the encoding order, and rejoined.
			if (next.contains("::U::")) {
				String path = TraceabilityURIUtil.getModelPathFromFullURI(next);
				path = PathRegistryPhantomProvider.getDefault().decode(file.getProject(), path);
				path = TraceabilityURIUtil.decodeAbsolutePath(path);
				next = path + "::U::" + TraceabilityURIUtil.getFragmentFromFullURI(next);
			} else if (next.contains("::R::")) {
				String path = TraceabilityURIUtil.getPathFromURI(next);
				path = PathRegistryPhantomProvider.getDefault().decode(file.getProject(), path);
				path = TraceabilityURIUtil.decodeAbsolutePath(path);

				next = path + next.substring(next.indexOf("::R::"));
			}
			// A URI with neither marker is passed unchanged; the result is whatever
			// openAndRevealEditor reports.
			return TraceabilityEditorUtil.openAndRevealEditor(file.getLocation(), next);
		}

		return false;
	}

	/**
	 * Opens the editor in regard to the model object associated with the current selection in the given editor.
	 * 
	 * @param editor
	 *            the given editor.
	 * @return {@code true} if editor opened.
	 */
	private boolean openEditorFromEditorSelection(final IEditorPart editor) {
		IStructuredSelection structuredSelection = (IStructuredSelection) editor.getSite().getSelectionProvider()
				.getSelection();

		EObject targetEObject = null;
		// Only the first selected element is considered.
		Object selectedObject = structuredSelection.getFirstElement();

		if (selectedObject instanceof EObject) {
			targetEObject = (EObject) selectedObject;
		}

		// An IAdaptable element is resolved through getAdapter, and that result replaces the one
		// from the direct EObject check above.
		if (selectedObject instanceof IAdaptable) {
			targetEObject = (EObject) ((IAdaptable) selectedObject).getAdapter(EObject.class);
		}

		// A resource is required both to locate the file and to compute the element's URI
		// fragment.
		if (targetEObject != null && targetEObject.eResource() != null) {
			IFile targetFile = ResourcesUtil.findIFile(targetEObject.eResource());
			if (targetFile == null || !targetFile.isAccessible()) {
				// Falls back to the editor's own input file when the resource maps to no
				// accessible workspace file.
				targetFile = (IFile) editor.getEditorInput().getAdapter(IFile.class);
			}

			boolean openedEditor = false;
			if (targetFile != null) {

				AbstractTraceabilityPhantom phantom = TraceabilityPhantomProvider.getDefault().getPhantom(targetFile);

				// Only parsing and transformation phantoms are handled; any other phantom, or
				// none, leaves the result false.
				if (phantom instanceof AbstractParsingPhantom) {

					String uriFragment = targetEObject.eResource().getURIFragment(targetEObject);

					AbstractParsingPhantom parsingPhantom = (AbstractParsingPhantom) phantom;

					List<String> newRegionFragments = new ArrayList<String>();
					Collection<String> regionFragments = parsingPhantom.getRegionFragmentForEObjectURIFragment(uriFragment);
					for (String regionFragment : regionFragments) {
						String pathFromURI = TraceabilityURIUtil.getPathFromURI(regionFragment);
						String decode = PathRegistryPhantomProvider.getDefault().decode(targetFile.getProject(),
								pathFromURI);
						int indexOf = regionFragment.indexOf("::R::");
						// Each region fragment keeps its "::R::" suffix behind a registry-decoded
						// path; only the first rebuilt fragment is opened.
						newRegionFragments.add(decode + regionFragment.substring(indexOf));
					}

					if (newRegionFragments.size() > 0) {
						openedEditor = TraceabilityEditorUtil.openAndRevealEditor(targetFile.getLocation(),
								newRegionFragments.iterator().next());
					}
				} else if (phantom instanceof AbstractTransformationPhantom) {

					AbstractTransformationPhantom transformationPhantom = (AbstractTransformationPhantom) phantom;

					String uriFragment = targetEObject.eResource().getURIFragment(targetEObject);

					String path = targetFile.getLocation().toString();
					path = TraceabilityURIUtil.encodeAbsolutePath(path);
					path = PathRegistryPhantomProvider.getDefault().encode(targetFile.getProject(), path);

					Collection<String> inputEObjectURIFragments = transformationPhantom
							.getInputEObjectURIFragments(uriFragment);

					if (inputEObjectURIFragments.size() > 0) {
						// The first input fragment is used; its model path is decoded through the
						// registry, then decodeAbsolutePath, and opened at that path.
						String next = inputEObjectURIFragments.iterator().next();

						String modelPathFromFullURI = TraceabilityURIUtil.getModelPathFromFullURI(next);
						modelPathFromFullURI = PathRegistryPhantomProvider.getDefault().decode(targetFile.getProject(),
								modelPathFromFullURI);
						modelPathFromFullURI = TraceabilityURIUtil.decodeAbsolutePath(modelPathFromFullURI);

						String fragmentFromFullURI = TraceabilityURIUtil.getFragmentFromFullURI(next);

						openedEditor = TraceabilityEditorUtil.openAndRevealEditor(new Path(modelPathFromFullURI),
								fragmentFromFullURI);
					}
				}
			}
			return openedEditor;
		}

		return false;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 * org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first so a failed lookup never leaves the previous file selected.
		this.selectedFile = null;

		IWorkbenchPart activePart = getActivePart();

		// When an editor is active, its input decides the file and the selection argument is
		// ignored.
		if (activePart instanceof IEditorPart) {
			IEditorInput input = ((IEditorPart) activePart).getEditorInput();
			selectedFile = (IFile) Platform.getAdapterManager().getAdapter(input, IFile.class);
		} else if (selection instanceof IStructuredSelection) {
			Object firstElement = ((IStructuredSelection) selection).getFirstElement();
			if (firstElement instanceof IFile) {
				this.selectedFile = (IFile) firstElement;
			} else if (firstElement != null) {
				// Other non-null elements are adapted to IFile through the platform adapter
				// manager.
				this.selectedFile = (IFile) Platform.getAdapterManager().getAdapter(firstElement, IFile.class);
			}
		}

		if (action != null) {
			action.setEnabled(this.selectedFile != null);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow activeWindow) {
		this.window = activeWindow;

	}


	/**
	 * Return the active part.
	 * 
	 * @return the active part.
	 */
	public IWorkbenchPart getActivePart() {
		IWorkbenchPart part = null;
		// Without a window from init, the workbench's active window is used; each step is
		// null-checked, so the result may be null.
		if (window == null && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
				&& PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null) {
			part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		} else if (window != null && window.getActivePage() != null) {
			part = window.getActivePage().getActivePart();
		}

		return part;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
		// Dropping both references leaves getActivePart on the workbench fallback and selectedFile
		// null until the next selection change.
		window = null;
		selectedFile = null;
	}

}
