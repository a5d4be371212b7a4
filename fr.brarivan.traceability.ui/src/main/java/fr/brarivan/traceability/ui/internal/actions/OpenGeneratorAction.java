/*
 * Opens the generator location that traceability data records for whatever is selected in the
 * workbench, either in an editor or in a resource view. run first calls a check whose
 * CoreException aborts the action, then asks the active part for a selection. A text selection is
 * resolved through a synchronized file or through manual-output mappings, and a structured
 * selection in an editor is resolved through the model file's transformation or parsing phantom.
 * When neither opens an editor, run falls back to the file remembered by selectionChanged and
 * opens the first generator its phantom lists. File paths are encoded as an absolute path and then
 * through the project's path registry before lookup, and decoded in the reverse order before
 * opening.
 */
package fr.brarivan.traceability.ui.internal.actions;

import fr.brarivan.oo15oo.oo19oo.oo179oo.Oo180oo;
import fr.brarivan.traceability.core.internal.TraceabilityCommon;
import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.connector.AbstractTraceabilityPhantom;
import fr.brarivan.traceability.phantom.connector.parsing.AbstractParsingPhantom;
import fr.brarivan.traceability.phantom.connector.transformation.AbstractTransformationPhantom;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.ManualPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;
import fr.brarivan.traceability.ui.SynchronizedFile;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.internal.util.TraceabilityEditorUtil;

import java.util.Collection;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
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

public class OpenGeneratorAction implements IWorkbenchWindowActionDelegate {

	/**
	 * File resolved by the last selectionChanged call; it also decides whether the action is
	 * enabled, and is cleared on every selection change and on dispose.
	 */
	private IFile selectedFile;

	/**
	 * Window given by init; while it is null, getActivePart falls back to the workbench's active
	 * window.
	 */
	private IWorkbenchWindow window;

	public OpenGeneratorAction() {
	}

	public void run(IAction action) {
		// A null action skips this check; a non-null action that selectionChanged disabled does
		// nothing.
		if (action != null && !action.isEnabled()) {
			return;
		}
		try {
			// If this call throws, the error is logged and no editor is opened.
			Oo180oo.getDefault().oo387oo(TraceabilityCommon.rot13("se.borb.zqn.flap.hv.cbchcZrahf"), true); //$NON-NLS-1$
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
			return;
		}
		// STEP 1
		// Trying to open a text editor depending on current text of text editor
		// cursor position whether a PL page editor is active
		boolean openedEditor = false;
		IWorkbenchPart activePart = getActivePart();
		if (activePart != null) {
			ITextEditor textEditor = (ITextEditor) activePart.getAdapter(ITextEditor.class);
			// A text selection takes priority; a structured selection is only tried when the part
			// is an editor and has no text-editor adapter or no text selection.
			if (textEditor != null && textEditor.getSelectionProvider().getSelection() instanceof ITextSelection) {
				openedEditor = openEditorFromTextSelection(textEditor);
			} else if (activePart instanceof IEditorPart) {
				IEditorPart editor = (IEditorPart) activePart;
				if (editor.getSite().getSelectionProvider().getSelection() instanceof IStructuredSelection) {
					openedEditor = openEditorFromEditorSelection(editor);
				}
			}
		}
		// STEP 2
		// Trying to open a text editor depending on current selection in resource explorer
		if (!openedEditor) {
			// Fallback for resource-view selections and for editors whose selection yielded
			// nothing.
			if (selectedFile != null) {
				AbstractTraceabilityPhantom phantom = TraceabilityPhantomProvider.getDefault().getPhantom(selectedFile);
				if (phantom != null) {
					Set<String> generators = phantom.getGenerators();
					// Only the first element of the generator set is used, so with several
					// generators the choice follows the set's iteration order.
					if (generators.size() > 0) {
						openedEditor = TraceabilityEditorUtil.openAndRevealEditor(selectedFile.getProject(), generators
								.iterator().next());
					}
				}
			}
		}
	}

