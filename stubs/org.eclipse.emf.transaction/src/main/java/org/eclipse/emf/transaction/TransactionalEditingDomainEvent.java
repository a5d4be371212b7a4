// Stand-in for EMF Transaction's TransactionalEditingDomainEvent (not served on Maven Central): a
// life-cycle event of an editing domain or of one of its transactions.
package org.eclipse.emf.transaction;

import java.util.EventObject;

public class TransactionalEditingDomainEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public static final int TRANSACTION_STARTING = 1;

	public static final int TRANSACTION_STARTED = 2;

	public static final int TRANSACTION_CLOSING = 3;

	public static final int TRANSACTION_CLOSED = 4;

	public static final int EDITING_DOMAIN_DISPOSING = 5;

	private final int eventType;

	private final transient Transaction transaction;

	public TransactionalEditingDomainEvent(TransactionalEditingDomain source, int eventType,
			Transaction transaction) {
		super(source);
		this.eventType = eventType;
		this.transaction = transaction;
	}

	@Override
	public TransactionalEditingDomain getSource() {
		return (TransactionalEditingDomain) super.getSource();
	}

	public int getEventType() {
		return eventType;
	}

	public Transaction getTransaction() {
		return transaction;
	}
}
