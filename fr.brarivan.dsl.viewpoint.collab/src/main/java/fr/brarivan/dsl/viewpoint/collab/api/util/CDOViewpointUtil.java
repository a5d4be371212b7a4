package fr.brarivan.dsl.viewpoint.collab.api.util;

import fr.brarivan.dsl.common.tools.api.util.Option;
import fr.brarivan.dsl.common.tools.api.util.Options;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.ecore.EObject;

/**
 * Goes between model elements and their repository objects.
 */
public final class CDOViewpointUtil {

	private CDOViewpointUtil() {
		// prevent instantiation
	}

	/**
	 * The repository object of the given element.
	 * 
	 * @param object
	 *            any object
	 * @return the repository object, or none when the object is no element held by a view
	 */
	public static Option<CDOObject> getCDOObject(final Object object) {
		if (object instanceof EObject) {
			final CDOObject cdoObject = CDOUtil.getCDOObject((EObject) object);
			if (cdoObject != null && cdoObject.cdoView() != null) {
				return Options.newSome(cdoObject);
			}
		}
		return Options.newNone();
	}

	/**
	 * The model element behind the given object (the element itself when it is no wrapper).
	 * 
	 * @param object
	 *            an element or its repository object
	 * @return the model element
	 */
	public static EObject getInstance(final EObject object) {
		if (object instanceof CDOObject) {
			return CDOUtil.getEObject(object);
		}
		return object;
	}
}
