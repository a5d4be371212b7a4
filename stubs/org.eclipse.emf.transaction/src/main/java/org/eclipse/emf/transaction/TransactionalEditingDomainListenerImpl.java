// Stand-in for EMF Transaction's TransactionalEditingDomainListenerImpl (not served on Maven
// Central): a life-cycle listener that does nothing, to be overridden.
package org.eclipse.emf.transaction;

public class TransactionalEditingDomainListenerImpl implements TransactionalEditingDomainListener {

	public void transactionStarting(TransactionalEditingDomainEvent event) {
		// nothing by default
	}

	public void transactionStarted(TransactionalEditingDomainEvent event) {
		// nothing by default
	}

	public void transactionClosing(TransactionalEditingDomainEvent event) {
		// nothing by default
	}

	public void transactionClosed(TransactionalEditingDomainEvent event) {
		// nothing by default
	}

	public void editingDomainDisposing(TransactionalEditingDomainEvent event) {
		// nothing by default
	}
}
