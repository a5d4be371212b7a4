/*
 * Toggles a traceability mode for a workbench window and, while it is on, turns each selection
 * into highlights across related files. A selection in a structured viewer is resolved to model
 * objects, and a text selection to a region string of the form path::R::start,end; model elements
 * use path::U::fragment. Those strings are looked up in per-file phantoms and global providers,
 * then shown as synchronizer markers, editor highlight ranges, reveals in open editors, and inputs
 * of the related, generated and metamodel views. Paths are passed between three forms: the
 * workspace location, the TraceabilityURIUtil encoded absolute path, and the per-project
 * PathRegistryPhantomProvider encoding, and are turned back into files through LocationCacheMap.
 * The window from init and the active flag flipped by run are the only state, and every handler
 * reads both before doing anything.
 */
package fr.brarivan.traceability.ui.internal.toggle;

import fr.brarivan.oo15oo.oo19oo.oo179oo.Oo180oo;
import fr.brarivan.traceability.core.internal.TraceabilityCommon;
import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.connector.AbstractTraceabilityPhantom;
import fr.brarivan.traceability.phantom.connector.data.LocationCacheMap;
import fr.brarivan.traceability.phantom.connector.generation.AbstractGenerationPhantom;
import fr.brarivan.traceability.phantom.connector.parsing.AbstractParsingPhantom;
import fr.brarivan.traceability.phantom.connector.transformation.AbstractTransformationPhantom;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityGeneratorPhantomProvider;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityInputPhantomProvider;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.GeneratorsOutputsPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.InputsOutputsPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.ManualPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;
import fr.brarivan.traceability.ui.SemanticTarget;
import fr.brarivan.traceability.ui.SynchronizedFile;
import fr.brarivan.traceability.ui.TraceabilityUIMessages;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.adapters.AbstractSemanticAdapter;
import fr.brarivan.traceability.ui.internal.extension.TraceabilityRegistry;
import fr.brarivan.traceability.ui.internal.util.LocalFileStorageEditorInput;
import fr.brarivan.traceability.ui.internal.util.TraceabilityEditorUtil;
import fr.brarivan.traceability.ui.internal.views.actions.ToggleEObjectTraceability;
import fr.brarivan.traceability.ui.internal.views.generatedfiles.GeneratedFilesView;
import fr.brarivan.traceability.ui.internal.views.metamodelbrowser.MetamodelBrowserView;
import fr.brarivan.traceability.ui.internal.views.relatedfiles.RelatedFilesView;
import fr.brarivan.traceability.ui.internal.views.relatedfiles.RelatedResourcesLocator;
import fr.brarivan.traceability.ui.marker.MarkerDescriptor;
import fr.brarivan.traceability.ui.marker.TraceabilityMarkerUtilities;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.sourcelookup.containers.LocalFileStorage;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EStructuralFeatureImpl;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.edit.provider.DelegatingWrapperItemProvider;
import org.eclipse.emf.edit.provider.FeatureMapEntryWrapperItemProvider;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Holds the window passed to init and the flag that run flips; selectionChanged and the
 * highlighting helpers read both through getActivePage and isActive and return early while there
 * is no page or the mode is off.
 */
public class TraceabilityToggle implements IWorkbenchWindowActionDelegate {

	/**
	 * Key put as the input of the traceability views when traceability is
	 * activated.
	 */
	public static final String ACTIVATE_KEY = "activate_key"; //$NON-NLS-1$

	/**
	 * Message key of the text-to-model synchronization marker.
	 */
	private static final String SYNC_MARKER = "Text2ModelSyncMarker"; //$NON-NLS-1$

	/**
	 * Plug-in URIs are cut by exactly this many characters. That relies on the URI having passed
	 * isPlatformPlugin first.
	 */
	private static final String PLATFORM_PLUGIN = "platform:/plugin/"; //$NON-NLS-1$

	/**
	 * Starts false, so the first successful run switches the mode on.
	 */
	private boolean active;

	/**
	 * Stays null until init is called; getActivePage then yields null and every handler returns
	 * early.
	 */
	private IWorkbenchWindow window;

	/**
	 * Nothing is released here; the window reference and the flag are left as they are.
	 */
	public void dispose() {
	}

	public void init(final IWorkbenchWindow window) {
		this.window = window;
	}

	/**
	 * Flips the mode, clears the synchronizer markers of open editors and resets every
	 * traceability view. The views then get the input that matches the new mode.
	 */
	public void run(IAction action) {
		try {
			// The identifier goes through TraceabilityCommon.rot13 before the call. If the call
			// throws, the error is logged and the method returns before the flag changes, so a
			// failure leaves the mode unchanged.
			Oo180oo.getDefault().oo387oo(TraceabilityCommon.rot13("se.borb.zqn.flap.hv.npgvbaFrgf"), true); //$NON-NLS-1$
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
			return;
		}
		// The flag flips before the page check, so with no active page the mode still changes but
		// markers and views are left alone.
		active = !active;
		IWorkbenchPage activePage = getActivePage();
		if (activePage == null) {
			return;
		}
		// Markers from the previous mode are removed from every open editor file before any view
		// is updated.
		clearTraceabilityCaches(activePage);
		// data propagation to the views
		setTraceabilityViewsInput(null);
		if (!isActive()) {
			// The generated and related views receive this fixed Integer when the mode goes off,
			// not the ACTIVATE_KEY string they get when it goes on.
			Integer disabledInput = Integer
					.valueOf(42);

			final Set<GeneratedFilesView> generatedFilesViews = GeneratedFilesView
					.findActiveGeneratedFilesViews();
			for (GeneratedFilesView generatedFilesView : generatedFilesViews) {
				generatedFilesView
						.setInput(disabledInput);
			}
			final Set<RelatedFilesView> relatedFilesViews = RelatedFilesView
					.findActiveRelatedFilesViews();
			for (RelatedFilesView relatedFilesView : relatedFilesViews) {
				relatedFilesView
						.setInput(disabledInput);
			}
		} else {
			// Turning the mode on sends ACTIVATE_KEY to the generated, related and metamodel views
			// alike.
			final Set<GeneratedFilesView> generatedFilesViews = GeneratedFilesView
					.findActiveGeneratedFilesViews();
			for (GeneratedFilesView generatedFilesView : generatedFilesViews) {
				generatedFilesView.setInput(ACTIVATE_KEY);
			}
			final Set<RelatedFilesView> relatedFilesViews = RelatedFilesView
					.findActiveRelatedFilesViews();
			for (RelatedFilesView relatedFilesView : relatedFilesViews) {
				relatedFilesView.setInput(ACTIVATE_KEY);
			}
			final Set<MetamodelBrowserView> metamodelViews = MetamodelBrowserView
					.findActiveMetamodelViews();
			for (MetamodelBrowserView metamodelBrowserView : metamodelViews) {
				metamodelBrowserView.setInput(ACTIVATE_KEY);
			}
		}
	}

	/**
	 * Ignored while there is no page, the mode is off or the selection is empty. Structured
	 * selections follow the model-object path and text selections the region path; any other
	 * selection type is dropped.
	 */
	public void selectionChanged(final IAction action,
			final ISelection selection) {
		IWorkbenchPage activePage = getActivePage();
		if (activePage == null || !isActive()) {
			return;
		}
		if (selection.isEmpty()) {
			return;
		}

		if (selection instanceof IStructuredSelection) {
			handleSelectionChanged((IStructuredSelection) selection);
		} else if (selection instanceof ITextSelection) {
			// A text selection with a negative offset carries no usable position and is skipped.
			if (((ITextSelection) selection).getOffset() >= 0) {
				handleSelectionChanged((ITextSelection) selection);
			}
		}
	}

	/**
	 * getEditor(true) restores editors that have not been opened yet, so lazily restored editors
	 * are created here. Both marker types are removed from each file, including subtypes and at
	 * any depth. A CoreException on one file is logged and the loop goes on with the next editor.
	 */
	private void clearTraceabilityCaches(IWorkbenchPage activePage) {
		IEditorReference[] editorReferences = activePage.getEditorReferences();
		for (IEditorReference editorRef : editorReferences) {
			final IEditorPart editor = editorRef.getEditor(true);
			if (editor != null) {
				if (editor.getEditorInput() != null) {
					final IFile file = (IFile) editor.getEditorInput()
							.getAdapter(IFile.class);
					if (file != null) {
						try {
							file.deleteMarkers(
									"fr.brarivan.traceability.ui.synchronizer", //$NON-NLS-1$
									true, IResource.DEPTH_INFINITE);

							file.deleteMarkers(
									"fr.brarivan.traceability.ui.activeSynchronizer", //$NON-NLS-1$
									true, IResource.DEPTH_INFINITE);
						} catch (CoreException e) {
							TraceabilityUIPlugin.log(e, true);
						}
					}
				}
			}
		}
	}

	/**
	 * Keeps the order of the selection and drops any element that cannot be resolved to an
	 * EObject, so the result may be empty but is never null.
	 */
	private List<EObject> findActualSelectedEObjects(
			IStructuredSelection selection) {
		List<EObject> ret = new ArrayList<EObject>();
		for (Object o : selection.toList()) {
			EObject selectedEObject = findActualSelectedEObject(o);
			if (selectedEObject != null) {
				ret.add(selectedEObject);
			}
		}
		return ret;
	}

	/**
	 * Resolves one selected element in a fixed order. An EObject is kept as it is. Otherwise the
	 * element's own getAdapter is tried, then the platform adapter manager. The result is then
	 * unwrapped from EMF item-provider wrappers and, where it applies, replaced by the Papyrus
	 * semantic element. Anything that is still not an EObject gives null.
	 */
	private EObject findActualSelectedEObject(Object selection) {
		Object selectedObject = selection;
		if (selectedObject != null && !(selectedObject instanceof EObject)) {
			Object adapted = null;
			if (selectedObject instanceof IAdaptable) {
				adapted = ((IAdaptable) selectedObject)
						.getAdapter(EObject.class);
			}
			// The adapter manager is consulted only when the object's own getAdapter gave nothing;
			// loadAdapter may activate the plug-in that contributes the factory.
			if (adapted == null
					&& Platform.getAdapterManager().hasAdapter(selectedObject,
							EObject.class.getName())) {
				adapted = Platform.getAdapterManager().loadAdapter(
						selectedObject, EObject.class.getName());
			}
			if (adapted != null) {
				selectedObject = adapted;
			}
		}
		// Unwrapping runs on plain EObjects too, where it returns them unchanged. The Papyrus
		// lookup replaces the object only when it finds something.
		selectedObject = internalXSDFindActualData(selectedObject);
		EObject papyrusTarget = internalCEAPapyrusFindActualData(selectedObject);
		if (papyrusTarget != null) {
			selectedObject = papyrusTarget;
		}

		if (selectedObject instanceof EObject) {
			return (EObject) selectedObject;
		} else {
			return null;
		}
	}

