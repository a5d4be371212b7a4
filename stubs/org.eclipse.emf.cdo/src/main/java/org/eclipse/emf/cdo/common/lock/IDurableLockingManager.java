// Stand-in for CDO's IDurableLockingManager (not served on Maven Central): lock areas that outlive their view.
package org.eclipse.emf.cdo.common.lock;

public interface IDurableLockingManager {
	/** Thrown when a transaction is opened on a durable locking id the repository does not know. */
	class LockAreaNotFoundException extends IllegalStateException {
		private static final long serialVersionUID = 1L;

		private final String durableLockingID;

		public LockAreaNotFoundException(String durableLockingID) {
			super("No lock area for the ID=" + durableLockingID); //$NON-NLS-1$
			this.durableLockingID = durableLockingID;
		}

		public String getDurableLockingID() {
			return durableLockingID;
		}
	}
}