	private boolean openEditorFromTextSelection(ITextEditor textEditor) {
		boolean openedEditor = false;
		ITextSelection textSelection = (ITextSelection) textEditor.getSelectionProvider().getSelection();
		int begin = textSelection.getOffset();
		// end is exclusive, for example offset 10 with length 5 gives the region 10 to 15; an
		// empty selection gives begin equal to end.
		int end = begin + textSelection.getLength();
		// Getting info on whether it is a PL page editor
		IEditorInput editorInput = textEditor.getEditorInput();
		// Is it a synchronized file?
		SynchronizedFile synchronizedFile = SynchronizedFile.create(textEditor);
		// A synchronized file carries its own region-to-generator mapping, so the manual-output
		// lookup below is not tried for it.
		if (synchronizedFile != null && synchronizedFile.getFile() != null) {
			String generatorURI = synchronizedFile.getGeneratorURIFragmentAt(new Region(begin, end));
			openedEditor = TraceabilityEditorUtil.openAndRevealEditor(synchronizedFile.getFile().getProject(),
					generatorURI);
		} else {
			if (editorInput.getAdapter(IFile.class) instanceof IFile) {
				IFile file = (IFile) editorInput.getAdapter(IFile.class);
				try {
					// Only projects with the traceability nature are looked up; hasNature throws
					// CoreException for a project it cannot query, which is logged and leaves the
					// result false.
					if (file.getProject().hasNature("fr.brarivan.traceability.TraceabilityNature")) { //$NON-NLS-1$
						// It is a outputted file
						String encoded = file.getLocation().toString();
						encoded = TraceabilityURIUtil.encodeAbsolutePath(encoded);
						// The encoding steps and their order must match those used when the
						// mappings were recorded, since the encoded string is the lookup key;
						// handleManualOutput repeats the same steps.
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
		}
		return openedEditor;
	}

	private boolean handleManualOutput(IFile file, int begin, int end) {
		String encodedURI = file.getLocation().toString();
		encodedURI = TraceabilityURIUtil.encodeAbsolutePath(encodedURI);
		encodedURI = PathRegistryPhantomProvider.getDefault().encode(file.getProject(), encodedURI);
		// The key is the encoded path followed by the selected range, for example an encoded path
		// plus "::R::10,15" for offset 10 and length 5.
		encodedURI += "::R::" + begin + ","; //$NON-NLS-1$ //$NON-NLS-2$
		encodedURI += end;
		Collection<String> generatorURIs = ManualPhantomProvider.getDefault().getGeneratorElementMappingFromOutput(
				file.getProject(), encodedURI);
		// Only the first mapped generator is opened; an empty collection returns false without
		// opening anything.
		if (generatorURIs.size() > 0) {
			String next = generatorURIs.iterator().next();
			// A "::U::" value names a model element: its path is decoded and rejoined with the
			// element fragment.
			if (next.contains("::U::")) { //$NON-NLS-1$
				String path = TraceabilityURIUtil.getModelPathFromFullURI(next);
				path = PathRegistryPhantomProvider.getDefault().decode(file.getProject(), path);
				path = TraceabilityURIUtil.decodeAbsolutePath(path);
				next = path + "::U::" //$NON-NLS-1$
						+ TraceabilityURIUtil.getFragmentFromFullURI(next);
			} else if (next.contains("::R::")) { //$NON-NLS-1$
				// A "::R::" value names a text range: the path before the marker is decoded and
				// the marker with its range is kept unchanged; values with neither marker are
				// opened as they are.
				String path = TraceabilityURIUtil.getPathFromURI(next);
				path = PathRegistryPhantomProvider.getDefault().decode(file.getProject(), path);
				path = TraceabilityURIUtil.decodeAbsolutePath(path);
				next = path + next.substring(next.indexOf("::R::")); //$NON-NLS-1$
			}
			return TraceabilityEditorUtil.openAndRevealEditor(file.getProject(), next);
		}
		return false;
	}

	private boolean openEditorFromEditorSelection(IEditorPart editor) {
		IStructuredSelection structuredSelection = (IStructuredSelection) editor.getSite().getSelectionProvider()
				.getSelection();
		EObject targetEObject = null;
		Object selectedObject = structuredSelection.getFirstElement();
		if (selectedObject instanceof EObject) {
			targetEObject = (EObject) selectedObject;
		}
		// When the element is also IAdaptable, this adapter result replaces the value set above.
		if (selectedObject instanceof IAdaptable) {
			targetEObject = (EObject) ((IAdaptable) selectedObject).getAdapter(EObject.class);
		}
		if (targetEObject != null && targetEObject.eResource() != null) {
			// Use the resource to find the real file
			IFile targetFile = ResourcesUtil.findIFile(targetEObject.eResource());
			// Falls back to the editor's own input file when the model resource does not map to an
			// accessible workspace file.
			if (targetFile == null || !targetFile.isAccessible()) {
				targetFile = (IFile) editor.getEditorInput().getAdapter(IFile.class);
			}

			boolean openedEditor = false;
			if (targetFile != null) {
				// Then ask its phantom : a transformation one ?
				AbstractTraceabilityPhantom phantom = TraceabilityPhantomProvider.getDefault().getPhantom(targetFile);
				// A transformation phantom means the model was produced by a transformation; its
				// mapping goes from the element's URI fragment to generator URIs.
				if (phantom instanceof AbstractTransformationPhantom) {
					// The model has been generated by execution of a
					// transformation at this location
					AbstractTransformationPhantom transformationPhantom = (AbstractTransformationPhantom) phantom;
					String uriFragment = targetEObject.eResource().getURIFragment(targetEObject);
					String path = targetFile.getLocation().toString();
					path = TraceabilityURIUtil.encodeAbsolutePath(path);
					path = PathRegistryPhantomProvider.getDefault().encode(targetFile.getProject(), path);
					Collection<String> generatorEObjectURIFragments = transformationPhantom
							.getGeneratorEObjectURIFragments(uriFragment);
					if (generatorEObjectURIFragments.size() > 0) {
						String next = generatorEObjectURIFragments.iterator().next();
						// The path part of the generator URI is decoded with registry decode first
						// and then absolute decode, and the text from "::R::" onward is appended
						// so the editor can reveal the region.
						String pathFromFullURI = TraceabilityURIUtil.getPathFromURI(next);
						pathFromFullURI = PathRegistryPhantomProvider.getDefault().decode(targetFile.getProject(),
								pathFromFullURI);
						pathFromFullURI = TraceabilityURIUtil.decodeAbsolutePath(pathFromFullURI);
						int indexOf = next.indexOf("::R::"); //$NON-NLS-1$
						next = pathFromFullURI + next.substring(indexOf);
						openedEditor = TraceabilityEditorUtil.openAndRevealEditor(targetFile.getProject(), next);
					}
				} else if (phantom instanceof AbstractParsingPhantom) {
					// A parsing phantom maps the element to a single generator element URI, which
					// is split into a model path and a fragment.
					AbstractParsingPhantom parsingPhantom = (AbstractParsingPhantom) phantom;
					if (targetEObject.eResource() != null) {
						String uriFragment = targetEObject.eResource().getURIFragment(targetEObject);
						String generatorEObjectURIFragment = parsingPhantom
								.getGeneratorEObjectURIFragmentForEObjectURIFragment(uriFragment);
						String modelPath = TraceabilityURIUtil.getModelPathFromFullURI(generatorEObjectURIFragment);
						String fragment = TraceabilityURIUtil.getFragmentFromFullURI(generatorEObjectURIFragment);
						String decode = PathRegistryPhantomProvider.getDefault().decode(targetFile.getProject(),
								modelPath);
						decode = TraceabilityURIUtil.decodeAbsolutePath(decode);
						// Unlike the other branches, this opens by decoded file-system path and
						// fragment rather than by project and full URI.
						openedEditor = TraceabilityEditorUtil.openAndRevealEditor(new Path(decode), fragment);
					}
				}
			}
			return openedEditor;
		}
		return false;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first so a file from an earlier selection is never kept; an active editor's
		// input takes priority over the passed selection.
		selectedFile = null;
		IWorkbenchPart activePart = getActivePart();
		if (activePart instanceof IEditorPart) {
			IEditorInput input = ((IEditorPart) activePart).getEditorInput();
			selectedFile = (IFile) Platform.getAdapterManager().getAdapter(input, IFile.class);
		} else if (selection instanceof IStructuredSelection) {
			Object firstElement = ((IStructuredSelection) selection).getFirstElement();
			if (firstElement instanceof IFile) {
				selectedFile = (IFile) firstElement;
			} else if (firstElement != null) {
				// Elements that are not files are adapted through the adapter manager; when no
				// adapter exists, selectedFile stays null.
				selectedFile = (IFile) Platform.getAdapterManager().getAdapter(firstElement, IFile.class);
			}
		}
		if (action != null) {
			// The action is enabled only when a file was resolved, which run checks before doing
			// anything.
			action.setEnabled(selectedFile != null);
		}
	}

	public void init(IWorkbenchWindow _window) {
		this.window = _window;
	}

	public IWorkbenchPart getActivePart() {
		IWorkbenchPart part = null;
		// Each step of the active-window chain is checked for null before the active part is read.
		if (this.window == null && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
				&& PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null) {
			part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		} else if (this.window != null && this.window.getActivePage() != null) {
			part = this.window.getActivePage().getActivePart();
		}
		return part;
	}

	public void dispose() {
		// Drops references to the window and file; both are set again by init and
		// selectionChanged.
		this.window = null;
		this.selectedFile = null;
	}

}