	/**
	 * Returns the text regions of one element in the editor's file and never returns null. It
	 * first asks the synchronized file for its own positions, but only when the editor file is one
	 * of the phantom's recorded inputs. Otherwise it collects region selections from
	 * RelatedResourcesLocator and maps each one through the phantom, so the result may be an empty
	 * array.
	 */
	private Region[] findRegionsToHighlight(EObject element,
			final IFile editorFileInput, SynchronizedFile synchronizedFile) {
		Region[] regions = (Region[]) null;

		// The location is converted the same way the phantom stores its inputs: encoded absolute
		// path first, then the project-relative encoding of the synchronized file's project.
		String encodedLocation = editorFileInput.getLocation().toString();
		encodedLocation = TraceabilityURIUtil
				.encodeAbsolutePath(encodedLocation);
		encodedLocation = PathRegistryPhantomProvider.getDefault().encode(
				synchronizedFile.getFile().getProject(), encodedLocation);

		if (synchronizedFile.getPhantom().getInputs() != null) {
			if (synchronizedFile.getPhantom().getInputs()
					.contains(encodedLocation)) {
				regions = synchronizedFile.getPositionsForEObject(element);
			}
		}
		// Fallback when the input check failed or gave no positions.
		if (regions == null || regions.length == 0) {
			IFile file = ResourcesUtil.findIFile(element.eResource());
			String uriFragment = TraceabilityURIUtil.getFullURI(element);
			final RelatedResourcesLocator locator = new RelatedResourcesLocator(
					true);
			locator.findRelatedResources(element, file, uriFragment, false);
			Set<Object> selections = locator.getSelections(editorFileInput);
			Set<Region> regionSet = new LinkedHashSet<Region>();
			for (Object selection : selections) {
				// Only Region selections with a start of 0 or more are used. The LinkedHashSet
				// drops duplicates and keeps the order in which they were first found.
				if (selection instanceof Region && ((Region) selection).getStart() > -1) {
					Region newPosition = synchronizedFile
							.getTextPositionFromPhantom((Region) selection);
					// When the phantom cannot map a region (start -1), the unmapped region is
					// kept, so the locator's region is still highlighted.
					if (newPosition.getStart() > -1) {
						regionSet.add(newPosition);
					} else {
						regionSet.add((Region) selection);
					}
				}
			}
			regions = regionSet.toArray(new Region[regionSet.size()]);
			return regions;
		} else {
			return regions;
		}
	}

	/**
	 * Follows the chain of registered semantic adapters, replacing the object with each adapter's
	 * SemanticTarget, until no adapter is registered for the current object. An object with no
	 * adapter is returned as it is.
	 */
	private EObject findSemanticTarget(EObject object) {

		EObject semanticTarget = object;
		AbstractSemanticAdapter adapter = TraceabilityRegistry
				.getAdapterFactoryFor(semanticTarget);
		while (adapter != null) {
			final SemanticTarget targetWrapper = (SemanticTarget) adapter
					.getAdapter(semanticTarget, SemanticTarget.class);
			semanticTarget = targetWrapper.getSemanticTarget();
			adapter = TraceabilityRegistry.getAdapterFactoryFor(semanticTarget);
		}

		return semanticTarget;
	}

	/**
	 * Null before init or when the window has no active page; callers treat null as a reason to do
	 * nothing.
	 */
	private IWorkbenchPage getActivePage() {
		if (window != null) {
			return window.getActivePage();
		}
		return null;
	}

	/**
	 * Highlights what was produced from a source location, for the two URI forms this class uses.
	 * For path::U::fragment it asks the input provider of each traceability project for the
	 * outputs of that model element. For path::R::start,end it asks the generator provider for all
	 * outputs of the text file. Each step decodes with the given project and then re-encodes with
	 * the project being scanned.
	 */
	private void propagateOutputHighlighting(final IProject project,
			String uri) {

		if (uri.contains("::U::")) { //$NON-NLS-1$

			String modelPathFromFullURI = TraceabilityURIUtil
					.getModelPathFromFullURI(uri);
			String fragmentFromFullURI = TraceabilityURIUtil
					.getFragmentFromFullURI(uri);
			// Skips a missing fragment and also the literal text "null", which a fragment built by
			// string concatenation from a null value would contain.
			if (fragmentFromFullURI != null
					&& !"null".equals(fragmentFromFullURI)) { //$NON-NLS-1$

				String newModelPathFromFullURI = PathRegistryPhantomProvider
						.getDefault().decode(project, modelPathFromFullURI);
				// The project decoding is used only when it gives a non-empty result; otherwise
				// the raw path from the URI is decoded directly.
				if (newModelPathFromFullURI != null
						&& !"".equals(newModelPathFromFullURI)) { //$NON-NLS-1$

					modelPathFromFullURI = newModelPathFromFullURI;
				}
				modelPathFromFullURI = TraceabilityURIUtil
						.decodeAbsolutePath(modelPathFromFullURI);

				final IProject[] projects = ResourcesPlugin.getWorkspace()
						.getRoot().getProjects();
				for (IProject iProject : projects) {
					try {
						if (iProject.isAccessible()
								&& iProject
										.hasNature("fr.brarivan.traceability.TraceabilityNature")) { //$NON-NLS-1$

							String encoded = modelPathFromFullURI;
							encoded = TraceabilityURIUtil
									.encodeAbsolutePath(encoded);
							encoded = PathRegistryPhantomProvider.getDefault()
									.encode(iProject, encoded);

							Collection<String> outputs = TraceabilityInputPhantomProvider
									.getDefault().getOutputs(iProject, encoded,
											fragmentFromFullURI);

							// The URI handed on carries the decoded absolute path. The overload
							// below prefixes it with "WORKSPACE_LOCATION" before querying
							// phantoms.
							propagateOutputHighlighting(outputs, project,
									modelPathFromFullURI
											+ "::U::" + fragmentFromFullURI, //$NON-NLS-1$
									encoded, iProject);
						}
					} catch (CoreException e) {
						TraceabilityUIPlugin.log(e, true);
					}
				}

			}

		} else if (uri.contains("::R::")) { //$NON-NLS-1$

			String pathFromURI = TraceabilityURIUtil.getPathFromURI(uri);
			Region positionFromURI = TraceabilityURIUtil
					.getPositionFromURI(uri);

			String regionFragment = "::R::" + positionFromURI.getStart() //$NON-NLS-1$
					+ "," + positionFromURI.getEnd(); //$NON-NLS-1$
			// A position that equals Region.NOT_FOUND stops the region branch, so nothing is
			// looked up for an unparsable region.
			if (!Region.NOT_FOUND.equals(positionFromURI)) {
				if (pathFromURI != null) {
					String decodedPathFromURI = pathFromURI;

					// Each decoding step keeps the previous value when it yields an empty string,
					// so a path the registry does not know passes through unchanged.
					String decodedPathFromURItmp = PathRegistryPhantomProvider
							.getDefault().decode(project, pathFromURI);
					if (!"".equals(decodedPathFromURItmp)) { //$NON-NLS-1$
						decodedPathFromURI = decodedPathFromURItmp;
					}
					decodedPathFromURItmp = TraceabilityURIUtil
							.decodeAbsolutePath(decodedPathFromURI);
					if (!"".equals(decodedPathFromURItmp)) { //$NON-NLS-1$
						decodedPathFromURI = decodedPathFromURItmp;
					}

					final IProject[] projects = ResourcesPlugin.getWorkspace()
							.getRoot().getProjects();
					for (IProject iProject : projects) {
						try {
							if (iProject.isAccessible()
									&& iProject
											.hasNature("fr.brarivan.traceability.TraceabilityNature")) { //$NON-NLS-1$

								String encoded = decodedPathFromURI;
								encoded = TraceabilityURIUtil
										.encodeAbsolutePath(encoded);
								encoded = PathRegistryPhantomProvider
										.getDefault().encode(iProject, encoded);

								Collection<String> outputs = TraceabilityGeneratorPhantomProvider
										.getDefault().getAllOutputs(iProject,
												encoded);

								// The original region URI is passed on unchanged, because
								// generation phantoms are queried with the template region itself.
								propagateOutputHighlightingM2T(iProject,
										outputs, uri);
							}
						} catch (CoreException e) {
							TraceabilityUIPlugin.log(e, true);
						}
					}
				}
			}
		}
	}

	/**
	 * For each generated output of a template region, resolves the output file, asks its
	 * generation phantom which regions came from that template region and reveals the first of
	 * them. Only open editors whose input adapts to the same file are used. For example, output
	 * /proj/out.txt with region 40 to 55 is revealed through "/proj/out.txt::R::40,55".
	 */
	private void propagateOutputHighlightingM2T(final IProject iProject,
			Collection<String> outputs, String uri) {
		for (String output : outputs) {
			final String fromURI = TraceabilityURIUtil
					.getPathFromURI(output);
			String decoded = PathRegistryPhantomProvider
					.getDefault().decode(iProject, fromURI);
			decoded = TraceabilityURIUtil.decodeAbsolutePath(decoded);
			final IFile iFile = LocationCacheMap.getDefault().get(
					new Path(decoded));
			if (iFile != null && iFile.isAccessible()) {
				AbstractTraceabilityPhantom phantom = TraceabilityPhantomProvider
						.getDefault().getPhantom(iFile);
				if (phantom instanceof AbstractGenerationPhantom) {
					final AbstractGenerationPhantom outputPhantom = (AbstractGenerationPhantom) phantom;

					final Collection<Region> fragment = outputPhantom
							.getRegionsForTemplateURIFragment(uri);

					// Files whose phantom has no region for this template region are skipped
					// without touching any editor.
					if (fragment.size() > 0) {
						final List<IEditorPart> editors = new ArrayList<IEditorPart>();
						final IEditorReference[] editorRefs = getActivePage()
								.getEditorReferences();
						for (IEditorReference editorRef : editorRefs) {
							final IEditorPart editor = editorRef
									.getEditor(true);
							if (editor != null
									&& editor.getEditorInput() != null) {
								final IFile f = (IFile) editor.getEditorInput()
										.getAdapter(IFile.class);
								if (iFile.equals(f)) {
									editors.add(editor);
								}
							}
						}
						Region next = fragment.iterator()
								.next();
						String regionURI = iFile.getFullPath().toString() + "::R::" + next.getStart() + "," + next.getEnd(); //$NON-NLS-1$ //$NON-NLS-2$
						TraceabilityEditorUtil.revealInEditors(editors, regionURI);
					}
				}
			}
		}
	}

