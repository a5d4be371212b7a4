// Stand-in for CDO's CDOUtil (not served on Maven Central): finds the CDO object of an EMF object and the views of a resource set.
package org.eclipse.emf.cdo.util;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.cdo.view.CDOViewSet;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.internal.cdo.object.CDOLegacyWrapper;
import org.eclipse.emf.internal.cdo.view.CDOViewSetImpl;
import org.eclipse.emf.spi.cdo.InternalCDOObject;

public final class CDOUtil {
	private static volatile boolean legacyModeDefault;

	private CDOUtil() {
	}

	/** Plain EMF objects are always wrapped in this stand-in; the setting is only kept. */
	public static void setLegacyModeDefault(boolean on) {
		legacyModeDefault = on;
	}

	/**
	 * Returns the CDO object of an EMF object: itself if it is one, else its wrapper (made on first
	 * request; TRANSIENT while the object is in no resource of a view). Null for null.
	 */
	public static CDOObject getCDOObject(EObject object) {
		if (object == null) {
			return null;
		}
		if (object instanceof CDOObject) {
			return (CDOObject) object;
		}
		return CDOLegacyWrapper.adapt(object);
	}

	/** Returns the EMF object a CDO object stands for (the reverse of getCDOObject). */
	public static EObject getEObject(EObject object) {
		if (object instanceof InternalCDOObject) {
			return ((InternalCDOObject) object).cdoInternalInstance();
		}
		return object;
	}

	/** The view of an object, or null if it is in no view. */
	public static CDOView getView(EObject object) {
		CDOObject cdoObject = getCDOObject(object);
		return cdoObject == null ? null : cdoObject.cdoView();
	}

	/** The view set of a resource set, or null if no view was opened on it. */
	public static CDOViewSet getViewSet(ResourceSet resourceSet) {
		return CDOViewSetImpl.get(resourceSet);
	}
}
