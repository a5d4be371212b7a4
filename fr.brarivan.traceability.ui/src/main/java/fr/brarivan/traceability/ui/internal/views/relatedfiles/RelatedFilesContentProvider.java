/*
 * Computes the entries of the related-files view from one static RelatedResourcesLocator.
 * inputChanged dispatches on the input's type (null, String, EObject, IFile or List), clears the
 * locator and asks it to find the resources related to that input. getElements then returns the
 * keys of the locator's results, or a single message string when there are none.
 * RelatedFilesLabelProvider reads the same locator through getResourceLocator to show the
 * selections of each entry, so labels reflect whatever search ran last. Because the locator is
 * static, every instance of this provider shares and overwrites the same results.
 */
package fr.brarivan.traceability.ui.internal.views.relatedfiles;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.connector.data.LocationCacheMap;
import fr.brarivan.traceability.phantom.provider.global.GeneratorsOutputsPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;
import fr.brarivan.traceability.ui.TraceabilityUIMessages;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.part.FileEditorInput;

/**
 * This content provider can handle a EObject input (using the resource where it is contained) or a IFile resource.
 */
public class RelatedFilesContentProvider extends WorkbenchContentProvider {

	/**
	 * Static, so all providers and the label provider see one result set, and clearing it anywhere
	 * clears it everywhere.
	 */
	private static final RelatedResourcesLocator RESOURCE_LOCATOR = new RelatedResourcesLocator(true);

	// Last input given to the viewer, used to choose the message shown when no related resource is found.
	private Object input;

	public static RelatedResourcesLocator getResourceLocator() {
		return RESOURCE_LOCATOR;
	}

	/**
	 * Results are collected into a LinkedHashSet, which keeps the locator's key order and drops
	 * duplicates.
	 */
	public Object[] getElements(Object element) {
		Set<Object> elements = new LinkedHashSet<Object>();
		if (element != null && getResourceLocator().getResults() != null && !getResourceLocator().getResults().isEmpty()) {
			// Every supported input kind returns the same key set, because the search already
			// happened in inputChanged and only its results are read here.
			if (element instanceof String || element instanceof EObject || element instanceof IFile || element instanceof List<?>) {
				elements.addAll(getResourceLocator().getResults().keySet());
			} else {
				assert false;
			}
		} else if (input instanceof EObject || input instanceof IFile) {
			elements.add(TraceabilityUIMessages.getString("Content.NoGeneratedFiles"));
		} else if (!"activate_key".equals(element)) {
			elements.add(TraceabilityUIMessages.getString("Content.TraceabilityDisabled"));
		}else {
			elements.add(TraceabilityUIMessages.getString("RelatedFilesView.ActivationMessage"));
		}
		return elements.toArray();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// An empty list is ignored completely: the superclass is not told, input keeps its old
		// value and the previous results stay shown.
		if (newInput instanceof List<?> && ((List<?>)newInput).size() == 0) {
			return;
		} else {
			super.inputChanged(viewer, oldInput, newInput);
		}

		// input is recorded only after the superclass has been notified, and getElements later
		// reads it to choose its message.
		input = newInput;

		// A null input empties the results, so getElements falls back to one of its messages.
		if (newInput == null) {
			getResourceLocator().clear();
		} else if (newInput instanceof String && !"".equals(newInput)) {
			handleInputChangedToString((String)newInput);
		} else if (newInput instanceof EObject) {
			handleInputChangedToEObject((EObject)newInput);
		} else if (newInput instanceof IFile) {
			handleInputChangedToIFile((IFile)newInput);
		} else if (newInput instanceof List<?>) {
			handleInputChangedToList((List<?>)newInput);
		}
	}

	protected void processDelta(IResourceDelta delta) {
		// Resource deltas reach the superclass only while there are results, so workspace changes
		// do not refresh a view that shows only a message.
		if (!getResourceLocator().getResults().isEmpty()) {
			super.processDelta(delta);
		}	
	}

	private void handleInputChangedToIFile(IFile newInput) {
		// Clearing first makes the view show only this file's related resources.
		getResourceLocator().clear();
		getResourceLocator().findRelatedResources(newInput);
	}