	/**
	 * Highlights the outputs of one model element in every output file of one project. For a
	 * generated text file it sets a marker on each mapped region and highlights and reveals the
	 * first region in text editors opened on that file. For a transformed model it reveals the
	 * first output element and then repeats the whole lookup from that element, so chains of
	 * model-to-model steps are followed.
	 */
	private void propagateOutputHighlighting(Collection<String> outputs,
			final IProject project, String uri, String encoded,
			final IProject iProject) {

		final IWorkbenchPage activePage = getActivePage();
		if (activePage == null || !isActive()) {
			return;
		}

		// Each output is decoded with the scanned project, not with the project the selection came
		// from, because that project encoded it.
		for (String output : outputs) {

			String decoded = PathRegistryPhantomProvider.getDefault().decode(
					iProject, output);
			decoded = TraceabilityURIUtil.decodeAbsolutePath(decoded);
			IPath path = new Path(decoded);
			final IFile iFile = LocationCacheMap.getDefault().get(path);
			if (iFile != null && iFile.isAccessible()) {
				AbstractTraceabilityPhantom phantom = TraceabilityPhantomProvider
						.getDefault().getPhantom(iFile);
				if (phantom instanceof AbstractGenerationPhantom) {
					final AbstractGenerationPhantom outputPhantom = (AbstractGenerationPhantom) phantom;

					final Collection<Region> regionsForEObjectURIFragment = outputPhantom
							.getRegionsForEObjectURIFragment("WORKSPACE_LOCATION" + uri); //$NON-NLS-1$

					for (Region region : regionsForEObjectURIFragment) {
						// Regions with a negative start are treated as not found and get no
						// marker.
						if (region.getStart() > -1) {
							TraceabilityMarkerUtilities.reportSynchronizer(
									iFile, region.getStart(), region.getEnd(),
									TraceabilityUIMessages
											.getString(SYNC_MARKER));
						}
					}
					final List<ITextEditor> textEditors = new ArrayList<ITextEditor>();
					final IEditorReference[] editorRefs = activePage
							.getEditorReferences();
					for (IEditorReference editorRef : editorRefs) {
						final IEditorPart editor = editorRef.getEditor(true);
						// Only text editors with a plain FileEditorInput are matched here, so
						// editors on other input kinds for the same file are not highlighted.
						if (editor instanceof ITextEditor
								&& editor.getEditorInput() instanceof FileEditorInput) {
							final IFile f = ((FileEditorInput) editor.getEditorInput())
									.getFile();
							if (iFile.equals(f)) {
								ITextEditor textEditor = (ITextEditor) editor;
								textEditors.add(textEditor);
							}
						}
					}

					if (regionsForEObjectURIFragment.size() > 0) {
						Region region = regionsForEObjectURIFragment.iterator()
								.next();
						for (ITextEditor iTextEditor : textEditors) {
							// Length is end minus start. For example, a region from 40 to 55
							// selects 15 characters and puts the vertical highlight on the same
							// range.
							iTextEditor.setHighlightRange(region.getStart(),
									region.getEnd() - region.getStart(), true);
							iTextEditor.selectAndReveal(region.getStart(),
									region.getEnd() - region.getStart());
						}
					}
				} else if (phantom instanceof AbstractTransformationPhantom) {
					final AbstractTransformationPhantom outputPhantom = (AbstractTransformationPhantom) phantom;

					final Collection<String> outputEObjectURIFragmentsFromInput = outputPhantom
							.getOutputEObjectURIFragmentsFromInput("WORKSPACE_LOCATION" + uri); //$NON-NLS-1$

					if (outputEObjectURIFragmentsFromInput.size() > 0) {

						String next = outputEObjectURIFragmentsFromInput
								.iterator().next();
						// Every open editor is passed unfiltered; revealInEditors is given the
						// first output element URI and the full editor list.
						List<IEditorPart> editors = new ArrayList<IEditorPart>();
						final IEditorReference[] editorRefs = activePage
								.getEditorReferences();
						for (IEditorReference editorRef : editorRefs) {
							final IEditorPart editor = editorRef.getEditor(true);
							editors.add(editor);
						}

						TraceabilityEditorUtil.revealInEditors(editors, next);

						// Propagate again the output highlight
						propagateOutputHighlighting(
								iProject,
								TraceabilityURIUtil
										.encodeAbsolutePath(decoded)
										+ "::U::" + next); //$NON-NLS-1$
					}
				}

			}
		}
	}

	/**
	 * Walks back from a region in a generated text file. It resolves the file and, if it has a
	 * generation phantom, finds the model element and template region that produced the selected
	 * text. Only the path::R:: form does anything here.
	 */
	private void propagateInputHighlighting(final IProject project, String uri) {

		if (uri.contains("::R::")) { //$NON-NLS-1$

			String pathFromURI = TraceabilityURIUtil.getPathFromURI(uri);
			String newPathFromUri = pathFromURI;
			newPathFromUri = PathRegistryPhantomProvider.getDefault().decode(
					project, newPathFromUri);
			// The raw path is kept when the registry decoding is null or empty; either way it is
			// then decoded as an absolute path.
			if (newPathFromUri != null && !"".equals(newPathFromUri)) { //$NON-NLS-1$
				pathFromURI = newPathFromUri;

			}
			pathFromURI = TraceabilityURIUtil.decodeAbsolutePath(pathFromURI);

			IPath path = new Path(pathFromURI);
			IFile iFile = LocationCacheMap.getDefault().get(path);
			if (iFile != null && iFile.isAccessible()) {
				final AbstractTraceabilityPhantom phantom = TraceabilityPhantomProvider
						.getDefault().getPhantom(iFile);
				if (phantom instanceof AbstractGenerationPhantom) {
					final AbstractGenerationPhantom outputPhantom = (AbstractGenerationPhantom) phantom;

					// The region is parsed from the same URI the path came from, so it refers to
					// offsets in the generated file.
					final Region region = TraceabilityURIUtil
							.getPositionFromURI(uri);
					// Le Model
					final String eObjectURIFragmentAt = outputPhantom
							.getEObjectURIFragmentAt(region);
					// The active page and the phantom are passed on so the overload can reveal the
					// model element and then the generator region.
					propagateInputHighlighting(project, eObjectURIFragmentAt,
							getActivePage(), path, region, outputPhantom);
				}
			}

			final IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
					.getProjects();
			for (IProject iProject : projects) {
				try {
					if (iProject.isAccessible()
							&& iProject
									.hasNature("fr.brarivan.traceability.TraceabilityNature")) { //$NON-NLS-1$

						String encoded = pathFromURI;
						encoded = TraceabilityURIUtil.encodeAbsolutePath(encoded);
						encoded = PathRegistryPhantomProvider.getDefault()
								.encode(iProject, encoded);

					}
				} catch (CoreException e) {
					TraceabilityUIPlugin.log(e, true);
				}
			}
		} else if (uri.contains("::U::")) { //$NON-NLS-1$
		}
	}

	/**
	 * Reveals the model element behind a generated region and then highlights the generator
	 * region. First it follows the element's own inputs through transformations and parsers. Then
	 * it reveals the element in editors that are or adapt to IEditingDomainProvider. Finally it
	 * marks the template region that produced the text.
	 */
	private void propagateInputHighlighting(final IProject project,
			String eObjectURIFragmentAt, final IWorkbenchPage activePage,
			IPath path, Region region, AbstractGenerationPhantom outputPhantom) {
		propagateInputHighlighting(eObjectURIFragmentAt, project);

		String modelPathFromFullURI = TraceabilityURIUtil
				.getModelPathFromFullURI(eObjectURIFragmentAt);
		String newModelPathFromFullURI = modelPathFromFullURI;
		newModelPathFromFullURI = PathRegistryPhantomProvider.getDefault()
				.decode(project, newModelPathFromFullURI);
		if (newModelPathFromFullURI != null
				&& !"".equals(newModelPathFromFullURI)) { //$NON-NLS-1$
			modelPathFromFullURI = newModelPathFromFullURI;
		}
		modelPathFromFullURI = TraceabilityURIUtil
				.decodeAbsolutePath(modelPathFromFullURI);

		IPath modelPath = new Path(modelPathFromFullURI);
		IFile modelFile = LocationCacheMap.getDefault().get(modelPath);
		// Revealing needs the model file to be in the workspace and the mode still on; otherwise
		// only the generator step below runs.
		if (modelFile != null && modelFile.isAccessible()
				&& getActivePage() != null && isActive()) {

			// lockRevealFor and unlockRevealFor bracket the reveal with the generated file's path,
			// and unlock must follow every lock. Moving code between them changes which reveals
			// happen while the path is locked.
			TraceabilityEditorUtil.lockRevealFor(path.toString());
			final List<IEditorPart> editors = new ArrayList<IEditorPart>();
			final IEditorReference[] editorRefs = activePage.getEditorReferences();
			for (IEditorReference editorRef : editorRefs) {
				final IEditorPart editor = editorRef.getEditor(true);
				if (editor != null && editor.getEditorInput() != null) {
					if (editor instanceof IEditingDomainProvider) {
						editors.add(editor);
					} else {
						// Editors that do not implement IEditingDomainProvider still qualify when
						// they adapt to it.
						if (editor.getAdapter(IEditingDomainProvider.class) != null) {
							editors.add(editor);
						}
					}
				}
			}
			TraceabilityEditorUtil.revealInEditors(editors,
					eObjectURIFragmentAt);
			TraceabilityEditorUtil.unlockRevealFor(path.toString());
		}
		// Le Generateur
		final String generatorEObjectURIFragment = outputPhantom
				.getGeneratorEObjectURIFragmentAt(region);
		// The generator URI carries both the template path and the region; the path is only
		// decoded as an absolute path, without a project decoding.
		final Region regionGen = TraceabilityURIUtil
				.getPositionFromURI(generatorEObjectURIFragment);
		String decodeAbsolutePath = TraceabilityURIUtil
				.getPathFromURI(generatorEObjectURIFragment);
		decodeAbsolutePath = TraceabilityURIUtil
				.decodeAbsolutePath(decodeAbsolutePath);
		highlightGenerator(decodeAbsolutePath, regionGen);
	}

