// Stand-in for CDO's lock contexts (not served on Maven Central): who holds locks — a view, or the durable lock area it saved them in.
package org.eclipse.emf.cdo.internal.server;

public final class LockOwner {
	private final String userID;

	private volatile String durableLockingID;

	private volatile Object view;

	public LockOwner(String userID, Object view) {
		this.userID = userID;
		this.view = view;
	}

	public String getUserID() {
		return userID;
	}

	public String getDurableLockingID() {
		return durableLockingID;
	}

	void setDurableLockingID(String durableLockingID) {
		this.durableLockingID = durableLockingID;
	}

	/** The view currently owning this lock context, null for a lock area whose view was closed. */
	public Object getView() {
		return view;
	}

	public void setView(Object view) {
		this.view = view;
	}
}
