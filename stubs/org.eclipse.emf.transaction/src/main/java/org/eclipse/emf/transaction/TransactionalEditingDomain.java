// Stand-in for EMF Transaction's TransactionalEditingDomain (not served on Maven Central): an EMF
// editing domain whose resource set is changed inside transactions, with listeners told of the
// changes of each transaction.
package org.eclipse.emf.transaction;

import java.util.Map;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.transaction.impl.TransactionalEditingDomainImpl;

public interface TransactionalEditingDomain extends EditingDomain {

	String getID();

	void setID(String id);

	void addResourceSetListener(ResourceSetListener listener);

	void removeResourceSetListener(ResourceSetListener listener);

	/** Runs the runnable in a read-only transaction (exclusive of other threads' transactions). */
	Object runExclusive(Runnable read) throws InterruptedException;

	/** Starts a transaction on the calling thread; it must be committed or rolled back. */
	Transaction startTransaction(boolean readOnly, Map<?, ?> options) throws InterruptedException;

	void dispose();

	/** Creates editing domains. */
	interface Factory {

		Factory INSTANCE = new Factory() {
			public TransactionalEditingDomain createEditingDomain() {
				return new TransactionalEditingDomainImpl(new org.eclipse.emf.ecore.resource.impl.ResourceSetImpl());
			}

			public TransactionalEditingDomain createEditingDomain(ResourceSet resourceSet) {
				return new TransactionalEditingDomainImpl(resourceSet);
			}

			public TransactionalEditingDomain getEditingDomain(ResourceSet resourceSet) {
				return org.eclipse.emf.transaction.util.TransactionUtil.getEditingDomain(resourceSet);
			}
		};

		TransactionalEditingDomain createEditingDomain();

		TransactionalEditingDomain createEditingDomain(ResourceSet resourceSet);

		TransactionalEditingDomain getEditingDomain(ResourceSet resourceSet);
	}

	/**
	 * The life cycle of an editing domain, reached with
	 * {@code TransactionUtil.getAdapter(domain, TransactionalEditingDomain.Lifecycle.class)}.
	 */
	interface Lifecycle {

		void addTransactionalEditingDomainListener(TransactionalEditingDomainListener listener);

		void removeTransactionalEditingDomainListener(TransactionalEditingDomainListener listener);
	}
}
