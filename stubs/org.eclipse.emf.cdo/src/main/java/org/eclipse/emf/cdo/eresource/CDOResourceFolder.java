// Stand-in for CDO's CDOResourceFolder (not served on Maven Central): a folder of resources in the repository.
package org.eclipse.emf.cdo.eresource;

import org.eclipse.emf.common.util.EList;

public interface CDOResourceFolder extends CDOResourceNode {
	/** The resources and folders directly inside (a snapshot). */
	EList<CDOResourceNode> getNodes();
}
