// Stand-in for CDO's CDOTransaction (not served on Maven Central): a view whose changes are committed to the repository.
package org.eclipse.emf.cdo.transaction;

import java.util.Map;
import java.util.Set;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.view.CDOView;

public interface CDOTransaction extends CDOView, CDOUserTransaction {
	boolean isDirty();

	boolean hasConflict();

	Set<CDOObject> getConflicts();

	/** NEW objects (and resources), by temporary id. */
	Map<CDOID, CDOObject> getNewObjects();

	/** Changed stored objects, by id. */
	Map<CDOID, CDOObject> getDirtyObjects();

	/** Stored objects removed from their resource, by id. */
	Map<CDOID, CDOObject> getDetachedObjects();

	/**
	 * Creates a NEW resource (and the missing folders) at that path.
	 * 
	 * @throws org.eclipse.emf.cdo.common.util.CDOException
	 *             if a node exists there
	 */
	CDOResource createResource(String path);

	CDOResource getOrCreateResource(String path);

	CDOResourceFolder createResourceFolder(String path);

	CDOResourceFolder getOrCreateResourceFolder(String path);

	void addTransactionHandler(CDOTransactionHandler handler);

	void removeTransactionHandler(CDOTransactionHandler handler);

	Options options();

	interface Options extends CDOView.Options {
		CDOTransaction getContainer();

		/** Whether a commit releases the view's locks (default true). */
		boolean isAutoReleaseLocksEnabled();

		void setAutoReleaseLocksEnabled(boolean on);

		CDOConflictResolver[] getConflictResolvers();

		void addConflictResolver(CDOConflictResolver resolver);

		void removeConflictResolver(CDOConflictResolver resolver);

		/**
		 * Not in stock CDO: the resolver asked, before a commit, to mend references to objects
		 * that are no longer in the repository.
		 */
		CDOInvalidCrossReferenceResolver getInvalidCrossReferenceResolver();

		void setInvalidCrossReferenceResolver(CDOInvalidCrossReferenceResolver resolver);
	}
}
