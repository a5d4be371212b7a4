// Stand-in for CDO's CDORevision (not served on Maven Central): the stored state of one object at one version.
package org.eclipse.emf.cdo.common.revision;

import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.ecore.EClass;

public interface CDORevision extends CDORevisionKey {
	EClass getEClass();

	/** The id of the containing object or, for a root object, of its resource. */
	CDOID getContainerID();
}
