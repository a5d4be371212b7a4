package fr.brarivan.traceability.ui.internal.util;

import fr.brarivan.traceability.core.internal.TraceabilityBundleUtil;
import fr.brarivan.traceability.core.utils.TraceabilityEcoreUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.ui.IEditorPart;
import org.osgi.framework.Bundle;

/**
 * Utils methods to use some features from GMF.
 * 
 */
@SuppressWarnings("restriction")
public final class GMFEditorUtil {

	/**
	 * GMF diagram editor.
	 */
	private static final String GMF_DIAGRAM_EDITOR_CLASSNAME = "org.eclipse.gmf.runtime.diagram.ui.resources.editor.parts.DiagramDocumentEditor"; //$NON-NLS-1$

	/**
	 * GMF Diagram marker attribute containing the URI fragment of the view
	 * to go to.
	 */
	private static final String GMF_GOTO_TARGET_MARKER_ATTRIBUTE_ID = "elementId"; //$NON-NLS-1$

	/**
	 * Name of the feature of a GMF view referencing its semantic element. It
	 * is used to retrieve the view corresponding to a given element.
	 */
	private static final String GMF_SEMANTIC_ELEMENT_FEATURENAME = "element"; //$NON-NLS-1$

	/**
	 * GMF view class in diagram.
	 */
	private static final String GMF_VIEW_CLASSNAME = "org.eclipse.gmf.runtime.notation.View"; //$NON-NLS-1$

	/**
	 * The constructor.
	 */
	private GMFEditorUtil() {
		// Do nothing
	}

	/**
	 * Creates a traceability GMF goto marker for the given link object. If the
	 * given {@link IEditorPart} has no editing domain provider or no bundle,
	 * it returns null.
	 * 
	 * @param targetLinkResource
	 *            the given resource the link is in.
	 * @param linkObject
	 *            the link object.
	 * @param editor
	 *            the editor part
	 * @return the traceability GMF goto marker.
	 * @throws CoreException
	 *             if this method fails. Reasons include:
	 *             <ul>
	 *             <li>Creating the marker failed.</li>
	 *             <li>The platform is not running</li>
	 *             </ul>
	 */
	public static IMarker createGMFGotoMarker(IResource targetLinkResource, EObject linkObject,
			IEditorPart editor) throws CoreException {
		IMarker gotoMarker = null;

		// No marker is created when the resource is null or not accessible; the method then
		// returns null without touching the editor.
		if (targetLinkResource != null && targetLinkResource.isAccessible()) {
			final IEditingDomainProvider editingDomainProvider = (IEditingDomainProvider)editor.getAdapter(IEditingDomainProvider.class);
			final Bundle bundle = TraceabilityBundleUtil.getBundle(editor.getClass());
			
			// Returning null here rather than throwing lets the caller fall back to selecting the
			// target in a viewer.
			if (editingDomainProvider == null || bundle == null) {
				return null;
			}
			
			// The "elementId" attribute holds the URI fragment of the view, or null when no view
			// in the editor's resource set refers to the link object.
			Map<String, Object> map = new HashMap<String, Object>();

			/*
			 * Create the map containing the object to goto.
			 */
			map.put(GMF_GOTO_TARGET_MARKER_ATTRIBUTE_ID, getGMFViewId(
					editingDomainProvider, linkObject));

			/*
			 * Create the marker.
			 */
			gotoMarker = targetLinkResource.createMarker(bundle.getSymbolicName() + ".diagnostic");
			// The marker type comes from the editor's bundle, so a bundle named a.b yields the
			// type "a.b.diagnostic".
			gotoMarker.setAttributes(map);
		}
		return gotoMarker;
	}
	
	/**
	 * Checks if the given editor is a GMF diagram editor.
	 * 
	 * @param editor
	 *            the given editor.
	 * @return true if the given editor is a GMF diagram editor, false
	 *         otherwise.
	 */
	public static boolean isGMFEditor(final IEditorPart editor) {
		// The check compares class names up the hierarchy, so no GMF class has to be referenced or
		// loaded here.
		return isGMFEditorSubClass(editor.getClass());
	}

	/**
	 * Walks every descendant of the element depth first, but not the element itself, and returns
	 * the first view whose semantic element equals the link object. Returns null when there is
	 * none.
	 */
	private static EObject findGMFViewInElement(EObject element, EObject linkObject) {
		EObject target = null;
		
		TreeIterator<EObject> iterator = element.eAllContents();
		while (iterator.hasNext()) {
			EObject child = iterator.next();
			// The view type is tested by name and the semantic feature is read reflectively;
			// children whose class lacks that feature are skipped.
			if (TraceabilityEcoreUtil.eInstanceOf(child, GMF_VIEW_CLASSNAME)) {
				EStructuralFeature feat = child.eClass().getEStructuralFeature(
						GMF_SEMANTIC_ELEMENT_FEATURENAME);
				
				if (feat != null && linkObject.equals(child.eGet(feat))) {
					target = child;
					break;
				}
			}
		}
		return target;
	}

	/**
	 * Resources are searched in resource set order and the first match wins, so when several views
	 * show the same element, the earliest one found is used.
	 */
	private static String getGMFViewId(IEditingDomainProvider editingDomainProvider,
			EObject linkObject) {
		/*
		 * The GMF Diagram attribute containing the target link element is made
		 * of the URI fragment of its view in the eResource it is in.
		 */
		ResourceSet rs = editingDomainProvider.getEditingDomain().getResourceSet();
		EObject targetView = null;
		Iterator<Resource> resourcesIterator = rs.getResources().iterator();
		while (resourcesIterator.hasNext() && targetView == null) {
			Resource resource = resourcesIterator.next();
			Iterator<EObject> resourceContentIterator = resource.getContents().iterator();
			while (resourceContentIterator.hasNext() && targetView == null) {
				EObject child = resourceContentIterator.next();
				targetView = findGMFViewInElement(child, linkObject);
			}
		}
		if (targetView != null) {
			// The fragment is taken from the view's own resource, which may differ from the
			// resource holding the link object.
			return targetView.eResource().getURIFragment(targetView);
		}
		return null;
	}

	/**
	 * Tests if the given class is GMFDiagramEditor or a subclass of it.
	 * 
	 * @param clazz
	 *            the given class
	 * @return true if the given class is GMFDiagramEditor or a subclass of it,
	 *         else false
	 */
	private static boolean isGMFEditorSubClass(final Class<?> clazz) {
		// Recursion stops at Object or at a null superclass, so interfaces and Object itself give
		// false.
		boolean isGMFEditorSubClass = false;
		if (GMF_DIAGRAM_EDITOR_CLASSNAME.equals(clazz.getName())) {
			isGMFEditorSubClass = true;
		} else if (clazz.getSuperclass() != null && clazz.getSuperclass() != Object.class) {
			isGMFEditorSubClass = isGMFEditorSubClass(clazz.getSuperclass());
		}
		return isGMFEditorSubClass;
	}
}
