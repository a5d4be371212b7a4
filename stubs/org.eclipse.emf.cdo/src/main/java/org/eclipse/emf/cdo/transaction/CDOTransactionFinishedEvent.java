// Stand-in for CDO's CDOTransactionFinishedEvent (not served on Maven Central): a transaction committed or rolled back.
package org.eclipse.emf.cdo.transaction;

import java.util.Map;

import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.view.CDOViewEvent;

public interface CDOTransactionFinishedEvent extends CDOViewEvent {
	enum Type {
		COMMITTED, ROLLED_BACK
	}

	CDOTransaction getSource();

	Type getType();

	/** For a commit: each temporary id and the id it was given in the repository. */
	Map<CDOID, CDOID> getIDMappings();
}
