// Stand-in for EMF Transaction's TransactionImpl (not served on Maven Central): one transaction of
// a TransactionalEditingDomainImpl, recording the changes and notifications made while it is active.
package org.eclipse.emf.transaction.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public class TransactionImpl implements Transaction {

	private final TransactionalEditingDomainImpl domain;

	private final TransactionImpl parent;

	private final boolean readOnly;

	private final Map<?, ?> options;

	private IStatus status = Status.OK_STATUS;

	private boolean active = true;

	final List<Notification> notifications = new ArrayList<Notification>();

	final List<Command> triggers = new ArrayList<Command>();

	ChangeRecorder recorder;

	ChangeDescription change;

	TransactionImpl(TransactionalEditingDomainImpl domain, TransactionImpl parent, boolean readOnly,
			Map<?, ?> options) {
		this.domain = domain;
		this.parent = parent;
		this.readOnly = readOnly;
		this.options = options == null ? Collections.emptyMap() : options;
	}

	public TransactionalEditingDomain getEditingDomain() {
		return domain;
	}

	public TransactionImpl getParent() {
		return parent;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isActive() {
		return active;
	}

	public IStatus getStatus() {
		return status;
	}

	void setStatus(IStatus status) {
		this.status = status;
	}

	void setActive(boolean active) {
		this.active = active;
	}

	public Map<?, ?> getOptions() {
		return options;
	}

	/** The notifications recorded so far (nested write transactions add theirs on commit). */
	public List<Notification> getNotifications() {
		return Collections.unmodifiableList(notifications);
	}

	/** The trigger commands the pre-commit listeners added to this transaction, in execution order. */
	public List<Command> getTriggers() {
		return Collections.unmodifiableList(triggers);
	}

	public void commit() throws RollbackException {
		domain.commit(this);
	}

	public void rollback() {
		domain.rollback(this, new Status(IStatus.CANCEL, "org.eclipse.emf.transaction", "Transaction rolled back")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