	private void handleInputChangedToEObject(EObject newInput) {
		// An EObject outside any resource is ignored, and the previous results stay.
		if (newInput.eResource() != null) {
			IFile file = ResourcesUtil.findIFile(newInput.eResource());
			String uriFragment = TraceabilityURIUtil.getFullURI(newInput);
			getResourceLocator().clear();
			// The false flag matches the first EObject of a list in handleInputChangedToList, so
			// the flag is false whenever the locator has just been cleared.
			getResourceLocator().findRelatedResources(newInput, file, uriFragment, false);
		}
	}

	private void handleInputChangedToString(String newInput) {
		// For "::U::" strings the model path is extracted from the full URI and decoded. The file
		// is then looked up in LocationCacheMap first, with ResourcesUtil.findFile as the
		// fallback.
		if (newInput.contains("::U::")) {
			String inputPath = TraceabilityURIUtil.getModelPathFromFullURI(newInput);
			IPath path = new Path(TraceabilityURIUtil.decodeAbsolutePath(inputPath));
			// A path of one segment or fewer leaves the results unchanged.
			if (path.segmentCount() > 1) {
				IFile inputFile = LocationCacheMap.getDefault().get(path);
				if (inputFile == null) {
					inputFile = ResourcesUtil.findFile(path);
				}
				getResourceLocator().clear();
				getResourceLocator().findRelatedResources(inputFile, newInput);
			}
		} else if (newInput.contains("::R::")) {
			String inputPath = TraceabilityURIUtil.getPathFromURI(newInput);
			IPath path = new Path(TraceabilityURIUtil.decodeAbsolutePath(inputPath));
			if (path.segmentCount() > 1) {
				IFile inputFile = LocationCacheMap.getDefault().get(path);
				if (inputFile == null) {
					inputFile = ResourcesUtil.findFile(path);
				}
				if (inputFile != null && inputFile.isAccessible()) {
					getResourceLocator().clear();
					getResourceLocator().findRelatedResources(inputFile, newInput);
				} else {
					handleInputChangedToPlatformRegionString(inputPath, newInput);
				}
			}
		}
	}

	/**
	 * This handles region inputs that are actually platform URIs to generator model outputs.
	 * 
	 * @param inputPath the path of the platform URI
	 * @param newInput the selected region information
	 */
	private void handleInputChangedToPlatformRegionString(String inputPath, String newInput) {
		// The locator is cleared first, so only a match from this search is shown. The
		// search stops at the first project with a matching generator.
		getResourceLocator().clear();
		// found is shared across all projects and stops both the generator loop and the project
		// loop once set.
		boolean found = false;
		// Find this platform URI in generators.
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (IProject iProject : projects) {
			try {
				// hasNature throws CoreException for a project it cannot read; the error is logged
				// and the scan moves on to the next project.
				if (iProject.isAccessible() && iProject.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
					Collection<String> generators = GeneratorsOutputsPhantomProvider.getDefault().getGenerators(iProject);
					Iterator<String> ite = generators.iterator();
					while (ite.hasNext() && !found) {
						String genIter = ite.next();
						genIter = PathRegistryPhantomProvider.getDefault().decode(iProject, genIter);
						// Each stored generator string is decoded against its own project and then
						// to an absolute path before comparison.
						genIter = TraceabilityURIUtil.decodeAbsolutePath(genIter);
						URI generatorUri = URI.createURI(genIter);
						// A platform:/plugin generator must equal the input URI. Any other
						// generator matches by whole-segment suffix, e.g. "/a/b/gen.mtl" matches the input
						// "b/gen.mtl".
						if (generatorUri.isPlatformPlugin()) {
							found = URI.createURI(inputPath).equals(generatorUri);
						} else {
							IPath filePath = new Path(genIter);
							String genString = filePath.toString();
							String inputString = new Path(inputPath).toString();
							// The character before the suffix must be '/'. For example,
							// "/a/b/gen.mtl" (length 12) against "b/gen.mtl" (length 9) checks
							// charAt(2), which is '/', so it matches; "/a/xb/gen.mtl" checks
							// charAt(3), which is 'x', so it does not. An input starting with "/"
							// only needs endsWith.
							found = genString.endsWith(inputString)
									&& (genString.length() == inputString.length() || inputString.startsWith("/")
											|| genString.charAt(genString.length() - inputString.length() - 1) == '/');
						}
						if (found) {
							// Only the region string is passed here, since no accessible workspace
							// file was found for it.
							getResourceLocator().findRelatedResources(newInput);
						}
					}
					if (found) {
						// The method returns after the first matching project. If nothing matches,
						// the locator stays cleared and the view shows a message.
						return;
					}
				}
			} catch (CoreException e) {
				TraceabilityUIPlugin.log(e, true);
			}
		}
	}

