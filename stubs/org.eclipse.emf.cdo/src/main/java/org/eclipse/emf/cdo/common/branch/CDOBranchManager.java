// Stand-in for CDO's CDOBranchManager (not served on Maven Central): finds branches by id or path.
package org.eclipse.emf.cdo.common.branch;

public interface CDOBranchManager {
	CDOBranch getMainBranch();

	/** Returns null if no branch has that id. */
	CDOBranch getBranch(int branchID);

	/** Returns null if no branch has that path (e.g. "MAIN"). */
	CDOBranch getBranch(String path);
}
