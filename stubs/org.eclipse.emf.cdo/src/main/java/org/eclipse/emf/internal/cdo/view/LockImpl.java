// Stand-in for CDO's CDOLock (not served on Maven Central): one lock of one object, asked of the repository for the object's view.
package org.eclipse.emf.internal.cdo.view;

import java.util.Collections;

import org.eclipse.emf.cdo.CDOLock;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.net4j.util.concurrent.IRWLockManager;
import org.eclipse.net4j.util.concurrent.IRWLockManager.LockType;
import org.eclipse.net4j.util.concurrent.TimeoutRuntimeException;

public final class LockImpl implements CDOLock {
	private final CDOObject object;

	private final LockType type;

	public LockImpl(CDOObject object, LockType type) {
		this.object = object;
		this.type = type;
	}

	public LockType getType() {
		return type;
	}

	private CDOViewImpl view() {
		Object view = object.cdoView();
		if (!(view instanceof CDOViewImpl)) {
			return null;
		}
		return (CDOViewImpl) view;
	}

	/** @throws IllegalStateException if the object's view is closed */
	public boolean isLocked() {
		CDOViewImpl view = view();
		return view != null && view.isLocked(object, type, false);
	}

	/** @throws IllegalStateException if the object's view is closed */
	public boolean isLockedByOthers() {
		CDOViewImpl view = view();
		return view != null && view.isLocked(object, type, true);
	}

	public void lock() {
		lock(IRWLockManager.WAIT);
	}

	public void lock(long millis) {
		CDOViewImpl view = view();
		if (view == null) {
			throw new IllegalStateException("Object is not in a view: " + object); //$NON-NLS-1$
		}
		try {
			view.lockObjects(Collections.singleton(object), type, millis);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new TimeoutRuntimeException("Interrupted", ex); //$NON-NLS-1$
		}
	}

	public boolean tryLock() {
		try {
			lock(IRWLockManager.NO_WAIT);
			return true;
		} catch (TimeoutRuntimeException ex) {
			return false;
		}
	}

	public void unlock() {
		CDOViewImpl view = view();
		if (view != null) {
			view.unlockObjects(Collections.singleton(object), type);
		}
	}
}
