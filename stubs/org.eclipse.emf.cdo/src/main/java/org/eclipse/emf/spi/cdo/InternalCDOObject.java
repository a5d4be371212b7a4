// Stand-in for CDO's InternalCDOObject (not served on Maven Central): the object side the framework works on.
package org.eclipse.emf.spi.cdo;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.revision.CDORevision;
import org.eclipse.emf.ecore.InternalEObject;

public interface InternalCDOObject extends CDOObject, InternalEObject {
	/** The EMF object this CDO object stands for (itself for native objects). */
	InternalEObject cdoInternalInstance();

	/** Sets the revision the object is based on; null forgets it (it is read again on next use). */
	void cdoInternalSetRevision(CDORevision revision);
}
