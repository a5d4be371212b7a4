// Stand-in for CDO's CDOSavepointImpl (not served on Maven Central): a point a transaction can go back to.
package org.eclipse.emf.internal.cdo.transaction;

import org.eclipse.emf.cdo.transaction.CDOSavepoint;
import org.eclipse.emf.cdo.transaction.CDOTransaction;

final class SavepointImpl implements CDOSavepoint {
	private final CDOTransactionImpl transaction;

	private final CDOTransactionImpl.Snapshot snapshot;

	private final SavepointImpl previous;

	private SavepointImpl next;

	private volatile boolean valid = true;

	SavepointImpl(CDOTransactionImpl transaction, CDOTransactionImpl.Snapshot snapshot, SavepointImpl previous) {
		this.transaction = transaction;
		this.snapshot = snapshot;
		this.previous = previous;
		if (previous != null) {
			previous.next = this;
		}
	}

	CDOTransactionImpl.Snapshot getSnapshot() {
		return snapshot;
	}

	void invalidate() {
		valid = false;
		if (previous != null && previous.next == this) {
			previous.next = null;
		}
	}

	public CDOTransaction getTransaction() {
		return transaction;
	}

	public boolean isValid() {
		return valid;
	}

	public void rollback() {
		transaction.rollback(this);
	}

	public CDOSavepoint getPreviousSavepoint() {
		return previous;
	}

	public CDOSavepoint getNextSavepoint() {
		return next;
	}
}
