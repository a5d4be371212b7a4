// Stand-in for EMF Transaction's TransactionalEditingDomainImpl (not served on Maven Central): an
// EMF editing domain on a TransactionalCommandStackImpl whose transactions record the changes made
// to the resource set, hand them to the ResourceSetListeners (pre-commit with trigger commands and
// rollback, then post-commit), undo them on rollback, and tell the life-cycle listeners.
package org.eclipse.emf.transaction.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListener;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.TransactionalEditingDomainEvent;
import org.eclipse.emf.transaction.TransactionalEditingDomainListener;

public class TransactionalEditingDomainImpl extends AdapterFactoryEditingDomain implements
		TransactionalEditingDomain, TransactionalEditingDomain.Lifecycle {

	private static final String PLUGIN_ID = "org.eclipse.emf.transaction"; //$NON-NLS-1$

	/** Links the resource set to this domain (found by TransactionUtil.getEditingDomain). */
	private final class DomainLink extends AdapterImpl implements IEditingDomainProvider {
		public EditingDomain getEditingDomain() {
			return TransactionalEditingDomainImpl.this;
		}

		/** Found by AdapterFactoryEditingDomain.getEditingDomainFor as the resource set's domain provider. */
		@Override
		public boolean isAdapterForType(Object type) {
			return type == IEditingDomainProvider.class;
		}
	}

	/** Records the changes of one write transaction and collects its notifications. */
	private final class TransactionRecorder extends ChangeRecorder {

		private final TransactionImpl transaction;

		TransactionRecorder(TransactionImpl transaction, ResourceSet resourceSet) {
			// the transaction is set before recording starts
			super();
			this.transaction = transaction;
			beginRecording(java.util.Collections.singleton(resourceSet));
		}

		@Override
		public void notifyChanged(Notification notification) {
			super.notifyChanged(notification);
			if (isRecording() && !rollingBack && transaction == innermostWriteTransaction()) {
				transaction.notifications.add(notification);
			}
		}
	}

	private final ReentrantLock lock = new ReentrantLock();

	private final List<ResourceSetListener> listeners = new CopyOnWriteArrayList<ResourceSetListener>();

	private final List<TransactionalEditingDomainListener> lifecycleListeners = new CopyOnWriteArrayList<TransactionalEditingDomainListener>();

	private final DomainLink link = new DomainLink();

	private volatile TransactionImpl activeTransaction;

	private boolean rollingBack;

	private String id;

	public TransactionalEditingDomainImpl(ResourceSet resourceSet) {
		super(new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE),
				new TransactionalCommandStackImpl(), resourceSet);
		((TransactionalCommandStackImpl) commandStack).setEditingDomain(this);
		resourceSet.eAdapters().add(link);
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public void addResourceSetListener(ResourceSetListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeResourceSetListener(ResourceSetListener listener) {
		listeners.remove(listener);
	}

	public void addTransactionalEditingDomainListener(TransactionalEditingDomainListener listener) {
		if (!lifecycleListeners.contains(listener)) {
			lifecycleListeners.add(listener);
		}
	}

	public void removeTransactionalEditingDomainListener(TransactionalEditingDomainListener listener) {
		lifecycleListeners.remove(listener);
	}

	public Object runExclusive(Runnable read) throws InterruptedException {
		Transaction transaction = startTransaction(true, null);
		try {
			read.run();
		} finally {
			try {
				transaction.commit();
			} catch (RollbackException e) {
				// a read-only transaction has nothing to roll back
			}
		}
		// This always returns null, even when the runnable computes a result. EMF Transaction
		// returns the result of a RunnableWithResult.
		return null;
	}

	public Transaction startTransaction(boolean readOnly, Map<?, ?> options) throws InterruptedException {
		lock.lockInterruptibly();
		// A write transaction may start here inside a read-only one. EMF Transaction refuses that
		// with an IllegalArgumentException.
		TransactionImpl transaction = new TransactionImpl(this, activeTransaction, readOnly, options);
		boolean outermost = isOutermost(transaction);
		try {
			if (outermost) {
				fire(TransactionalEditingDomainEvent.TRANSACTION_STARTING, transaction);
			}
			// Only write transactions get a recorder. Nothing in this stub stops a read-only
			// transaction, or code running outside any transaction, from changing the resource
			// set. EMF Transaction throws an IllegalStateException for such a change.
			if (!readOnly) {
				transaction.recorder = new TransactionRecorder(transaction, getResourceSet());
			}
		} catch (RuntimeException e) {
			// a transaction that could not start holds no lock
			lock.unlock();
			throw e;
		}
		activeTransaction = transaction;
		if (outermost) {
			fire(TransactionalEditingDomainEvent.TRANSACTION_STARTED, transaction);
		}
		return transaction;
	}

	void commit(TransactionImpl transaction) throws RollbackException {
		checkActive(transaction);
		boolean outermost = isOutermost(transaction);
		if (outermost) {
			fire(TransactionalEditingDomainEvent.TRANSACTION_CLOSING, transaction);
		}
		if (transaction.recorder != null && outermost && !noTriggers(transaction)) {
			try {
				precommit(transaction);
			} catch (RollbackException e) {
				rollback(transaction, e.getStatus());
				throw e;
			} catch (RuntimeException e) {
				IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, "Pre-commit failed: " + e.getMessage(), e); //$NON-NLS-1$
				rollback(transaction, status);
				throw new RollbackException(status);
			}
		}
		if (transaction.recorder != null) {
			transaction.change = transaction.recorder.endRecording();
			transaction.recorder.dispose();
			transaction.recorder = null;
		}
		TransactionImpl parent = transaction.getParent();
		if (!outermost && !transaction.isReadOnly()) {
			// a nested write transaction hands its notifications to the enclosing one
			innermostWrite(parent).notifications.addAll(transaction.notifications);
		}
		try {
			if (outermost && !transaction.isReadOnly()) {
				postcommit(transaction);
			}
		} finally {
			close(transaction, outermost);
		}
	}

	void rollback(TransactionImpl transaction, IStatus status) {
		checkActive(transaction);
		if (transaction.recorder != null) {
			rollingBack = true;
			try {
				transaction.change = transaction.recorder.endRecording();
				transaction.recorder.dispose();
				transaction.recorder = null;
				transaction.change.apply();
			} finally {
				rollingBack = false;
			}
		}
		transaction.setStatus(status);
		close(transaction, isOutermost(transaction));
	}

	private void close(TransactionImpl transaction, boolean outermost) {
		transaction.setActive(false);
		activeTransaction = transaction.getParent();
		lock.unlock();
		if (outermost) {
			fire(TransactionalEditingDomainEvent.TRANSACTION_CLOSED, transaction);
		}
	}

	/**
	 * Hands the new notifications to the non-aggregate pre-commit listeners until their triggers
	 * make no more changes, then all of them to the aggregate ones, then the aggregate triggers'
	 * changes to the non-aggregate listeners again.
	 */
	private void precommit(TransactionImpl transaction) throws RollbackException {
		int from = precommitRounds(transaction, 0);
		List<Command> triggers = new ArrayList<Command>();
		List<Notification> all = new ArrayList<Notification>(transaction.notifications);
		for (ResourceSetListener listener : listeners) {
			if (!listener.isPostcommitOnly() && listener.isAggregatePrecommitListener()) {
				addTrigger(triggers, listener, transaction, all);
			}
		}
		executeTriggers(transaction, triggers);
		precommitRounds(transaction, from);
	}

	private int precommitRounds(TransactionImpl transaction, int from) throws RollbackException {
		while (from < transaction.notifications.size()) {
			List<Notification> batch = new ArrayList<Notification>(
					transaction.notifications.subList(from, transaction.notifications.size()));
			from = transaction.notifications.size();
			List<Command> triggers = new ArrayList<Command>();
			for (ResourceSetListener listener : listeners) {
				if (!listener.isPostcommitOnly() && !listener.isAggregatePrecommitListener()) {
					addTrigger(triggers, listener, transaction, batch);
				}
			}
			executeTriggers(transaction, triggers);
		}
		return from;
	}

	private void addTrigger(List<Command> triggers, ResourceSetListener listener, Transaction transaction,
			List<Notification> notifications) throws RollbackException {
		List<Notification> filtered = filter(listener, notifications);
		if (!filtered.isEmpty()) {
			Command trigger = listener.transactionAboutToCommit(new ResourceSetChangeEvent(this, transaction, filtered));
			if (trigger != null) {
				triggers.add(trigger);
			}
		}
	}

	private void executeTriggers(TransactionImpl transaction, List<Command> triggers) {
		for (Command trigger : triggers) {
			if (trigger.canExecute()) {
				trigger.execute();
				transaction.triggers.add(trigger);
			}
		}
	}

	private static boolean noTriggers(Transaction transaction) {
		return Boolean.TRUE.equals(transaction.getOptions().get(Transaction.OPTION_NO_TRIGGERS))
				|| Boolean.TRUE.equals(transaction.getOptions().get(Transaction.OPTION_IS_UNDO_REDO_TRANSACTION));
	}

	private void postcommit(TransactionImpl transaction) {
		for (ResourceSetListener listener : listeners) {
			if (!listener.isPrecommitOnly()) {
				List<Notification> filtered = filter(listener, transaction.notifications);
				if (!filtered.isEmpty()) {
					try {
						listener.resourceSetChanged(new ResourceSetChangeEvent(this, transaction, filtered));
					} catch (RuntimeException e) {
						log(new Status(IStatus.ERROR, PLUGIN_ID, "Post-commit listener failed", e)); //$NON-NLS-1$
					}
				}
			}
		}
	}

	private static List<Notification> filter(ResourceSetListener listener, List<Notification> notifications) {
		List<Notification> result = new ArrayList<Notification>(notifications.size());
		for (Notification notification : notifications) {
			if (listener.getFilter() == null || listener.getFilter().matches(notification)) {
				result.add(notification);
			}
		}
		return result;
	}

	private void fire(int type, Transaction transaction) {
		TransactionalEditingDomainEvent event = new TransactionalEditingDomainEvent(this, type, transaction);
		for (TransactionalEditingDomainListener listener : lifecycleListeners) {
			try {
				switch (type) {
				case TransactionalEditingDomainEvent.TRANSACTION_STARTING:
					listener.transactionStarting(event);
					break;
				case TransactionalEditingDomainEvent.TRANSACTION_STARTED:
					listener.transactionStarted(event);
					break;
				case TransactionalEditingDomainEvent.TRANSACTION_CLOSING:
					listener.transactionClosing(event);
					break;
				case TransactionalEditingDomainEvent.TRANSACTION_CLOSED:
					listener.transactionClosed(event);
					break;
				default:
					listener.editingDomainDisposing(event);
					break;
				}
			} catch (RuntimeException e) {
				log(new Status(IStatus.ERROR, PLUGIN_ID, "Editing domain listener failed", e)); //$NON-NLS-1$
			}
		}
	}

	private void checkActive(TransactionImpl transaction) {
		if (transaction != activeTransaction || !lock.isHeldByCurrentThread()) {
			throw new IllegalStateException("Not the active transaction of this thread"); //$NON-NLS-1$
		}
	}

	/** True when no enclosing transaction writes (the transaction commits on its own). */
	private static boolean isOutermost(TransactionImpl transaction) {
		return innermostWrite(transaction.getParent()) == null;
	}

	private TransactionImpl innermostWriteTransaction() {
		return innermostWrite(activeTransaction);
	}

	private static TransactionImpl innermostWrite(TransactionImpl transaction) {
		TransactionImpl current = transaction;
		while (current != null && current.isReadOnly()) {
			current = current.getParent();
		}
		return current;
	}

	private static void log(IStatus status) {
		ILog log = Platform.getLog(TransactionalEditingDomainImpl.class);
		if (log != null) {
			log.log(status);
		}
	}

	public void dispose() {
		fire(TransactionalEditingDomainEvent.EDITING_DOMAIN_DISPOSING, null);
		getResourceSet().eAdapters().remove(link);
		listeners.clear();
		lifecycleListeners.clear();
	}
}
