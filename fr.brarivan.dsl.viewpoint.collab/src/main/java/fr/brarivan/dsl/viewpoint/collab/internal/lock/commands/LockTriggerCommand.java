package fr.brarivan.dsl.viewpoint.collab.internal.lock.commands;

import fr.brarivan.dsl.viewpoint.collab.CDOViewpointActivator;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.mda.ecore.extender.business.api.permission.exception.LockedInstanceException;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.common.command.AbstractCommand;

/**
 * Added to a model change once the elements it modifies have been locked implicitly. It changes
 * nothing itself; undoing the change releases these implicit locks and redoing takes them again.
 */
public class LockTriggerCommand extends AbstractCommand {

	private final Collection<CDOObject> lockedElements;

	/**
	 * Constructor.
	 * 
	 * @param lockedElements
	 *            the elements locked for the change
	 */
	public LockTriggerCommand(final Collection<CDOObject> lockedElements) {
		super("Lock modified elements"); //$NON-NLS-1$
		this.lockedElements = new ArrayList<CDOObject>(lockedElements);
	}

	public Collection<CDOObject> getLockedElements() {
		return lockedElements;
	}

	@Override
	protected boolean prepare() {
		return true;
	}

	public void execute() {
		// The locks are already taken.
	}

	@Override
	public void undo() {
		CDOLockManager.INSTANCE.releaseImpliciLocks(lockedElements, false);
	}

	public void redo() {
		try {
			CDOLockManager.INSTANCE.acquireLock(lockedElements, false, false);
		} catch (final LockedInstanceException e) {
			CDOViewpointActivator.getDefault().log(IStatus.WARNING, e.getMessage(), e);
		}
	}
}
