// Stand-in for CDO's CDOResourceFolderImpl (not served on Maven Central): a folder of the repository seen in a view.
package org.eclipse.emf.cdo.eresource.impl;

import org.eclipse.emf.cdo.CDOLock;
import org.eclipse.emf.cdo.CDOState;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.revision.CDORevision;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.internal.server.Rev;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.internal.cdo.view.CDOViewImpl;
import org.eclipse.emf.internal.cdo.view.LockImpl;
import org.eclipse.net4j.util.concurrent.IRWLockManager.LockType;

public class CDOResourceFolderImpl extends EObjectImpl implements CDOResourceFolder, InternalCDOResourceNode {
	private final CDOViewImpl view;

	private final String name;

	private volatile CDOID id;

	private volatile CDOID parentID;

	private volatile CDOState state;

	private volatile Rev rev;

	public CDOResourceFolderImpl(CDOViewImpl view, CDOID id, String name, CDOID parentID, CDOState state) {
		this.view = view;
		this.id = id;
		this.name = name;
		this.parentID = parentID;
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		CDOResourceFolder folder = getFolder();
		return (folder == null ? "" : folder.getPath()) + "/" + name; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public CDOResourceFolder getFolder() {
		return view.getFolder(parentID);
	}

	public boolean isRoot() {
		return false;
	}

	public EList<CDOResourceNode> getNodes() {
		return ECollections.unmodifiableEList(view.getChildNodes(id));
	}

	public CDOID getParentID() {
		return parentID;
	}

	public void setParentID(CDOID parentID) {
		this.parentID = parentID;
	}

	public void setNodeID(CDOID id) {
		this.id = id;
	}

	public void setNodeState(CDOState state) {
		this.state = state;
	}

	public Rev getRev() {
		return rev;
	}

	public void setRev(Rev rev) {
		this.rev = rev;
	}

	public CDOID cdoID() {
		return id;
	}

	public CDOState cdoState() {
		return state;
	}

	public CDOView cdoView() {
		return view;
	}

	public CDORevision cdoRevision() {
		return rev;
	}

	public CDOResource cdoResource() {
		return null;
	}

	public CDOResource cdoDirectResource() {
		return null;
	}

	public boolean cdoConflict() {
		return false;
	}

	public boolean cdoInvalid() {
		return state == CDOState.INVALID;
	}

	public CDOLock cdoReadLock() {
		return new LockImpl(this, LockType.READ);
	}

	public CDOLock cdoWriteLock() {
		return new LockImpl(this, LockType.WRITE);
	}

	@Override
	public String toString() {
		return "CDOResourceFolder[" + getPath() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
