package fr.brarivan.dsl.viewpoint.collab.api.branch;

import org.eclipse.emf.cdo.session.CDOSession;

/**
 * Chooses the branch new transactions are opened on.
 */
public interface IBranchSelector {

	/**
	 * The path of the branch to use.
	 * 
	 * @param session
	 *            the session opening a transaction
	 * @return the branch path, or null for the default branch
	 */
	String getBranchToUse(CDOSession session);
}
