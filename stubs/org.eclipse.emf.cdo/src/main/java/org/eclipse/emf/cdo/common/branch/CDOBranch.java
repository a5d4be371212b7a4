// Stand-in for CDO's CDOBranch (not served on Maven Central): a branch of the repository (only MAIN exists here).
package org.eclipse.emf.cdo.common.branch;

public interface CDOBranch {
	String MAIN_BRANCH_NAME = "MAIN"; //$NON-NLS-1$

	int MAIN_BRANCH_ID = 0;

	int getID();

	String getName();

	String getPathName();

	boolean isMainBranch();
}
