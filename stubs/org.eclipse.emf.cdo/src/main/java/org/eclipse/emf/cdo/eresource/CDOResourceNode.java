// Stand-in for CDO's CDOResourceNode (not served on Maven Central): a resource or folder at a path in the repository.
package org.eclipse.emf.cdo.eresource;

import org.eclipse.emf.cdo.CDOObject;

public interface CDOResourceNode extends CDOObject {
	String getName();

	/** The absolute path, e.g. "/project/model.aird"; "/" for the root resource. */
	String getPath();

	/** The folder holding this node, or null at top level. */
	CDOResourceFolder getFolder();

	boolean isRoot();
}