	/**
	 * A template inside the workspace gets its previous synchronizer markers removed and one new
	 * marker on the region. A template found only outside the workspace, such as one inside a
	 * plug-in, is handled by highlightGeneratorFromPlugin when a page is open.
	 */
	private void highlightGenerator(String generatorFile,
			Region regionGen) {
		IPath path = new Path(generatorFile);
		IFile iFile = LocationCacheMap.getDefault().get(path);
		if (iFile != null && iFile.isAccessible()) {
			try {
				// Deleting first keeps one template highlight per file instead of adding to
				// earlier ones.
				final IMarker[] existingMarkers = iFile.findMarkers(
						"fr.brarivan.traceability.ui.synchronizer", //$NON-NLS-1$
						true, IResource.DEPTH_INFINITE);
				for (IMarker iMarker : existingMarkers) {
					iMarker.delete();
				}
			} catch (CoreException e) {
				TraceabilityUIPlugin.log(e, true);
			}

			TraceabilityMarkerUtilities.reportSynchronizer(
					iFile,
					regionGen.getStart(),
					regionGen.getEnd(),
					TraceabilityUIMessages
							.getString(SYNC_MARKER));
		} else {
			if (TraceabilityEditorUtil.getActivePage() != null) {
				highlightGeneratorFromPlugin(generatorFile, regionGen);
			}
		}
	}

	/**
	 * Finds open editors on a template stored outside the workspace and selects the region in
	 * them. Editors whose input is a LocalFileStorageEditorInput backed by a LocalFileStorage are
	 * matched by a suffix of the file system path. For example,
	 * "platform:/plugin/my.plugin/templates/main.tpl" is reduced to "my.plugin/templates/main.tpl"
	 * and matches any local file path ending with it.
	 */
	private void highlightGeneratorFromPlugin(String generatorFile,
			Region generatorRegion) {
		String filePath;
		filePath = generatorFile;
		if (filePath.startsWith(PLATFORM_PLUGIN)) {
			filePath = filePath.substring(PLATFORM_PLUGIN.length());
		}
		IWorkbenchPage activePage = TraceabilityEditorUtil.getActivePage();
		for (IEditorReference iEditorReference : activePage.getEditorReferences()) {
			try {
				IEditorInput editorInput = iEditorReference.getEditorInput();
				if (editorInput instanceof LocalFileStorageEditorInput) {
					LocalFileStorageEditorInput localFileStorageEditorInput = (LocalFileStorageEditorInput) editorInput;
					IStorage storage = localFileStorageEditorInput
							.getStorage();
					if (storage instanceof LocalFileStorage) {
						LocalFileStorage localFileStorage = (LocalFileStorage) storage;
						File file = localFileStorage.getFile();
						// Both sides go through Path so separators are normalized before the
						// suffix comparison.
						if (new Path(file.getAbsolutePath())
								.toString().endsWith(
										new Path(filePath).toString())) {
							// getEditor(false) does not restore editors, so only editors that are
							// already created get the selection.
							if (iEditorReference.getEditor(false) instanceof ITextEditor) {
								ITextEditor textEditor = (ITextEditor) iEditorReference
										.getEditor(false);
								// Length is end minus start; a region from 10 to 25 selects 15
								// characters.
								textEditor.selectAndReveal(
										generatorRegion.getStart(),
										generatorRegion.getEnd()
												- generatorRegion.getStart());
							}
						}
					}
				}
			} catch (PartInitException e) {
				TraceabilityUIPlugin.log(e, true);
			}
		}
	}

	/**
	 * Follows a path::U::fragment element back to its sources, recursively. When the element's
	 * file has a transformation phantom, the method repeats on each input element. When it has a
	 * parsing phantom, it marks each text region the element was parsed from and highlights the
	 * first one. Any other URI form returns immediately.
	 */
	private void propagateInputHighlighting(String uri,
			final IProject project) {

		if (!uri.contains("::U::")) { //$NON-NLS-1$
			return;
		}
		String modelPathFromFullURI = TraceabilityURIUtil
				.getModelPathFromFullURI(uri);
		String fragmentFromFullURI = TraceabilityURIUtil
				.getFragmentFromFullURI(uri);

		String newModelPathFromFullURI = modelPathFromFullURI;
		newModelPathFromFullURI = PathRegistryPhantomProvider.getDefault()
				.decode(project, newModelPathFromFullURI);
		// The raw model path is kept when the registry gives null or an empty string.
		if (newModelPathFromFullURI != null
				&& !"".equals(newModelPathFromFullURI)) { //$NON-NLS-1$
			modelPathFromFullURI = newModelPathFromFullURI;

		}
		modelPathFromFullURI = TraceabilityURIUtil
				.decodeAbsolutePath(modelPathFromFullURI);

		IPath path = new Path(modelPathFromFullURI);
		IFile iFile = LocationCacheMap.getDefault().get(path);
		if (iFile != null && iFile.isAccessible()) {
			AbstractTraceabilityPhantom phantom = TraceabilityPhantomProvider
					.getDefault().getPhantom(iFile);
			if (phantom instanceof AbstractTransformationPhantom) {
				final AbstractTransformationPhantom inputPhantom = (AbstractTransformationPhantom) phantom;

				Collection<String> inputEObjectURIFragments = inputPhantom
						.getInputEObjectURIFragments(fragmentFromFullURI);

				for (String input : inputEObjectURIFragments) {

					// Input fragments without the ::U:: separator are ignored, so only model
					// elements are followed further.
					if (input.contains("::U::")) { //$NON-NLS-1$

						String modelPathFromFullURIoutput = TraceabilityURIUtil
								.getModelPathFromFullURI(input);
						modelPathFromFullURIoutput = PathRegistryPhantomProvider
								.getDefault().decode(iFile.getProject(),
										modelPathFromFullURIoutput);

						// Keeps everything after the first separator as the fragment. For example,
						// "p/a.xmi::U:://@x.0" keeps "//@x.0", joined to the path decoded with the
						// input file's project. The recursion ends at an element whose file has no
						// transformation phantom or no inputs.
						String s = modelPathFromFullURIoutput + "::U::" //$NON-NLS-1$
								+ input.substring(input.indexOf("::U::") + "::U::".length()); //$NON-NLS-1$ //$NON-NLS-2$

						propagateInputHighlighting(s, project);
					}

				}

			} else if (phantom instanceof AbstractParsingPhantom) {
				final AbstractParsingPhantom inputPhantom = (AbstractParsingPhantom) phantom;

				final Collection<String> regionFragmentForEObjectURIFragment = inputPhantom
						.getRegionFragmentForEObjectURIFragment(fragmentFromFullURI);
				for (String regionFragment : regionFragmentForEObjectURIFragment) {
					String inputPathFromURI = TraceabilityURIUtil
							.getPathFromURI(regionFragment);
					Region positionFromURI = TraceabilityURIUtil
							.getPositionFromURI(regionFragment);

					inputPathFromURI = PathRegistryPhantomProvider.getDefault()
							.decode(iFile.getProject(), inputPathFromURI);
					inputPathFromURI = TraceabilityURIUtil
							.decodeAbsolutePath(inputPathFromURI);

					IPath inputPath = new Path(inputPathFromURI);
					IFile inputFile = LocationCacheMap.getDefault().get(inputPath);
					if (inputFile != null && inputFile.isAccessible()
							&& positionFromURI.getStart() > -1) {
						try {
							// Existing synchronizer markers on the input file are removed before
							// its region is marked.
							final IMarker[] existingMarkers = inputFile
									.findMarkers(
											"fr.brarivan.traceability.ui.synchronizer", //$NON-NLS-1$
											true, IResource.DEPTH_INFINITE);
							for (IMarker iMarker : existingMarkers) {
								iMarker.delete();
							}
						} catch (CoreException e) {
							TraceabilityUIPlugin.log(e, true);
						}

						TraceabilityMarkerUtilities.reportSynchronizer(
								inputFile,
								positionFromURI.getStart(),
								positionFromURI.getEnd(),
								TraceabilityUIMessages
										.getString(SYNC_MARKER));
					}
				}

				// Only the first region is used for the editor highlight; the others keep just
				// their markers.
				if (regionFragmentForEObjectURIFragment.size() > 0) {

					final String next = regionFragmentForEObjectURIFragment
							.iterator().next();

					Region regionToHighlight = TraceabilityURIUtil.getPositionFromURI(next);
					String inputPathFromURI = TraceabilityURIUtil
							.getPathFromURI(next);
					inputPathFromURI = PathRegistryPhantomProvider.getDefault()
							.decode(iFile.getProject(), inputPathFromURI);
					inputPathFromURI = TraceabilityURIUtil
							.decodeAbsolutePath(inputPathFromURI);

					IPath inputPath = new Path(inputPathFromURI);
					IFile inputFile = LocationCacheMap.getDefault().get(inputPath);
					propagateInputHighlightingHelper(inputFile, regionToHighlight);
				}

			}
		}

	}

	/**
	 * Sets a one-character highlight range at the region start in text editors opened with a
	 * FileEditorInput on the given file. It does nothing for a missing or inaccessible file, with
	 * no page, or while the mode is off.
	 */
	private void propagateInputHighlightingHelper(IFile inputFile,
			Region regionToHighlight) {
		if (inputFile != null && inputFile.isAccessible()) {

			final IWorkbenchPage activePage = getActivePage();
			if (activePage == null || !isActive()) {
				return;
			}

			final IEditorReference[] editorRefs = activePage
					.getEditorReferences();
			for (IEditorReference editorRef : editorRefs) {
				final IEditorPart editor = editorRef
						.getEditor(true);
				if (editor instanceof ITextEditor
						&& editor.getEditorInput() instanceof FileEditorInput) {
					final IFile f = ((FileEditorInput) editor
							.getEditorInput()).getFile();
					if (inputFile.equals(f)) {
						ITextEditor textEditor = (ITextEditor) editor;
						textEditor.setHighlightRange(
								regionToHighlight.getStart(), 1, true);
					}
				}
			}
		}
	}

