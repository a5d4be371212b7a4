// Stand-in for CDO's CDOUserTransaction (not served on Maven Central): commit, rollback and savepoints.
package org.eclipse.emf.cdo.transaction;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.cdo.util.CommitException;

public interface CDOUserTransaction {
	void commit() throws CommitException;

	void commit(IProgressMonitor progressMonitor) throws CommitException;

	/** Drops every uncommitted change. */
	void rollback();

	CDOSavepoint setSavepoint();

	CDOSavepoint getLastSavepoint();
}
