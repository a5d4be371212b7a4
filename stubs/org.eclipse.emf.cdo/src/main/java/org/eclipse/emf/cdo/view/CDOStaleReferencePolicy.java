// Stand-in for CDO's CDOStaleReferencePolicy (not served on Maven Central): decides what a reference to an object no longer in the repository reads as.
package org.eclipse.emf.cdo.view;

import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public interface CDOStaleReferencePolicy {
	/**
	 * Returns the value to use in place of the missing target (null drops it from the value);
	 * may throw.
	 */
	Object processStaleReference(EObject source, EStructuralFeature feature, int index, CDOID target);
}
