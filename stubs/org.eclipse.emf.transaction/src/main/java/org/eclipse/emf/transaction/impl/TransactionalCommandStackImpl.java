// Stand-in for EMF Transaction's TransactionalCommandStackImpl (not served on Maven Central): EMF's
// basic command stack running every execute, undo and redo in a write transaction of its domain.
package org.eclipse.emf.transaction.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandWrapper;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.TransactionalCommandStack;

public class TransactionalCommandStackImpl extends BasicCommandStack implements TransactionalCommandStack {

	/**
	 * What the stack keeps of a command whose transaction ran triggers: the command and its
	 * triggers, undone in reverse order and redone in order.
	 */
	private static final class TriggeredCommand extends CommandWrapper {

		private final List<Command> triggers;

		TriggeredCommand(Command command, List<Command> triggers) {
			super(command);
			this.triggers = new ArrayList<Command>(triggers);
		}

		@Override
		public boolean canUndo() {
			for (Command trigger : triggers) {
				if (!trigger.canUndo()) {
					return false;
				}
			}
			return super.canUndo();
		}

		@Override
		public void undo() {
			for (ListIterator<Command> it = triggers.listIterator(triggers.size()); it.hasPrevious();) {
				it.previous().undo();
			}
			super.undo();
		}

		@Override
		public void redo() {
			super.redo();
			for (Command trigger : triggers) {
				trigger.redo();
			}
		}

		@Override
		public void dispose() {
			for (Command trigger : triggers) {
				trigger.dispose();
			}
			super.dispose();
		}
	}

	private TransactionalEditingDomainImpl domain;

	void setEditingDomain(TransactionalEditingDomainImpl domain) {
		this.domain = domain;
	}

	@Override
	public void execute(Command command) {
		try {
			execute(command, null);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			handleError(e);
		} catch (RollbackException e) {
			handleError(e);
		}
	}

	public void execute(Command command, Map<?, ?> options) throws InterruptedException, RollbackException {
		if (command == null) {
			return;
		}
		if (!command.canExecute()) {
			command.dispose();
			return;
		}
		Transaction transaction = domain.startTransaction(false, options);
		try {
			command.execute();
		} catch (RuntimeException e) {
			transaction.rollback();
			command.dispose();
			throw new RollbackException(new Status(IStatus.ERROR, "org.eclipse.emf.transaction", //$NON-NLS-1$
					"Command execution failed: " + e.getMessage(), e)); //$NON-NLS-1$
		}
		try {
			transaction.commit();
		} catch (RollbackException e) {
			command.dispose();
			throw e;
		}
		// The redo part of the stack is dropped, as on EMF's basic stack.
		for (Iterator<Command> it = commandList.listIterator(top + 1); it.hasNext(); it.remove()) {
			it.next().dispose();
		}
		List<Command> triggers = ((TransactionImpl) transaction).getTriggers();
		commandList.add(triggers.isEmpty() ? command : new TriggeredCommand(command, triggers));
		++top;
		mostRecentCommand = command;
		if (saveIndex >= top) {
			saveIndex = -2;
		}
		notifyListeners();
	}

	@Override
	public void undo() {
		runInTransaction(true);
	}

	@Override
	public void redo() {
		runInTransaction(false);
	}

	private void runInTransaction(boolean undo) {
		try {
			// the triggers are undone and redone with the command: they are not run again
			Transaction transaction = domain.startTransaction(false,
					Collections.singletonMap(Transaction.OPTION_IS_UNDO_REDO_TRANSACTION, Boolean.TRUE));
			try {
				if (undo) {
					super.undo();
				} else {
					super.redo();
				}
			} catch (RuntimeException e) {
				transaction.rollback();
				throw e;
			}
			transaction.commit();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			handleError(e);
		} catch (RollbackException e) {
			handleError(e);
		}
	}

	@Override
	public Command getMostRecentCommand() {
		return unwrap(super.getMostRecentCommand());
	}

	@Override
	public Command getUndoCommand() {
		return unwrap(super.getUndoCommand());
	}

	@Override
	public Command getRedoCommand() {
		return unwrap(super.getRedoCommand());
	}

	private static Command unwrap(Command command) {
		return command instanceof TriggeredCommand ? ((TriggeredCommand) command).getCommand() : command;
	}
}
