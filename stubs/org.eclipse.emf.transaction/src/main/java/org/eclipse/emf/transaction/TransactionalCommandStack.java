// Stand-in for EMF Transaction's TransactionalCommandStack (not served on Maven Central): a command
// stack that runs each command in a write transaction of its editing domain.
package org.eclipse.emf.transaction;

import java.util.Map;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandStack;

public interface TransactionalCommandStack extends CommandStack {

	/**
	 * Executes the command in a write transaction; a RollbackException means its changes were undone
	 * and it was not put on the stack.
	 */
	void execute(Command command, Map<?, ?> options) throws InterruptedException, RollbackException;
}
