// Stand-in for CDO's CDOLock (not served on Maven Central): the read or write lock of one object, owned by a view.
package org.eclipse.emf.cdo;

import org.eclipse.net4j.util.concurrent.IRWLockManager.LockType;

public interface CDOLock {
	LockType getType();

	/** True if the view of the object holds this lock. */
	boolean isLocked();

	/** True if another view (of this or another session) holds this lock. */
	boolean isLockedByOthers();

	void lock();

	/** @throws org.eclipse.net4j.util.concurrent.TimeoutRuntimeException if not granted in time */
	void lock(long millis);

	boolean tryLock();

	void unlock();
}
