/*
 * An Eclipse Common Navigator view that lists the related files of an element and, whenever an
 * editor is opened or brought to top, jumps that editor to the matching location. The part
 * listener added in init calls revealInEditorForCurrentInput, which reads the results held by the
 * locator from RelatedFilesContentProvider. For a text editor it highlights the first matching
 * region and, for workspace files, replaces the synchronizer markers. For an EMF editor it reveals
 * the first matching element. The cross references flag is loaded from the plugin's "RelatedFiles"
 * dialog settings section in the constructor, overridden by the memento in init, and written back
 * to both.
 */
package fr.brarivan.traceability.ui.internal.views.relatedfiles;

import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.connector.generation.AbstractGenerationPhantom;
import fr.brarivan.traceability.ui.SynchronizedFile;
import fr.brarivan.traceability.ui.TraceabilityUIMessages;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.internal.util.LocalFileStorageEditorInput;
import fr.brarivan.traceability.ui.internal.util.TraceabilityEditorUtil;
import fr.brarivan.traceability.ui.internal.views.CommonNavigatorFilteredTree;
import fr.brarivan.traceability.ui.internal.views.actions.ToggleEObjectTraceability;
import fr.brarivan.traceability.ui.marker.MarkerDescriptor;
import fr.brarivan.traceability.ui.marker.TraceabilityMarkerUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.sourcelookup.containers.LocalFileStorage;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The view displaying the related files of an element.
 */
public class RelatedFilesView extends CommonNavigator {

	/**
	 * Used both to recognise this view among the page's view references and as the id of the
	 * filtered tree.
	 */
	public static final String RELATED_FILES_VIEW_ID = "fr.brarivan.traceability.ui.relatedfiles"; //$NON-NLS-1$

	/**
	 * Together with END_REGION and a comma, marks a selection string that encodes two offsets,
	 * such as "[10,25]".
	 */
	private static final String BEGIN_REGION = "["; //$NON-NLS-1$

	private static final String END_REGION = "]"; //$NON-NLS-1$

	/**
	 * Starts from the dialog settings in the constructor, then takes the memento value in init
	 * when a memento exists.
	 */
	private boolean crossReferencesEnabled;

	/**
	 * Added to the page in init and removed in dispose, so only a view that has been through init
	 * starts reacting to editors.
	 */
	private IPartListener2 partListener = new RelatedFilesPartListener();

	/**
	 * Default constructor.
	 */
	public RelatedFilesView() {
		// Restore previous settings, if any.
		restoreDialogSettings();
	}

	/**
	 * Removes the listener so a disposed view no longer receives editor events from the page.
	 */
	@Override
	public void dispose() {
		getSite().getPage().removePartListener(partListener);
		super.dispose();
	}