	/**
	 * Works out which file backs the active text editor and hands the selection to the matching
	 * handler. It tries an IFile adapter, then an IStorageEditorInput whose storage is an IFile,
	 * then a LocalFileStorage outside the workspace. Other storage kinds are ignored.
	 */
	private void handleSelectionChanged(final ITextSelection selection) {

		final IWorkbenchPage activePage = getActivePage();

		final IEditorPart activeEditor = activePage.getActiveEditor();
		// The active editor must adapt to ITextEditor; a structured editor that happens to give a
		// text selection stops here.
		if (activeEditor == null || activeEditor.getEditorInput() == null
				|| activeEditor.getAdapter(ITextEditor.class) == null) {
			return;
		}

		final ITextEditor textEditor = (ITextEditor) activeEditor
				.getAdapter(ITextEditor.class);

		IFile editorFileInput = (IFile) textEditor.getEditorInput().getAdapter(
				IFile.class);

		if (editorFileInput != null) {
			handleSelectionChangedWithIFile(editorFileInput, textEditor,
					(TextSelection) selection);

		} else {
			IEditorInput editorInput = textEditor.getEditorInput();
			if (editorInput instanceof IStorageEditorInput) {
				IStorageEditorInput storageEditorInput = (IStorageEditorInput) editorInput;
				try {
					IStorage storage = storageEditorInput.getStorage();
					if (storage instanceof IFile) {
						IFile file = (IFile) storage;
						handleSelectionChangedWithIFile(file, textEditor,
								(TextSelection) selection);
					} else if (storage instanceof LocalFileStorage) {
						LocalFileStorage localStorage = (LocalFileStorage) storage;
						File file = localStorage.getFile();
						handleSelectionChangedWithFile(file, textEditor,
								(TextSelection) selection);
					}
				} catch (CoreException e) {
					TraceabilityUIPlugin.log(e, true);
				}
			}
		}
	}

	/**
	 * Handles a text selection in a file outside the workspace by treating it as a template. It
	 * searches the registered generators of every traceability project for that file. Generators
	 * given as plug-in URIs are matched by path suffix and the others by exact path. A match sends
	 * path::R::start,end to the related and generated views and starts output highlighting in each
	 * traceability project.
	 */
	private void handleSelectionChangedWithFile(File editorFile,
			ITextEditor textEditor, TextSelection selection) {
		String fileURI = ""; //$NON-NLS-1$
		final IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
				.getProjects();
		for (IProject iProject : projects) {
			try {
				if (iProject.isAccessible()
						&& iProject
								.hasNature("fr.brarivan.traceability.TraceabilityNature")) { //$NON-NLS-1$

					final Collection<String> generators = GeneratorsOutputsPhantomProvider
							.getDefault().getGenerators(iProject);

					for (String generator : generators) {

						String genIter = generator;
						String decode = PathRegistryPhantomProvider.getDefault()
								.decode(iProject, generator);
						genIter = decode;
						genIter = TraceabilityURIUtil
								.decodeAbsolutePath(genIter);
						if (URI.createURI(genIter).isPlatformPlugin()) {
							String generatorPathInPlugin = genIter
									.substring(PLATFORM_PLUGIN.length());
							final IPath filePath = new Path(
									editorFile.getAbsolutePath());
							if (filePath.toString().endsWith(new Path(
									generatorPathInPlugin).toString())) {
								fileURI = genIter;
								// The break leaves only the generator loop, so a later project
								// with a match replaces fileURI.
								break;
							}
						} else {
							if (new Path(genIter).equals(new Path(editorFile
									.getAbsolutePath()))) {
								fileURI = genIter;
								break;
							}
						}
					}
				}
			} catch (CoreException e) {
				TraceabilityUIPlugin.log(e, true);
			}
		}
		// An empty fileURI means no project lists this file as a generator, and nothing else
		// happens.
		if (!"".equals(fileURI)) { //$NON-NLS-1$

			// The end offset is exclusive. For example, offset 30 and length 8 give "::R::30,38".
			int endOffset = selection.getOffset() + selection.getLength();

			// Here the generator path is encoded only as an absolute path, without a project
			// encoding, before the region suffix is added.
			fileURI = TraceabilityURIUtil.encodeAbsolutePath(fileURI);
			fileURI += "::R::" + selection.getOffset() + "," + endOffset; //$NON-NLS-1$ //$NON-NLS-2$

			final Set<RelatedFilesView> relatedFilesViews = RelatedFilesView
					.findActiveRelatedFilesViews();
			for (RelatedFilesView relatedFilesView : relatedFilesViews) {
				relatedFilesView.setInput(fileURI);
			}
			final Set<GeneratedFilesView> generatedFilesViews = GeneratedFilesView
					.findActiveGeneratedFilesViews();
			for (GeneratedFilesView generatedFilesView : generatedFilesViews) {
				generatedFilesView.setInput(fileURI);
			}

			for (IProject iProject : projects) {
				try {
					if (iProject.isAccessible()
							&& iProject
									.hasNature("fr.brarivan.traceability.TraceabilityNature")) { //$NON-NLS-1$
						propagateOutputHighlighting(iProject, fileURI);
					}
				} catch (CoreException e) {
					TraceabilityUIPlugin.log(e, true);
				}
			}
		}
	}

	/**
	 * Handles a text selection in a workspace file. Plain synchronizer markers are cleared only
	 * when the file holds an active synchronizer marker; active synchronizer markers are always
	 * cleared. If the synchronized file maps the selection to a model element range, the phantom
	 * path is taken; otherwise the selection goes to the path without a phantom.
	 */
	private void handleSelectionChangedWithIFile(IFile editorFileInput,
			final ITextEditor textEditor, TextSelection selection) {
		try {
			if (editorFileInput
					.findMarkers(
							"fr.brarivan.traceability.ui.activeSynchronizer", //$NON-NLS-1$
							true, IResource.DEPTH_INFINITE).length > 0) {

				editorFileInput.deleteMarkers(
						"fr.brarivan.traceability.ui.synchronizer", //$NON-NLS-1$
						true, IResource.DEPTH_INFINITE);
			}
			editorFileInput.deleteMarkers(
					"fr.brarivan.traceability.ui.activeSynchronizer", //$NON-NLS-1$
					true, IResource.DEPTH_INFINITE);
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
		}
		// The end is exclusive: offset 12 with length 4 gives the region 12 to 16.
		int selectionStart = selection.getOffset();
		int selectionEnd = selectionStart + selection.getLength();
		final SynchronizedFile synchronizedFile = SynchronizedFile
				.create(textEditor);
		if (synchronizedFile != null) {
			Region objectRange = synchronizedFile
					.getEObjectRange(new Region(selectionStart, selectionEnd));
			// A start of -1 means the selection lies outside every element range the phantom
			// knows.
			if (objectRange.getStart() > -1) {
				Region region = new Region(selectionStart, selectionEnd);

				objectRange = synchronizedFile.getEObjectRange(region);
				handleTextSelectionWithPhantom(synchronizedFile,
						editorFileInput, objectRange);
			} else {
				handleTextSelectionWithoutPhantom(editorFileInput,
						selectionStart, selectionEnd);
			}
		} else {
			handleTextSelectionWithoutPhantom(editorFileInput, selectionStart,
					selectionEnd);
		}
	}

	/**
	 * Builds path::R::start,end for the selected file, using its encoded absolute location. It
	 * then rebuilds markers in every open text editor that has a workspace file, and finally sends
	 * the same string to the related and generated views. The string is built before the mode
	 * check, but nothing uses it once the check fails.
	 */
	private void handleTextSelectionWithoutPhantom(IFile editorFileInput,
			int start, int end) {
		String fileURI = editorFileInput.getLocation().toString();
		fileURI = TraceabilityURIUtil.encodeAbsolutePath(fileURI);

		fileURI += "::R::" + start + "," + end; //$NON-NLS-1$ //$NON-NLS-2$

		final IWorkbenchPage activePage = getActivePage();
		if (activePage == null || !isActive()) {
			return;
		}

		final IEditorReference[] editorRefs = activePage.getEditorReferences();
		for (IEditorReference editorRef : editorRefs) {
			final IEditorPart editor = editorRef.getEditor(true);
			if (editor != null && editor.getEditorInput() != null) {
				if (editor.getAdapter(ITextEditor.class) != null) {
					final ITextEditor textEditor = (ITextEditor) editor
							.getAdapter(ITextEditor.class);

					final IFile editorInput = (IFile) editor
							.getEditorInput().getAdapter(IFile.class);
					// Editors on inputs that do not adapt to a workspace file are skipped without
					// clearing anything.
					if (editorInput == null) {
						continue;
					}
					try {
						editorInput.deleteMarkers(
								"fr.brarivan.traceability.ui.synchronizer", //$NON-NLS-1$
								true, IResource.DEPTH_INFINITE);
						editorInput
								.deleteMarkers(
										"fr.brarivan.traceability.ui.activeSynchronizer", //$NON-NLS-1$
										true, IResource.DEPTH_INFINITE);
					} catch (CoreException e) {
						TraceabilityUIPlugin.log(e, true);
					}
					// A null synchronized file is passed on on purpose; the callee then takes its
					// branch for editors without a phantom.
					final SynchronizedFile synchronizedFile = SynchronizedFile
							.create(textEditor);
					createMarkersTextSelectionWithoutPhantom(synchronizedFile,
							textEditor, fileURI);
				}
			}
		}
		final Set<RelatedFilesView> relatedFilesViews = RelatedFilesView
				.findActiveRelatedFilesViews();
		for (RelatedFilesView relatedFilesView : relatedFilesViews) {
			relatedFilesView.setInput(fileURI);
		}
		final Set<GeneratedFilesView> generatedFilesViews = GeneratedFilesView
				.findActiveGeneratedFilesViews();
		for (GeneratedFilesView generatedFilesView : generatedFilesViews) {
			generatedFilesView.setInput(fileURI);
		}
	}

