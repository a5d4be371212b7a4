// Stand-in for CDO's resource node internals (not served on Maven Central): what a view keeps of a resource or folder.
package org.eclipse.emf.cdo.eresource.impl;

import org.eclipse.emf.cdo.CDOState;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.internal.server.Rev;

public interface InternalCDOResourceNode extends CDOResourceNode {
	void setNodeID(CDOID id);

	void setNodeState(CDOState state);

	/** The folder node's id (the repository root's id at top level). */
	CDOID getParentID();

	void setParentID(CDOID parentID);

	Rev getRev();

	void setRev(Rev rev);
}
