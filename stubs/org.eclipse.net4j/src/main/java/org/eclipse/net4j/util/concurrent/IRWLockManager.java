// Stand-in for net4j's IRWLockManager (not served on Maven Central): read/write lock types.
package org.eclipse.net4j.util.concurrent;

public interface IRWLockManager<OBJECT, CONTEXT> {
	long WAIT = 0;

	long NO_WAIT = -1;

	enum LockType {
		READ, WRITE
	}
}