	/**
	 * Marks what the selected region means in one editor. With a synchronized file, the editor's
	 * phantom is asked which of its regions came from the selected template region. Without one,
	 * the editor's own current selection is used, and the file is classified per traceability
	 * project as an input, a generator or a manually mapped file. The selectedRegion string is
	 * used only in the first case.
	 */
	private void createMarkersTextSelectionWithoutPhantom(
			SynchronizedFile synchronizedFile, ITextEditor textEditor,
			String fileURI) {
		final ISelection selection = textEditor.getSelectionProvider()
				.getSelection();
		final IEditorInput editorInput = textEditor.getEditorInput();
		if (synchronizedFile != null) {
			final Collection<Region> regions = synchronizedFile.getPhantom()
					.getRegionsForTemplateURIFragment(fileURI);
			if (regions.size() <= 0) {
				return;
			}
			// Keep the innermost region nested in each region
			final Set<Region> trimmedRegions = new LinkedHashSet<Region>();
			// Picks the innermost region inside each region, in iteration order. For example,
			// [0,100], [10,50], [20,30] yield [20,30] for every start, so one marker remains; in
			// the order [0,100], [20,30], [10,50] the region [10,50] maps to itself, so two
			// remain.
			for (Region region : regions) {
				Region tempRegion = region;
				for (Region iterRegion : regions) {
					if (tempRegion.getStart() <= iterRegion.getStart()
							&& iterRegion.getEnd() <= tempRegion.getEnd()) {
						tempRegion = iterRegion;
					}
				}
				trimmedRegions.add(tempRegion);
			}
			for (Region region : trimmedRegions) {
				if (region.getStart() > -1) {
					createMarker(synchronizedFile, synchronizedFile.getFile(),
							region);
				}
			}
			if (trimmedRegions.size() > 0) {
				Region region = trimmedRegions.iterator().next();
				// A region starting at offset 0 gets markers but no highlight range.
				if (region.getStart() > 0) {
					textEditor.setHighlightRange(region.getStart(), 1, true);
				}
			}
		} else if (selection instanceof TextSelection
				&& editorInput instanceof FileEditorInput) {
			TextSelection textSelection = (TextSelection) selection;
			int offset = textSelection.getOffset();
			int length = textSelection.getLength();
			FileEditorInput fileEditorInput = (FileEditorInput) editorInput;
			IFile file = fileEditorInput.getFile();
			final IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
					.getProjects();
			for (IProject iProject : projects) {
				try {
					if (iProject.isAccessible()
							&& iProject
									.hasNature("fr.brarivan.traceability.TraceabilityNature")) { //$NON-NLS-1$
						String filePath = file.getLocation().toString();
						filePath = TraceabilityURIUtil
								.encodeAbsolutePath(filePath);
						filePath = PathRegistryPhantomProvider.getDefault()
								.encode(iProject, filePath);

						// The file is checked against the providers by its project-encoded path.
						// Input takes precedence over generator, and a file that is neither falls
						// back to manual mappings.
						boolean isInput = InputsOutputsPhantomProvider
								.getDefault().isInput(iProject, filePath);
						boolean isGenerator = GeneratorsOutputsPhantomProvider
								.getDefault().isGenerator(iProject, filePath);

						if (isInput) {
							handleTextSelectionWithoutPhantomInput(iProject,
									filePath, file, offset, length);
						} else if (isGenerator) {
							handleTextSelectionWithoutPhantomGenerator(iProject,
									filePath, file, offset, length);
						} else {
							handleTextSelectionWithoutPhantomManual(iProject,
									filePath, file, offset, length);
						}

					}
				} catch (CoreException e) {
					TraceabilityUIPlugin.log(e, true);
				}
			}
		}
	}

	/**
	 * Marks every region in a template file that strictly contains the selection. For example,
	 * offset 10 with length 5 is covered by [5,20] but not by [10,20], because the start must be
	 * less than the offset and the end greater than offset plus length.
	 */
	private void handleTextSelectionWithoutPhantomGenerator(
			final IProject iProject, String filePath, IFile file, int offset,
			int length) {
		final Collection<String> allGenerators = TraceabilityGeneratorPhantomProvider
				.getDefault().getAllGenerators(iProject, filePath);
		for (String inputID : allGenerators) {
			if (inputID.contains("::R::")) { //$NON-NLS-1$
				Region region = TraceabilityURIUtil.getPositionFromURI(inputID);
				if (region != null && region.getStart() < offset
						&& region.getEnd() > offset + length) {
					TraceabilityMarkerUtilities.reportSynchronizer(file,
							region.getStart(), region.getEnd(),
							TraceabilityUIMessages.getString(SYNC_MARKER));
				}
			}
		}
	}

	/**
	 * For a selection in a model source file, marks the innermost registered regions that strictly
	 * contain it. Then, for each output file with a parsing phantom, it finds the element parsed
	 * from the selected range, reveals it in editors with an editing domain and starts output
	 * highlighting from that element.
	 */
	private void handleTextSelectionWithoutPhantomInput(final IProject iProject,
			String filePath, IFile file, int offset, int length) {
		final Collection<String> allInputs = TraceabilityInputPhantomProvider
				.getDefault().getAllInputs(iProject, filePath);
		Set<Region> regions = new LinkedHashSet<Region>();
		for (String inputID : allInputs) {
			if (inputID.contains("::R::")) { //$NON-NLS-1$
				Region region = TraceabilityURIUtil.getPositionFromURI(inputID);
				if (region != null && region.getStart() < offset
						&& region.getEnd() > offset + length) {
					regions.add(region);
				}
			}
		}
		// Same innermost-region selection as in createMarkersTextSelectionWithoutPhantom; the
		// result depends on the order in which the input regions come.
		final Set<Region> trimmedRegions = new LinkedHashSet<Region>();
		for (Region region : regions) {
			Region tempRegion = region;
			for (Region iterRegion : regions) {
				if (tempRegion.getStart() <= iterRegion.getStart()
						&& iterRegion.getEnd() <= tempRegion.getEnd()) {
					tempRegion = iterRegion;
				}
			}
			trimmedRegions.add(tempRegion);
		}
		for (Region region : trimmedRegions) {
			TraceabilityMarkerUtilities.reportSynchronizer(file, region
					.getStart(), region.getEnd(), TraceabilityUIMessages
					.getString(SYNC_MARKER));
		}

		final Collection<String> allOutputs = TraceabilityInputPhantomProvider
				.getDefault().getAllOutputs(iProject, filePath);

		for (String outputID : allOutputs) {
			String decode = PathRegistryPhantomProvider.getDefault().decode(
					iProject, outputID);
			decode = TraceabilityURIUtil.decodeAbsolutePath(decode);
			IFile iFile = LocationCacheMap.getDefault().get(new Path(decode));
			if (iFile != null) {
				AbstractTraceabilityPhantom phantom = TraceabilityPhantomProvider
						.getDefault().getPhantom(iFile);
				if (phantom instanceof AbstractParsingPhantom) {
					final AbstractParsingPhantom outputPhantom = (AbstractParsingPhantom) phantom;

					// The query key joins the project-encoded file path with the exact selected
					// range, such as "::R::10,15", and not with the enclosing regions found above.
					final String uriFragmentForRegion = outputPhantom
							.getEObjectURIFragmentForRegion(filePath
									+ "::R::" + offset + "," + (offset + length)); //$NON-NLS-1$ //$NON-NLS-2$

					final IWorkbenchPage activePage = getActivePage();
					if (activePage == null || !isActive()) {
						// This return ends the whole method, so no remaining outputs are processed
						// once the page is gone or the mode is off.
						return;
					}

					final List<IEditorPart> editors = new ArrayList<IEditorPart>();
					final IEditorReference[] editorRefs = activePage
							.getEditorReferences();
					for (IEditorReference editorRef : editorRefs) {
						final IEditorPart editor = editorRef.getEditor(true);
						if (editor != null && editor.getEditorInput() != null) {
							if (editor instanceof IEditingDomainProvider) {
								editors.add(editor);
							} else {
								if (editor
										.getAdapter(IEditingDomainProvider.class) != null) {
									editors.add(editor);
								}
							}
						}
					}
					// The element is addressed by the output file's workspace path, the ::U::
					// separator and the fragment, which is the form revealInEditors receives
					// elsewhere in this class.
					final String elementURI = iFile.getFullPath().toString()
							+ "::U::" + uriFragmentForRegion; //$NON-NLS-1$
					TraceabilityEditorUtil.revealInEditors(editors, elementURI);

					propagateOutputHighlighting(iProject, elementURI);
				}
			}
		}

	}

