// Stand-in for CDO's resource node internals (not served on Maven Central): what a view keeps of a resource or folder.
package org.eclipse.emf.cdo.eresource.impl;

import org.eclipse.emf.cdo.CDOLock;
import org.eclipse.emf.cdo.CDOState;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.revision.CDORevision;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.internal.server.Rev;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.internal.cdo.view.CDOViewImpl;
import org.eclipse.emf.internal.cdo.view.LockImpl;
import org.eclipse.net4j.util.concurrent.IRWLockManager.LockType;

public interface InternalCDOResourceNode extends CDOResourceNode {
	/** The view's books on a node. */
	final class NodeData {
		final CDOViewImpl view;

		final String name;

		volatile CDOID id;

		volatile CDOID parentID;

		volatile CDOState state;

		volatile Rev rev;

		NodeData(CDOViewImpl view, CDOID id, String name, CDOID parentID, CDOState state) {
			this.view = view;
			this.id = id;
			this.name = name;
			this.parentID = parentID;
			this.state = state;
		}
	}

	NodeData getNodeData();

	default CDOViewImpl getViewImpl() {
		return getNodeData().view;
	}

	default String getName() {
		return getNodeData().name;
	}

	default void setNodeID(CDOID id) {
		getNodeData().id = id;
	}

	default void setNodeState(CDOState state) {
		getNodeData().state = state;
	}

	/** The folder node's id (the repository root's id at top level). */
	default CDOID getParentID() {
		return getNodeData().parentID;
	}

	default void setParentID(CDOID parentID) {
		getNodeData().parentID = parentID;
	}

	default Rev getRev() {
		return getNodeData().rev;
	}

	default void setRev(Rev rev) {
		getNodeData().rev = rev;
	}

	default CDOID cdoID() {
		return getNodeData().id;
	}

	default CDOState cdoState() {
		return getNodeData().state;
	}

	default CDOView cdoView() {
		return getNodeData().view;
	}

	default CDORevision cdoRevision() {
		return getNodeData().rev;
	}

	/**
	 * This always answers false, whatever the node's state; in CDO, an object in the CONFLICT
	 * state reports a conflict here.
	 */
	default boolean cdoConflict() {
		return false;
	}

	default boolean cdoInvalid() {
		return getNodeData().state == CDOState.INVALID;
	}

	default CDOLock cdoReadLock() {
		return new LockImpl(this, LockType.READ);
	}

	default CDOLock cdoWriteLock() {
		return new LockImpl(this, LockType.WRITE);
	}
}
