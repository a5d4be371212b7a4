// Stand-in for CDO's CDODefaultTransactionHandler (not served on Maven Central): a transaction handler doing nothing, to override.
package org.eclipse.emf.cdo.transaction;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.common.notify.Notification;

public class CDODefaultTransactionHandler implements CDOTransactionHandler {
	public void attachingObject(CDOTransaction transaction, CDOObject object) {
	}

	public void modifyingObject(CDOTransaction transaction, CDOObject object, Notification change) {
	}

	public void detachingObject(CDOTransaction transaction, CDOObject object) {
	}

	public void committingTransaction(CDOTransaction transaction, CDOCommitContext commitContext) {
	}

	public void committedTransaction(CDOTransaction transaction, CDOCommitContext commitContext) {
	}

	public void rolledBackTransaction(CDOTransaction transaction) {
	}
}