	/**
	 * Find all current and active instances of the RelatedFilesView.
	 * 
	 * @return A set containing all currently open RelatedFilesView, never <code>null</code>, may be empty.
	 */
	public static Set<RelatedFilesView> findActiveRelatedFilesViews() {
		// A LinkedHashSet keeps the views in the order of the page's view references.
		Set<RelatedFilesView> result = new LinkedHashSet<RelatedFilesView>();
		// There is no active window when none is active, for example when called off the UI
		// thread, and then the empty set is returned.
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
				&& PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage() != null) {
			for (IViewReference viewRef : PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage()
					.getViewReferences()) {
				if (viewRef.getId().equals(RELATED_FILES_VIEW_ID)) {
					// Passing false does not restore a view that was never created, so such a
					// reference gives null and the instanceof test skips it.
					IViewPart view = viewRef.getView(false);
					if (view instanceof RelatedFilesView) {
						result.add((RelatedFilesView) view);
					}
				}
			}
		}
		return result;
	}

	@Override
	public void init(IViewSite aSite, IMemento aMemento) throws PartInitException {
		super.init(aSite, aMemento);
		if (aMemento != null) {
			// A missing key gives null, which is read as false, so an older memento turns the
			// cross references off.
			final Boolean value = aMemento.getBoolean("ADD_CROSS_REFERENCES"); //$NON-NLS-1$
			crossReferencesEnabled = value != null && value.booleanValue();
		}

		// From here on, opening an editor or bringing one to top triggers a reveal in that editor.
		aSite.getPage().addPartListener(partListener);
	}

	/**
	 * Returns <code>true</code> if the cross references for the elements should be displayed in the tree, <code>false</code> otherwise.
	 * 
	 * @return Returns <code>true</code> if the cross references for the elements should be displayed in the tree, <code>false</code> otherwise.
	 */
	public boolean isCrossReferencesEnabled() {
		return crossReferencesEnabled;
	}

	/**
	 * Shows the related file for the current editor's input.
	 * 
	 * @param editor
	 *            Editor with which the input resource will be reveal.
	 */
	public void revealInEditorForCurrentInput(IEditorPart editor) {
		final RelatedResourcesLocator resourceLocator = RelatedFilesContentProvider.getResourceLocator();

		// With no results there is nothing to locate, so neither editor kind is touched.
		if (resourceLocator.getResults() == null || resourceLocator.getResults().isEmpty()) {
			return;
		}

		ITextEditor textEditor = null;
		if (editor instanceof ITextEditor) {
			textEditor = (ITextEditor)editor;
		} else {
			// Every IEditorPart is IAdaptable, so this cast holds for a non-null editor, but the
			// adapter can be null.
			textEditor = (ITextEditor)((IAdaptable)editor).getAdapter(ITextEditor.class);
		}

		// A text editor, direct or adapted, takes priority. Otherwise the editor must accept
		// markers and provide an editing domain, either directly or through an adapter.
		if (textEditor != null) {
			revealInTextEditor(resourceLocator, textEditor);
		} else if (editor instanceof IGotoMarker && (editor instanceof IEditingDomainProvider || editor.getAdapter(IEditingDomainProvider.class) != null)) {
			revealInEMFEditor(resourceLocator, editor);
		}
	}

	/**
	 * Looks up selections by the workspace file when the input adapts to one, otherwise by the URI
	 * string of a URIEditorInput. Only the first selection is used, and only when it is a String.
	 */
	private void revealInEMFEditor(final RelatedResourcesLocator resourceLocator, IEditorPart editor) {
		final IFile file = (IFile)editor.getEditorInput().getAdapter(IFile.class);
		List<IEditorPart> editors = new ArrayList<IEditorPart>();

		final Set<Object> selections = new LinkedHashSet<Object>();
		if (file != null) {
			// The list holds just this editor, so the reveal is confined to it.
			editors.add(editor);
			selections.addAll(resourceLocator.getSelections(file));
		} else if (editor.getEditorInput() instanceof URIEditorInput) {
			editors.add(editor);
			final URIEditorInput editorInput = (URIEditorInput)editor.getEditorInput();
			selections.addAll(resourceLocator.getSelections(editorInput.getURI().toString()));
		}

		if (!selections.isEmpty()) {
			final Object firstElement = selections.iterator().next();
			if (firstElement instanceof String) {
				TraceabilityEditorUtil.revealInEditors(editors, (String)firstElement);
			}
		}
	}

	/**
	 * Inputs outside the workspace are matched by path and only highlighted. Workspace files also
	 * get their synchronizer markers replaced before the first selection is highlighted.
	 */
	private void revealInTextEditor(final RelatedResourcesLocator resourceLocator, ITextEditor editor) {
		final IFile file = (IFile)editor.getEditorInput().getAdapter(IFile.class);
		if (file == null) {
			final IEditorInput editorInput = editor.getEditorInput();
			// The input's toString is the fallback key, replaced by the absolute path when the
			// input wraps a local file.
			String editorInputPath = editorInput.toString();
			if (editorInput instanceof LocalFileStorageEditorInput) {
				LocalFileStorageEditorInput localFileStorageEditorInput = (LocalFileStorageEditorInput)editorInput;
				IStorage storage = localFileStorageEditorInput.getStorage();
				if (storage instanceof LocalFileStorage) {
					if (((LocalFileStorage)storage).getFile() != null) {
						LocalFileStorage localFilestorage = (LocalFileStorage)storage;
						File localFile = localFilestorage.getFile();
						editorInputPath = localFile.getAbsolutePath();
					}
				}
			}

			// Match the editor's path against the suffixes of the known platform URIs.
			final Set<String> allPlatformURIs = resourceLocator.getAllPlatformURIs();
			// The first URI whose suffix ends the editor path wins. For example,
			// "/ws/proj/src/A.java" matches "platform:/resource/proj/src/A.java" through the
			// suffix "proj/src/A.java". Path.toString uses '/' separators, so backslash paths
			// compare the same way. With no match, the file path itself is the lookup key.
			for (String platformURI : allPlatformURIs) {
				String suffix = platformURI;
				if (platformURI.startsWith("platform:/plugin/")) { //$NON-NLS-1$
					suffix = platformURI.substring("platform:/plugin/".length());//$NON-NLS-1$
				} else if (platformURI.startsWith("platform:/resource/")) { //$NON-NLS-1$
					suffix = platformURI.substring("platform:/resource/".length());//$NON-NLS-1$
				}
				if (new Path(editorInputPath).toString().endsWith(new Path(suffix).toString())) {
					editorInputPath = platformURI;
					break;
				}

			}

			final Set<Object> selections = resourceLocator.getSelections(editorInputPath);
			if (!selections.isEmpty()) {
				// Only the first selection is revealed. It is either a Region or a "[a,b]" string.
				final Object next = selections.iterator().next();
				if (next instanceof Region) {
					final Region position = (Region)next;
					// The highlight and selection both start at b() and span e() minus b()
					// characters.
					editor.setHighlightRange(position.b(), position.e() - position.b(), true);
					editor.selectAndReveal(position.b(), position.e() - position.b());
				} else if (next instanceof String && ((String)next).startsWith(BEGIN_REGION) && ((String)next).contains(",") //$NON-NLS-1$
						&& ((String)next).endsWith(END_REGION)) {
					String str = (String)next;
					// For "[10,25]", a is "10" and b is "25", and both are passed in order to the
					// Region constructor. Both parts must be decimal integers for Integer.valueOf.
					String a = str.substring(1, str.indexOf(",")); //$NON-NLS-1$
					String b = str.substring(str.indexOf(",") + 1, str.length() - 1); //$NON-NLS-1$
					final Region position = new Region(Integer.valueOf(a), Integer.valueOf(b));
					editor.setHighlightRange(position.b(), position.e() - position.b(), true);
					editor.selectAndReveal(position.b(), position.e() - position.b());
				}
			}
			// Returning here keeps the marker handling below limited to workspace files.
			return;
		}
		try {
			// Clearing both synchronizer marker types first stops markers from an earlier reveal
			// from piling up on the file.
			file.deleteMarkers("fr.brarivan.traceability.ui.synchronizer", true, IResource.DEPTH_INFINITE); //$NON-NLS-1$
			file.deleteMarkers("fr.brarivan.traceability.ui.activeSynchronizer", true, IResource.DEPTH_INFINITE); //$NON-NLS-1$
		} catch (CoreException e) {
			// A failure is logged and the new markers are still reported.
			TraceabilityUIPlugin.log(e, true);
		}

		final Set<Object> selections = resourceLocator.getSelections(file);
		final SynchronizedFile synchronizedFile = SynchronizedFile.create(editor);
		// Without selections or a synchronized file there are no markers to add and nothing to
		// highlight.
		if (selections.isEmpty() && synchronizedFile == null) {
			return;
		}

		// A synchronized file routes markers through its phantom mapping. Otherwise each Region
		// with b() above -1, and each "[a,b]" string, becomes a plain synchronizer marker.
		if (synchronizedFile != null) {
			handleRevealInTextEditor(synchronizedFile, selections);
		} else if (!selections.isEmpty()) {
			Iterator<Object> selectionIterator = selections.iterator();
			while (selectionIterator.hasNext()) {
				Object selection = selectionIterator.next();
				boolean selectionIsRegion = selection instanceof String && ((String)selection).startsWith(BEGIN_REGION) && ((String)selection).contains(",") //$NON-NLS-1$
						&& ((String)selection).endsWith(END_REGION);
				if (selection instanceof Region && ((Region)selection).b() > -1) {
					final Region position = (Region)selection;
					TraceabilityMarkerUtilities.reportSynchronizer(file, position.b(), position.e(),
							TraceabilityUIMessages.getString("TextModelSyncMarkerGenerator")); //$NON-NLS-1$
				} else if (selectionIsRegion) {
					String str = (String)selection;
					String a = str.substring(1, str.indexOf(",")); //$NON-NLS-1$
					String b = str.substring(str.indexOf(",") + 1, str.length() - 1); //$NON-NLS-1$
					final Region position = new Region(Integer.valueOf(a), Integer.valueOf(b));
					TraceabilityMarkerUtilities.reportSynchronizer(file, position.b(), position.e(),
							TraceabilityUIMessages.getString("TextModelSyncMarkerGenerator")); //$NON-NLS-1$
				}
			}
		}

		// After handleRevealInTextEditor the set only holds Regions with b() above -1, so the
		// string branch applies only to the non-synchronized path.
		if (!selections.isEmpty()) {
			final Object next = selections.iterator().next();
			if (next instanceof Region) {
				final Region position = (Region)next;
				editor.setHighlightRange(position.b(), position.e() - position.b(), true);
				editor.selectAndReveal(position.b(), position.e() - position.b());
			} else if (next instanceof String && ((String)next).startsWith(BEGIN_REGION) && ((String)next).contains(",") //$NON-NLS-1$
					&& ((String)next).endsWith(END_REGION)) {
				String str = (String)next;
				String a = str.substring(1, str.indexOf(",")); //$NON-NLS-1$
				String b = str.substring(str.indexOf(",") + 1, str.length() - 1); //$NON-NLS-1$
				final Region position = new Region(Integer.valueOf(a), Integer.valueOf(b));
				editor.setHighlightRange(position.b(), position.e() - position.b(), true);
				editor.selectAndReveal(position.b(), position.e() - position.b());
			}
		}
	}

	/**
	 * For each Region with b() above -1, this maps the region to text positions and reports a
	 * marker that names the model file and the fragment at that position. It removes every other
	 * entry from the given set through the iterator, which changes what the caller highlights
	 * afterwards.
	 */
	private void handleRevealInTextEditor(final SynchronizedFile synchronizedFile, final Set<Object> selections) {
		Iterator<Object> selectionIterator = selections.iterator();
		while (selectionIterator.hasNext()) {
			Object selection = selectionIterator.next();
			if (selection instanceof Region && ((Region)selection).b() > -1) {
				Region position = (Region)selection;
				// The mapped region is used only when its b() is above -1. Otherwise the original
				// region is kept.
				Region textPosition = synchronizedFile.getTextPositionFromPhantom(position);
				if (textPosition.b() > -1) {
					position = textPosition;
				}

				try {
					// Regions that end beyond the document are skipped, so the line lookup and the
					// marker stay within the text.
					if (position.e() <= synchronizedFile.getDocument().getLength()) {
						int line = synchronizedFile.getDocument().getLineOfOffset(position.b());
						final AbstractGenerationPhantom phantom = synchronizedFile.getPhantom();
						String eObjectURIFragment = phantom.getEObjectURIFragmentAt(position);
						// A null or empty fragment means no element sits at that position, so no
						// marker is made.
						if (eObjectURIFragment != null && !"".equals(eObjectURIFragment)) { //$NON-NLS-1$
							String modelPath = TraceabilityURIUtil.getModelPathFromFullURI(eObjectURIFragment);
							String uri = TraceabilityURIUtil.getFragmentFromFullURI(eObjectURIFragment);
							String decoded = TraceabilityURIUtil.decodeAbsolutePath(modelPath);
							// Keeps the text after the last '/', so "a/b/model.xmi" becomes
							// "model.xmi". With no slash, lastIndexOf gives -1 and the whole
							// string is kept.
							decoded = decoded.substring(decoded.lastIndexOf("/") + 1); //$NON-NLS-1$
							MarkerDescriptor markerInfo = new MarkerDescriptor(synchronizedFile.getFile(), TraceabilityUIMessages.getString(
									"TextModelSyncMarker", position.toString(), //$NON-NLS-1$
									decoded, uri), line, position.b(), position.e());
							TraceabilityMarkerUtilities.reportSynchronizer(markerInfo, synchronizedFile.getPhantom(), false);
						}
					}
				} catch (BadLocationException e) {
					// Errors on one region are logged and the loop goes on to the next.
					TraceabilityUIPlugin.log(e, true);
				} catch (CoreException e) {
					TraceabilityUIPlugin.log(e, true);
				}
			} else {
				selectionIterator.remove();
			}
		}
	}

	@Override
	public void saveState(IMemento aMemento) {
		super.saveState(aMemento);
		// Written under the same key that init reads back.
		aMemento.putBoolean("ADD_CROSS_REFERENCES", crossReferencesEnabled); //$NON-NLS-1$
	}

	/**
	 * Set if the cross references of the selected elements should be displayed in the tree.
	 * 
	 * @param enabled
	 *            Set to <code>true</code> to display the cross references, <code>false</code> otherwise
	 */
	public void setCrossReferencesEnabled(boolean enabled) {
		this.crossReferencesEnabled = enabled;

		// Stored as "true" or "false", which IDialogSettings.getBoolean reads back in
		// restoreCrossReferences.
		updateDialogSettings("ADD_CROSS_REFERENCES", Boolean.toString(enabled)); //$NON-NLS-1$
	}

	public void setInput(Object input) {
		// An empty List is ignored, so the previous content stays shown. Any other input, null
		// included, replaces it.
		if (!(input instanceof List) || !((List<?>)input).isEmpty()) {
			getCommonViewer().setInput(input);
		}
	}

	@Override
	protected CommonViewer createCommonViewerObject(Composite aParent) {
		// The viewer comes from the filtered tree rather than the default navigator viewer, and
		// the toolbar gets the traceability toggle.
		final CommonNavigatorFilteredTree filteredTree = new CommonNavigatorFilteredTree(aParent, RELATED_FILES_VIEW_ID);
		final IActionBars actionBars = getViewSite().getActionBars();
		final IToolBarManager toolBarManager = actionBars.getToolBarManager();
		toolBarManager.add(new ToggleEObjectTraceability());
		return filteredTree.getTreeViewer();
	}

	private void restoreCrossReferences(IDialogSettings settings) {
		// A missing key reads as false.
		crossReferencesEnabled = settings.getBoolean("ADD_CROSS_REFERENCES"); //$NON-NLS-1$
	}

	/**
	 * Restore previous settings, if any.
	 */
	private void restoreDialogSettings() {
		final IDialogSettings settings = TraceabilityUIPlugin.getDefault().getDialogSettings();
		// The same "RelatedFiles" section is written by updateDialogSettings.
		final IDialogSettings relatedFilesSettings = settings.getSection("RelatedFiles"); //$NON-NLS-1$
		restoreCrossReferences(relatedFilesSettings);
	}

	private void updateDialogSettings(String key, String value) {
		final IDialogSettings settings = TraceabilityUIPlugin.getDefault().getDialogSettings();
		final IDialogSettings relatedFilesSettings = settings.getSection("RelatedFiles"); //$NON-NLS-1$
		// The value lands in the plugin's dialog settings, so the next view instance reads it in
		// its constructor.
		relatedFilesSettings.put(key, value);
	}

	/**
	 * Only partOpened and partBroughtToTop react, and only for editor references. Every other
	 * callback is a no-op.
	 */
	private class RelatedFilesPartListener implements IPartListener2 {
		public void partActivated(IWorkbenchPartReference partRef) {
			// Do nothing
		}

		public void partBroughtToTop(IWorkbenchPartReference partRef) {
			if (partRef instanceof IEditorReference) {
				// Passing true restores the editor if it has not been created yet, so the reveal
				// has a live part to work on.
				revealInEditorForCurrentInput(((IEditorReference)partRef).getEditor(true));
			}
		}

		public void partClosed(IWorkbenchPartReference partRef) {
			// Do nothing
		}

		public void partDeactivated(IWorkbenchPartReference partRef) {
			// Do nothing
		}

		public void partOpened(IWorkbenchPartReference partRef) {
			if (partRef instanceof IEditorReference) {
				revealInEditorForCurrentInput(((IEditorReference)partRef).getEditor(true));
			}
		}

		public void partHidden(IWorkbenchPartReference partRef) {
			// Do nothing
		}

		public void partVisible(IWorkbenchPartReference partRef) {
			// Do nothing
		}

		public void partInputChanged(IWorkbenchPartReference partRef) {
			// Do nothing
		}
	}
}
