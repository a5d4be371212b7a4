// Stand-in for CDO's CDOInvalidationPolicy (not served on Maven Central): told when a commit elsewhere changes a loaded object.
package org.eclipse.emf.cdo.view;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.revision.CDORevisionKey;

public interface CDOInvalidationPolicy {
	/** The object was changed by another commit; key is the new revision. */
	void handleInvalidation(CDOObject object, CDORevisionKey key);

	/** The object is already invalid and is touched again. */
	void handleInvalidObject(CDOObject object);
}
