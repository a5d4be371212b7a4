// Stand-in for EMF Transaction's ResourceSetChangeEvent (not served on Maven Central): the
// notifications of one transaction, handed to ResourceSetListeners before and after its commit.
package org.eclipse.emf.transaction;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;

public class ResourceSetChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient Transaction transaction;

	private final transient List<Notification> notifications;

	public ResourceSetChangeEvent(TransactionalEditingDomain source, Transaction transaction,
			List<Notification> notifications) {
		super(source);
		this.transaction = transaction;
		this.notifications = Collections.unmodifiableList(notifications);
	}

	public TransactionalEditingDomain getEditingDomain() {
		return (TransactionalEditingDomain) getSource();
	}

	public Transaction getTransaction() {
		return transaction;
	}

	public List<Notification> getNotifications() {
		return notifications;
	}
}
