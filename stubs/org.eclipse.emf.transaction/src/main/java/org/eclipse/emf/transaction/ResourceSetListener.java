// Stand-in for EMF Transaction's ResourceSetListener (not served on Maven Central): told of the
// changes of each transaction, before its commit (may add a trigger command or roll it back) and
// after it.
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.command.Command;

public interface ResourceSetListener {

	NotificationFilter getFilter();

	/**
	 * Called before a write transaction commits. The returned command (or null) is executed inside
	 * that transaction; throwing rolls the transaction back.
	 */
	Command transactionAboutToCommit(ResourceSetChangeEvent event) throws RollbackException;

	/** Called after a transaction committed changes. */
	void resourceSetChanged(ResourceSetChangeEvent event);

	/** Aggregate listeners are called once per outermost transaction, after all triggers. */
	boolean isAggregatePrecommitListener();

	boolean isPrecommitOnly();

	boolean isPostcommitOnly();
}