	private void handleInputChangedToList(List<?> newInput) {
		if (newInput.size() > 0) {
			// The locator is cleared once before the loop, so the results of all EObjects in the
			// list add up. Elements that are not EObjects are skipped.
			getResourceLocator().clear();
			boolean handleMultipleSelection=false;
			for (Object object : newInput) {
				if (object instanceof EObject) {
					EObject eObject = (EObject)object;
					if (eObject.eResource() != null) {
						IFile file = ResourcesUtil.findIFile(eObject.eResource());
						String uriFragment = TraceabilityURIUtil.getFullURI(eObject);
						getResourceLocator().findRelatedResources(eObject, file, uriFragment, handleMultipleSelection);
						// Every EObject after the first one found in a resource passes true.
						handleMultipleSelection = true;
					} else {
						//This may be a contextual view of an acceleo template.
						// We use a workaround to find the acceleo template file.
						handleAcceleoOutline(eObject);
					}
				}
			}
		}
	}

	/**
	 * Finds the resources related to the region of the given outline element in the files of the active editors.
	 * 
	 * @param eObject the outline element, read through its startPosition and endPosition fields
	 */
	private void handleAcceleoOutline(EObject eObject) {
		Field start = null;
		Field end = null;
		List<Field> fields = new ArrayList<Field>();
		// getDeclaredFields omits inherited fields, so the class chain is walked up to Object to
		// find fields declared in superclasses.
		for (Class<?> c = eObject.getClass(); c != null; c = c.getSuperclass()) {
			fields.addAll(Arrays.asList(c.getDeclaredFields()));
		}
		for (Field field : fields) {
			// Only int fields with exactly these names qualify. When several classes declare one,
			// the superclass's field, being later in the list, is the one kept.
			if ("startPosition".equals(field.getName()) && int.class.equals(field.getType())) {
				start = field;
				// setAccessible lets private fields be read through getInt below.
				start.setAccessible(true);
			}  else if ("endPosition".equals(field.getName()) && int.class.equals(field.getType())) {
				end = field;
				end.setAccessible(true);
			}
		}
		// If either field is missing, nothing is searched and the results stay cleared.
		if (start != null && end != null) {
			try {
				int startValue = start.getInt(eObject);
				int endValue = end.getInt(eObject);
				IWorkbenchWindow[] workbenchWindows = PlatformUI.getWorkbench().getWorkbenchWindows();
				for (IWorkbenchWindow iWorkbenchWindow : workbenchWindows) {
					IEditorPart activeEditor = iWorkbenchWindow.getActivePage() == null ? null : iWorkbenchWindow.getActivePage().getActiveEditor();
					if (activeEditor != null) {
						IEditorInput editorInput = activeEditor.getEditorInput();
						if (editorInput instanceof FileEditorInput) {
							FileEditorInput fileEditorInput = (FileEditorInput) editorInput;
							final IFile file = fileEditorInput.getFile();
							// The active file editor of every workbench window is searched with a
							// region string such as "::R::12,40" built from the two offsets. The
							// locator is not cleared in between, so results from several windows
							// add up.
							getResourceLocator().findRelatedResources(file, "::R::" + startValue + "," + endValue);
						}
					}
				}
			} catch (IllegalAccessException e) {
				// A failed read is logged, and the results found so far are kept.
				TraceabilityUIPlugin.log(e, true);
			}
		}
	}

}
