// Stand-in for CDO's AbstractObjectConflictResolver (not served on Maven Central): conflict resolvers that settle one object at a time.
package org.eclipse.emf.spi.cdo;

import java.util.Set;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.transaction.CDOConflictResolver;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.internal.cdo.transaction.CDOTransactionImpl;

public abstract class AbstractObjectConflictResolver implements CDOConflictResolver {
	private CDOTransaction transaction;

	public CDOTransaction getTransaction() {
		return transaction;
	}

	public void setTransaction(CDOTransaction transaction) {
		this.transaction = transaction;
	}

	public void resolveConflicts(Set<CDOObject> conflicts) {
		for (CDOObject conflict : conflicts) {
			resolveConflict(conflict);
		}
	}

	protected abstract void resolveConflict(CDOObject conflict);

	/**
	 * Takes the other commit's values for every feature not changed locally, keeps the local
	 * values of the others, and leaves the object DIRTY on top of the new revision.
	 */
	public static class TakeRemoteChangesThenApplyLocalChanges extends AbstractObjectConflictResolver {
		@Override
		protected void resolveConflict(CDOObject conflict) {
			CDOTransaction tx = getTransaction();
			if (tx instanceof CDOTransactionImpl) {
				((CDOTransactionImpl) tx).mergeRemoteThenLocal(conflict);
			}
		}
	}
}
