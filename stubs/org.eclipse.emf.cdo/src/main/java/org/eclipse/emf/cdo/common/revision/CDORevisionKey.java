// Stand-in for CDO's CDORevisionKey (not served on Maven Central): which version of which object.
package org.eclipse.emf.cdo.common.revision;

import org.eclipse.emf.cdo.common.branch.CDOBranch;
import org.eclipse.emf.cdo.common.id.CDOID;

public interface CDORevisionKey {
	CDOID getID();

	CDOBranch getBranch();

	int getVersion();
}
