// Stand-in for CDO's InternalCDOTransaction (not served on Maven Central): the framework side of a transaction,
// with collapseSavepoints, which stock CDO keeps private.
package org.eclipse.emf.spi.cdo;

import org.eclipse.emf.cdo.transaction.CDOCommitContext;
import org.eclipse.emf.cdo.transaction.CDOTransaction;

public interface InternalCDOTransaction extends CDOTransaction {
	/**
	 * Merges every savepoint set so far into the transaction's base: the changes stay, but the
	 * savepoints become invalid and rolling back to them is no longer possible.
	 */
	void collapseSavepoints(CDOCommitContext commitContext);
}
