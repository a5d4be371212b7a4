// Stand-in for CDO's CDOCommitContext (not served on Maven Central): what a commit of a transaction holds.
package org.eclipse.emf.cdo.transaction;

import java.util.Map;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.id.CDOID;

public interface CDOCommitContext {
	CDOTransaction getTransaction();

	Map<CDOID, CDOObject> getNewObjects();

	Map<CDOID, CDOObject> getDirtyObjects();

	Map<CDOID, CDOObject> getDetachedObjects();
}
