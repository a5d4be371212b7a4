// Stand-in for CDO's CDOSessionInvalidationEvent (not served on Maven Central): a commit reached the session.
package org.eclipse.emf.cdo.session;

import java.util.Set;

import org.eclipse.emf.cdo.common.branch.CDOBranch;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.transaction.CDOTransaction;

public interface CDOSessionInvalidationEvent extends CDOSessionEvent {
	/** True if another session committed. */
	boolean isRemote();

	/** The transaction of this session that committed, or null for a remote commit. */
	CDOTransaction getLocalTransaction();

	CDOBranch getBranch();

	long getTimeStamp();

	Set<CDOID> getNewObjects();

	Set<CDOID> getChangedObjects();

	Set<CDOID> getDetachedObjects();
}
