// Stand-in for a non-stock CDO option (not served on Maven Central): mends references that would dangle after a commit.
package org.eclipse.emf.cdo.transaction;

import java.util.Collection;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Called by {@link CDOTransaction#commit()} before anything is sent, when objects still in the
 * repository refer (by non-containment references) to objects that are detached or in no
 * resource. The resolver may change the model to drop or replace those references; a reference
 * still dangling afterwards makes the commit fail with a CommitException.
 */
public interface CDOInvalidCrossReferenceResolver {
	/**
	 * @param invalidCrossReferences
	 *            for each invalid target object, the settings (source object and feature) that
	 *            still refer to it
	 */
	void resolveInvalidCrossReferences(CDOTransaction transaction,
			Map<EObject, Collection<EStructuralFeature.Setting>> invalidCrossReferences);
}
