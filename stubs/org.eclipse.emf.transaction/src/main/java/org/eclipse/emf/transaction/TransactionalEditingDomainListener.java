// Stand-in for EMF Transaction's TransactionalEditingDomainListener (not served on Maven Central):
// told when transactions of an editing domain start and close, and when the domain is disposed.
package org.eclipse.emf.transaction;

public interface TransactionalEditingDomainListener {

	void transactionStarting(TransactionalEditingDomainEvent event);

	void transactionStarted(TransactionalEditingDomainEvent event);

	/** Before the pre-commit listeners run. */
	void transactionClosing(TransactionalEditingDomainEvent event);

	/** After the transaction committed or rolled back (see its status). */
	void transactionClosed(TransactionalEditingDomainEvent event);

	void editingDomainDisposing(TransactionalEditingDomainEvent event);
}