	/**
	 * Marks strictly enclosing regions from manually defined mappings, using a separate message
	 * for input and output sides. A file that is both a manual input and a manual output is
	 * treated only as an input.
	 */
	private void handleTextSelectionWithoutPhantomManual(
			final IProject iProject, String filePath, IFile file, int offset,
			int length) {
		final boolean isManualInput = ManualPhantomProvider.getDefault()
				.isInput(iProject, filePath);

		final boolean isManualOutput = ManualPhantomProvider.getDefault()
				.isOutput(iProject, filePath);

		if (isManualInput) {
			final Collection<String> allInputs = ManualPhantomProvider
					.getDefault().getAllElementInputsMapping(iProject, filePath);
			for (String inputID : allInputs) {
				if (inputID.contains("::R::")) { //$NON-NLS-1$
					Region region = TraceabilityURIUtil
							.getPositionFromURI(inputID);
					if (region != null && region.getStart() < offset
							&& region.getEnd() > offset + length) {
						TraceabilityMarkerUtilities.reportSynchronizer(file,
								region.getStart(), region.getEnd(),
								TraceabilityUIMessages
										.getString("ManualInputSyncMarker")); //$NON-NLS-1$
					}
				}
			}
		} else if (isManualOutput) {
			final Collection<String> allOutputs = ManualPhantomProvider
					.getDefault().getAllElementOutputsMapping(iProject,
							filePath);
			for (String outputID : allOutputs) {
				if (outputID.contains("::R::")) { //$NON-NLS-1$

					Region region = TraceabilityURIUtil
							.getPositionFromURI(outputID);

					if (region != null && region.getStart() < offset
							&& region.getEnd() > offset + length) {
						TraceabilityMarkerUtilities.reportSynchronizer(file,
								region.getStart(), region.getEnd(),
								TraceabilityUIMessages
										.getString("ManualOutputSyncMarker")); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/**
	 * Marks the element range in the editor and then decides what the views receive. When EObject
	 * traceability is on, the related views get the model element fragment at that range and no
	 * input highlighting runs. Otherwise they get the region string and the sources of the region
	 * are highlighted. The generated views always receive the editor's file itself.
	 */
	private void handleTextSelectionWithPhantom(
			SynchronizedFile synchronizedFile, IFile editorFileInput,
			Region objectRange) {
		createMarker(synchronizedFile, editorFileInput, objectRange);
		String eObjectURIFragment = editorFileInput.getLocation().toString();
		eObjectURIFragment = TraceabilityURIUtil
				.encodeAbsolutePath(eObjectURIFragment);
		// For example, a range from 120 to 180 gives "<encoded path>::R::120,180".
		eObjectURIFragment = eObjectURIFragment + "::R::" + objectRange.getStart() + "," + objectRange.getEnd(); //$NON-NLS-1$ //$NON-NLS-2$

		if (ToggleEObjectTraceability.isEObjectTraceabilityEnabled()) {
			eObjectURIFragment = synchronizedFile
					.getEObjectURIFragmentAt(objectRange);
		} else {
			propagateInputHighlighting(editorFileInput.getProject(),
					eObjectURIFragment);
		}

		final Set<RelatedFilesView> relatedFilesViews = RelatedFilesView
				.findActiveRelatedFilesViews();
		for (RelatedFilesView relatedFilesView : relatedFilesViews) {
			relatedFilesView.setInput(eObjectURIFragment);
		}
		final Set<GeneratedFilesView> generatedFilesViews = GeneratedFilesView
				.findActiveGeneratedFilesViews();
		for (GeneratedFilesView generatedFilesView : generatedFilesViews) {
			generatedFilesView.setInput(editorFileInput);
		}
	}

	/**
	 * Maps each selected element to its final semantic target. Only the first target drives editor
	 * highlighting, while the whole list, possibly empty, goes to every traceability view.
	 */
	private void handleSelectionChanged(IStructuredSelection selection) {
		List<EObject> selectedObjects = findActualSelectedEObjects(selection);
		List<EObject> listSemanticTarget = new ArrayList<EObject>();
		for (EObject eObject : selectedObjects) {
			if (eObject != null) {
				EObject semanticTarget = findSemanticTarget(eObject);
				listSemanticTarget.add(semanticTarget);
			}
		}

		if (listSemanticTarget.size() > 0) {
			highlightEditors((EObject) listSemanticTarget.get(0));
		}
		setTraceabilityViewsInput(listSemanticTarget);
	}

	/**
	 * Highlights one model element in every open editor. Text editors get markers and a highlight
	 * range for the element. The editor list is then used to reveal related elements: inputs and
	 * generator when the element's file is a transformation output, or transformation outputs when
	 * it is an input in a traceability project.
	 */
	private void highlightEditors(EObject element) {
		final IWorkbenchPage activePage = getActivePage();
		if (activePage == null || !isActive() || element == null) {
			return;
		}

		List<IEditorPart> editors = new ArrayList<IEditorPart>();
		final IEditorReference[] editorRefs = activePage.getEditorReferences();
		for (IEditorReference editorRef : editorRefs) {
			final IEditorPart editor = editorRef.getEditor(true);
			if (editor != null && editor.getEditorInput() != null) {
				// getEditor(true) above restores every editor, so highlighting may create editors
				// that were not yet open.
				if (editor.getAdapter(ITextEditor.class) != null) {
					highlightInTextEditor(element, (ITextEditor) editor
							.getAdapter(ITextEditor.class));
				}
			}
			editors.add(editor);
		}

		IFile modelFile = null;
		if (element.eResource() != null) {
			modelFile = ResourcesUtil.findIFile(element.eResource());
			// An inaccessible model file is treated as absent, so only text editor highlighting
			// happens.
			if (modelFile != null && !modelFile.isAccessible()) {
				modelFile = null;
			}
		}
		if (modelFile != null) {
			AbstractTraceabilityPhantom phantom = TraceabilityPhantomProvider
					.getDefault().getPhantom(modelFile);
			if (phantom instanceof AbstractTransformationPhantom
					&& element.eResource() != null) {

				final AbstractTransformationPhantom outputPhantom = (AbstractTransformationPhantom) phantom;
				highlightEditorM2MOutput(outputPhantom, element, modelFile, editors);

			} else {
				final IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
						.getProjects();
				for (IProject iProject : projects) {
					try {
						if (iProject.isAccessible()
								&& iProject
										.hasNature("fr.brarivan.traceability.TraceabilityNature")) { //$NON-NLS-1$

							// The model file location is encoded once per project, since each
							// project's registry may encode it differently.
							String encoded = modelFile.getLocation().toString();
							encoded = TraceabilityURIUtil
									.encodeAbsolutePath(encoded);
							encoded = PathRegistryPhantomProvider.getDefault()
									.encode(iProject, encoded);

							Collection<String> outputs = TraceabilityInputPhantomProvider
									.getDefault().getAllOutputs(iProject, encoded);

							for (String output : outputs) {
								highlightEditorM2MInput(iProject, output,
										element, modelFile, editors, encoded);
							}
						}
					} catch (CoreException e) {
						TraceabilityUIPlugin.log(e, true);
					}
				}
			}
		}
	}

	/**
	 * Reveals where a transformed element came from. The first input element is revealed through
	 * its workspace file path as path::U::fragment. The first generator fragment is revealed as a
	 * region, but only when it carries ::R::, for example "/proj/gen.tpl::R::10,20". Input and
	 * generator files must be in the workspace and accessible.
	 */
	private void highlightEditorM2MOutput(
			final AbstractTransformationPhantom outputPhantom,
			EObject element, IFile iFile, List<IEditorPart> editors) {
		// Fragments are queried with the element's URI fragment inside its own resource, not with
		// a full path.
		final Collection<String> inputEObjectURIFragment = outputPhantom
				.getInputEObjectURIFragments(element.eResource().getURIFragment(
						element));
		if (inputEObjectURIFragment.size() > 0) {
			String input = inputEObjectURIFragment.iterator().next();
			String modelPathFromFullURI = TraceabilityURIUtil
					.getModelPathFromFullURI(input);
			String newModelPathFromFullURI = modelPathFromFullURI;
			newModelPathFromFullURI = PathRegistryPhantomProvider.getDefault()
					.decode(iFile.getProject(), newModelPathFromFullURI);

			newModelPathFromFullURI = TraceabilityURIUtil
					.decodeAbsolutePath(newModelPathFromFullURI);
			final IFile inputFile = LocationCacheMap.getDefault().get(
					new Path(newModelPathFromFullURI));

			if (inputFile != null && inputFile.isAccessible()) {
				String fragmentFromFullURI = TraceabilityURIUtil
						.getFragmentFromFullURI(input);
				String elementURI = inputFile.getFullPath().toString()
						+ "::U::" + fragmentFromFullURI; //$NON-NLS-1$
				TraceabilityEditorUtil.revealInEditors(editors,
						elementURI);
			}
		}
		final Collection<String> generatorEObjectURIFragment = outputPhantom
				.getGeneratorEObjectURIFragments(element.eResource()
						.getURIFragment(element));
		if (generatorEObjectURIFragment.size() > 0) {
			String generator = generatorEObjectURIFragment.iterator().next();
			String filePathFromFullURI = TraceabilityURIUtil
					.getPathFromURI(generator);
			filePathFromFullURI = PathRegistryPhantomProvider.getDefault()
					.decode(iFile.getProject(), filePathFromFullURI);

			filePathFromFullURI = TraceabilityURIUtil
					.decodeAbsolutePath(filePathFromFullURI);
			final IFile generatorFile = LocationCacheMap.getDefault().get(
					new Path(filePathFromFullURI));

			if (generatorFile != null && generatorFile.isAccessible()) {
				if (generator.contains("::R::")) { //$NON-NLS-1$
					String regionURI = generatorFile.getFullPath().toString()
							+ generator.substring(generator.indexOf("::R::")); //$NON-NLS-1$
					TraceabilityEditorUtil.revealInEditors(editors,regionURI);
				}
			}
		}
	}

	/**
	 * Reveals the first output element transformed from the given element in one output file of a
	 * project. The phantom is queried with the project-encoded input path, the ::U:: separator and
	 * the element's fragment. The reveal uses the output file's workspace path with the fragment
	 * taken from the result.
	 */
	private void highlightEditorM2MInput(final IProject iProject,
			String output, EObject element, IFile iFile, List<IEditorPart> editors, String encoded) {
		String decode = PathRegistryPhantomProvider.getDefault().decode(iProject, output);
		decode = TraceabilityURIUtil.decodeAbsolutePath(decode);
		IFile outputFile = LocationCacheMap.getDefault().get(new Path(decode));
		if (outputFile != null && outputFile.isAccessible()) {
			AbstractTraceabilityPhantom phantom = TraceabilityPhantomProvider
					.getDefault().getPhantom(outputFile);
			if (phantom instanceof AbstractTransformationPhantom) {
				final AbstractTransformationPhantom outputPhantom = (AbstractTransformationPhantom) phantom;
				final Collection<String> objectURIFragmentsFromInput = outputPhantom
						.getOutputEObjectURIFragmentsFromInput(encoded
								+ "::U::" + element.eResource().getURIFragment( //$NON-NLS-1$
										element));
				if (objectURIFragmentsFromInput.size() > 0) {
					String outputID = objectURIFragmentsFromInput.iterator()
							.next();
					String modelPathFromFullURI = TraceabilityURIUtil
							.getModelPathFromFullURI(outputID);
					modelPathFromFullURI = PathRegistryPhantomProvider
							.getDefault().decode(iFile.getProject(),
									modelPathFromFullURI);
					modelPathFromFullURI = TraceabilityURIUtil
							.decodeAbsolutePath(modelPathFromFullURI);

					String elementURI = outputFile.getFullPath().toString()
							+ "::U::" + TraceabilityURIUtil.getFragmentFromFullURI(outputID); //$NON-NLS-1$
					TraceabilityEditorUtil.revealInEditors(
							editors, elementURI);
				}
			}
		}
	}

	/**
	 * Rebuilds the markers for one element in one text editor. Both marker types are cleared
	 * first. With a synchronized file, every region of the element gets a marker and the first
	 * region gets a one-character highlight when it starts after offset 0. Without one, the
	 * element's model file is used through its parsing phantom, if the file is accessible.
	 */
	private void highlightInTextEditor(EObject element, ITextEditor textEditor) {
		final IFile editorFileInput = (IFile) textEditor.getEditorInput()
				.getAdapter(IFile.class);
		// Editors whose input is not a workspace file are left untouched, markers included.
		if (editorFileInput == null) {
			return;
		}
		IFile modelFile = null;
		if (element.eResource() != null) {
			modelFile = ResourcesUtil.findIFile(element.eResource());
			if (modelFile != null && !modelFile.isAccessible()) {
				modelFile = null;
			}
		}
		try {
			editorFileInput.deleteMarkers(
					"fr.brarivan.traceability.ui.synchronizer", true, //$NON-NLS-1$
					IResource.DEPTH_INFINITE);
			editorFileInput.deleteMarkers(
					"fr.brarivan.traceability.ui.activeSynchronizer", //$NON-NLS-1$
					true, IResource.DEPTH_INFINITE);
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
		}
		final SynchronizedFile synchronizedFile = SynchronizedFile
				.create(textEditor);
		if (synchronizedFile != null) {
			Region[] regions = findRegionsToHighlight(element, editorFileInput,
					synchronizedFile);

			if (regions.length > 0) {
				for (Region region : regions) {
					if (region.getStart() > -1) {
						createMarker(synchronizedFile,
								synchronizedFile.getFile(), region);
					}
				}
				// findRegionsToHighlight never returns null, so only the length needs checking
				// before the first region is read.
				if (regions[0].getStart() > 0) {
					textEditor.setHighlightRange(regions[0].getStart(), 1, true);
				}
			}

		} else if (modelFile != null && modelFile.isAccessible()) {
			handleHighlightWithoutPhantom(modelFile, element, textEditor);
		}

	}

	/**
	 * Used when the text editor has no synchronized file. For each traceability project it checks
	 * whether the element's model file is an output, either of a model-to-model step or of a
	 * generator. If so, and the model file has a parsing phantom, the text regions the element was
	 * parsed from are marked.
	 */
	private void handleHighlightWithoutPhantom(IFile modelFile,
			EObject element, ITextEditor textEditor) {

		String modelPath = modelFile.getLocation().toString();
		modelPath = TraceabilityURIUtil
				.encodeAbsolutePath(modelPath);
		final IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
				.getProjects();
		for (IProject iProject : projects) {
			try {

				if (iProject.isAccessible()
						&& iProject
								.hasNature("fr.brarivan.traceability.TraceabilityNature")) { //$NON-NLS-1$

					// Output status is checked with the path encoded for the scanned project,
					// matching how each project stores its outputs.
					String encode = PathRegistryPhantomProvider.getDefault()
							.encode(iProject, modelPath);
					boolean isOutput = InputsOutputsPhantomProvider.getDefault()
							.isOutput(iProject, encode);
					isOutput = isOutput
							|| GeneratorsOutputsPhantomProvider.getDefault()
									.isOutput(iProject, encode);

					if (isOutput) {
						AbstractTraceabilityPhantom phantom = TraceabilityPhantomProvider
								.getDefault().getPhantom(modelFile);
						if (phantom instanceof AbstractParsingPhantom) {
							final AbstractParsingPhantom outputPhantom = (AbstractParsingPhantom) phantom;
							handleHighlightParsingPhantom(element, outputPhantom, iProject, textEditor);
						}
					}
				}
			} catch (CoreException e) {
				TraceabilityUIPlugin.log(e, true);
			}
		}
	}

	/**
	 * Marks every text region the element was parsed from, in whichever workspace files they lie.
	 * It then sets a one-character highlight at the first region's start in the given editor,
	 * provided that region's file resolves and is accessible.
	 */
	private void handleHighlightParsingPhantom(EObject element,
			AbstractParsingPhantom outputPhantom, IProject iProject, ITextEditor textEditor) {
		String uriFragment = element.eResource().getURIFragment(element);
		final Collection<String> regions = outputPhantom
				.getRegionFragmentForEObjectURIFragment(uriFragment);

		for (final String region : regions) {

			String pathFromURI = TraceabilityURIUtil.getPathFromURI(region);
			final Region reg = TraceabilityURIUtil.getPositionFromURI(region);

			String decode = PathRegistryPhantomProvider.getDefault().decode(
					iProject, pathFromURI);
			decode = TraceabilityURIUtil.decodeAbsolutePath(decode);
			final IFile iFile = LocationCacheMap.getDefault().get(
					new Path(decode));
			if (iFile != null && iFile.isAccessible()) {
				TraceabilityMarkerUtilities
						.reportSynchronizer(iFile, reg
								.getStart(), reg.getEnd(),
								TraceabilityUIMessages
										.getString(SYNC_MARKER));
			}
		}

		if (regions.size() > 0) {
			final String next = regions.iterator().next();

			String pathFromURI = TraceabilityURIUtil.getPathFromURI(next);
			final Region reg = TraceabilityURIUtil.getPositionFromURI(next);

			String decode = PathRegistryPhantomProvider.getDefault().decode(
					iProject, pathFromURI);
			decode = TraceabilityURIUtil.decodeAbsolutePath(decode);
			final IFile iFile = LocationCacheMap.getDefault().get(
					new Path(decode));
			if (iFile != null && iFile.isAccessible()) {
				textEditor.setHighlightRange(reg.getStart(), 1, true);
			}
		}
	}

	/**
	 * Creates a marker for one region of a synchronized file, with a message naming the region,
	 * the model file and the element fragment. Nothing happens when the region ends past the
	 * document, so a stale region from a shorter document is ignored. BadLocationException and
	 * CoreException are logged and not rethrown.
	 */
	private void createMarker(SynchronizedFile synchronizedFile, IFile file,
			Region region) {
		try {
			if (region.getEnd() <= synchronizedFile.getDocument().getLength()) {
				// The line is taken from the region start, so a region spanning lines is reported
				// on its first line.
				int line = synchronizedFile.getDocument().getLineOfOffset(
						region.getStart());
				AbstractGenerationPhantom phantom = synchronizedFile
						.getPhantom();
				String eObjectURIFragmentAt = phantom
						.getEObjectURIFragmentAt(region);

				final String modelPath = TraceabilityURIUtil
						.getModelPathFromFullURI(eObjectURIFragmentAt);
				final String uri = TraceabilityURIUtil
						.getFragmentFromFullURI(eObjectURIFragmentAt);
				String decode = TraceabilityURIUtil.decodeAbsolutePath(modelPath);
				if (decode != null) {
					// Keeps only the part after the last slash, so "/ws/p/m.xmi" appears in the
					// message as "m.xmi".
					decode = decode.substring(decode.lastIndexOf("/") + 1); //$NON-NLS-1$
				}
				final MarkerDescriptor descriptor = new MarkerDescriptor(
						file,
						TraceabilityUIMessages.getString(
								"TextModelSyncMarker", //$NON-NLS-1$
								region.toString(), decode, uri),
								line, region.getStart(), region.getEnd());
				TraceabilityMarkerUtilities
						.reportSynchronizer(descriptor, synchronizedFile.getPhantom(), true);
			}
		} catch (BadLocationException e) {
			TraceabilityUIPlugin.log(e, true);
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
		}
	}

	/**
	 * Tries to access the semantic element behind the given object using
	 * reflection, if the object has a "getUmlElement" no-args method declared
	 * by the Papyrus GraphNodeWithSemanticEditPart class. This way, no
	 * compile-time dependency on the Papyrus plug-in is needed.
	 * 
	 * @param data
	 * @return the semantic element if the passed-in object has one as an
	 *         EObject, <code>null</code> otherwise.
	 */
	private EObject internalCEAPapyrusFindActualData(Object data) {
		if (data != null) {
			{

				Method getUmlElementMethod = null;

				// getMethods lists public methods, inherited ones included; the first no-argument
				// method named getUmlElement is taken and any later ones are ignored.
				for (Method method : data.getClass().getMethods()) {
					if ("getUmlElement".equals(method.getName()) //$NON-NLS-1$
							&& method.getParameterTypes().length == 0) {
						getUmlElementMethod = method;
						break;
					}
				}
				// The method must be declared by the Papyrus class itself, so an unrelated class
				// with the same method name is not invoked.
				if (getUmlElementMethod != null
						&& "com.cea.papyrus.common.editpart.GraphNodeWithSemanticEditPart".equals(getUmlElementMethod //$NON-NLS-1$
								.getDeclaringClass().getName())) {
					try {
						// A result that is not an EObject, as well as any reflection failure,
						// gives null, so the caller keeps the object it had.
						Object result = getUmlElementMethod.invoke(data);
						if (result instanceof EObject) {
							return (EObject) result;
						}
					} catch (IllegalArgumentException e) {
						TraceabilityUIPlugin.log(e, false);
					} catch (IllegalAccessException e) {
						TraceabilityUIPlugin.log(e, false);
					} catch (InvocationTargetException e) {
						TraceabilityUIPlugin.log(e, false);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Searches for the actual data object behind the given object which may be
	 * wrapped by an
	 * {@link org.eclipse.emf.edit.provider.FeatureMapEntryWrapperItemProvider},
	 * a
	 * {@link org.eclipse.emf.edit.provider.DelegatingWrapperItemProvider}
	 * or a containment updating feature map entry.
	 * 
	 * @param data
	 * @return The eObject itself or the actual data in the wrapper if any.
	 */
	private Object internalXSDFindActualData(Object data) {
		Object actualData = data;
		// Both wrapper providers are unwrapped recursively, so nested wrappers are all removed. A
		// containment-updating feature map entry is unwrapped only one level.
		if (data instanceof FeatureMapEntryWrapperItemProvider) {
			actualData = internalXSDFindActualData(((FeatureMapEntryWrapperItemProvider) data)
					.getValue());
		} else if (data instanceof DelegatingWrapperItemProvider) {
			actualData = internalXSDFindActualData(((DelegatingWrapperItemProvider) data)
					.getValue());
		} else if (data instanceof EStructuralFeatureImpl.ContainmentUpdatingFeatureMapEntry) {
			actualData = ((EStructuralFeatureImpl.ContainmentUpdatingFeatureMapEntry) data)
					.getValue();
		}
		// Objects that are not wrappers, null included, are returned unchanged.
		return actualData;
	}

	private boolean isActive() {
		return active;
	}

	/**
	 * Sends the same input to the related, metamodel and generated views. run passes null here to
	 * reset them, and structured selections pass their list of semantic targets.
	 */
	private void setTraceabilityViewsInput(Object input) {
		final Set<RelatedFilesView> relatedFilesViews = RelatedFilesView.findActiveRelatedFilesViews();
		final Set<MetamodelBrowserView> metamodelViews = MetamodelBrowserView.findActiveMetamodelViews();
		final Set<GeneratedFilesView> generatedFilesViews = GeneratedFilesView.findActiveGeneratedFilesViews();
		for (RelatedFilesView relatedFilesView : relatedFilesViews) {
			relatedFilesView.setInput(input);
		}
		for (MetamodelBrowserView metamodelView : metamodelViews) {
			metamodelView.setInput(input);
		}
		for (GeneratedFilesView generatedFilesView : generatedFilesViews) {
			generatedFilesView.setInput(input);
		}
	}
}
