// Stand-in for EMF Transaction's Transaction (not served on Maven Central): a read or write
// transaction on a TransactionalEditingDomain.
package org.eclipse.emf.transaction;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public interface Transaction {

	/** Option (Boolean): no pre-commit listener is called, so no trigger runs. */
	String OPTION_NO_TRIGGERS = "no_triggers"; //$NON-NLS-1$

	/** Option (Boolean): the transaction undoes or redoes a command (implies no triggers). */
	String OPTION_IS_UNDO_REDO_TRANSACTION = "is_undo_redo_transaction"; //$NON-NLS-1$

	TransactionalEditingDomain getEditingDomain();

	Transaction getParent();

	boolean isReadOnly();

	boolean isActive();

	/** OK while the transaction runs and after a commit; the rollback cause after a rollback. */
	IStatus getStatus();

	Map<?, ?> getOptions();

	void commit() throws RollbackException;

	void rollback();
}
