// Stand-in for CDO's CDOSavepoint (not served on Maven Central): a point in a transaction's changes that it can go back to.
package org.eclipse.emf.cdo.transaction;

public interface CDOSavepoint {
	CDOTransaction getTransaction();

	/** False once the transaction committed, rolled back before it, or collapsed its savepoints. */
	boolean isValid();

	/** Restores the transaction's objects to what they were when the savepoint was set. */
	void rollback();

	CDOSavepoint getPreviousSavepoint();

	CDOSavepoint getNextSavepoint();
}
