// Stand-in for CDO's CDOConflictResolver (not served on Maven Central): settles objects changed both locally and by another commit.
package org.eclipse.emf.cdo.transaction;

import java.util.Set;

import org.eclipse.emf.cdo.CDOObject;

public interface CDOConflictResolver {
	CDOTransaction getTransaction();

	void setTransaction(CDOTransaction transaction);

	/** The objects are in state CONFLICT; a resolver leaves those it settles DIRTY. */
	void resolveConflicts(Set<CDOObject> conflicts);
}
