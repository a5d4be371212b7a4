// Stand-in for CDO's CDOTransactionHandler (not served on Maven Central): told about objects attached to, changed in and detached from a transaction, and about its end.
package org.eclipse.emf.cdo.transaction;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.common.notify.Notification;

public interface CDOTransactionHandler {
	/** A NEW object entered a resource of the transaction. */
	void attachingObject(CDOTransaction transaction, CDOObject object);

	/** A stored object is changed (first change after a commit or rollback, or any later one). */
	void modifyingObject(CDOTransaction transaction, CDOObject object, Notification change);

	/** A stored object left the resources of the transaction. */
	void detachingObject(CDOTransaction transaction, CDOObject object);

	void committingTransaction(CDOTransaction transaction, CDOCommitContext commitContext);

	void committedTransaction(CDOTransaction transaction, CDOCommitContext commitContext);

	void rolledBackTransaction(CDOTransaction transaction);
}
