// Stand-in for CDO's CDOObject (not served on Maven Central): an EMF object stored in a repository.
package org.eclipse.emf.cdo;

import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.revision.CDORevision;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.ecore.EObject;

public interface CDOObject extends EObject {
	/** The id in the repository; temporary ("t..") while NEW, null when not attached to a view. */
	CDOID cdoID();

	CDOState cdoState();

	/** The view the object is attached to, or null. */
	CDOView cdoView();

	/** The revision this object's values were last read from, or null. */
	CDORevision cdoRevision();

	/** The resource holding this object (directly or through its containers), or null. */
	CDOResource cdoResource();

	/** The resource holding this object as a root, or null. */
	CDOResource cdoDirectResource();

	boolean cdoConflict();

	boolean cdoInvalid();

	CDOLock cdoReadLock();

	CDOLock cdoWriteLock();
}
