// Stand-in for EMF Transaction's RecordingCommand (not served on Maven Central): a command whose
// doExecute() changes are recorded, so that it can be undone and redone.
package org.eclipse.emf.transaction;

import org.eclipse.emf.common.command.AbstractCommand;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;

public abstract class RecordingCommand extends AbstractCommand {

	private final TransactionalEditingDomain domain;

	private ChangeDescription change;

	public RecordingCommand(TransactionalEditingDomain domain) {
		this.domain = domain;
	}

	public RecordingCommand(TransactionalEditingDomain domain, String label) {
		super(label);
		this.domain = domain;
	}

	public RecordingCommand(TransactionalEditingDomain domain, String label, String description) {
		super(label, description);
		this.domain = domain;
	}

	/** Does the work; its changes to the domain's resource set are recorded. */
	protected abstract void doExecute();

	@Override
	protected boolean prepare() {
		return true;
	}

	public final void execute() {
		ChangeRecorder recorder = new ChangeRecorder(domain.getResourceSet());
		try {
			doExecute();
		} finally {
			change = recorder.endRecording();
			recorder.dispose();
		}
	}

	@Override
	public boolean canUndo() {
		return change != null;
	}

	@Override
	public void undo() {
		change.applyAndReverse();
	}

	public void redo() {
		change.applyAndReverse();
	}
}
