// Stand-in for CDO's CDOResourceFolderImpl (not served on Maven Central): a folder of the repository seen in a view.
package org.eclipse.emf.cdo.eresource.impl;

import org.eclipse.emf.cdo.CDOState;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.internal.cdo.view.CDOViewImpl;

public class CDOResourceFolderImpl extends EObjectImpl implements CDOResourceFolder, InternalCDOResourceNode {
	private final NodeData data;

	public CDOResourceFolderImpl(CDOViewImpl view, CDOID id, String name, CDOID parentID, CDOState state) {
		data = new NodeData(view, id, name, parentID, state);
	}

	public NodeData getNodeData() {
		return data;
	}

	public String getPath() {
		CDOResourceFolder folder = getFolder();
		return (folder == null ? "" : folder.getPath()) + "/" + data.name; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public CDOResourceFolder getFolder() {
		return data.view.getFolder(data.parentID);
	}

	public boolean isRoot() {
		return false;
	}

	/**
	 * Returns a read-only list built from the view's nodes, while CDO's folder gives its live
	 * containment list, to which nodes can be added.
	 */
	public EList<CDOResourceNode> getNodes() {
		return ECollections.unmodifiableEList(data.view.getChildNodes(data.id));
	}

	public CDOResource cdoResource() {
		return null;
	}

	public CDOResource cdoDirectResource() {
		return null;
	}

	@Override
	public String toString() {
		return "CDOResourceFolder[" + getPath() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
