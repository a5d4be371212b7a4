// Stand-in for CDO's CDOResourceImpl (not served on Maven Central): a repository resource seen in a view; its contents
// are loaded from the repository, changes to them are tracked by the view, and saving commits the transaction.
package org.eclipse.emf.cdo.eresource.impl;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Map;

import org.eclipse.emf.cdo.CDOState;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.id.CDOIDUtil;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.util.CDOURIUtil;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.cdo.util.ObjectNotFoundException;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.internal.cdo.object.CDOLegacyWrapper;
import org.eclipse.emf.internal.cdo.transaction.CDOTransactionImpl;
import org.eclipse.emf.internal.cdo.view.CDOViewImpl;

public class CDOResourceImpl extends ResourceImpl implements CDOResource, InternalCDOResourceNode {
	private final NodeData data;

	private final CDOViewImpl view;

	private final boolean root;

	private boolean unloading;

	public CDOResourceImpl(CDOViewImpl view, CDOID id, String name, CDOID parentID, CDOState state, boolean root,
			URI uri) {
		super(uri);
		data = new NodeData(view, id, name, parentID, state);
		this.view = view;
		this.root = root;
	}

	public NodeData getNodeData() {
		return data;
	}

	/* Nodes */

	public String getPath() {
		if (root) {
			return CDOURIUtil.SEGMENT_SEPARATOR;
		}
		CDOResourceFolder folder = getFolder();
		return (folder == null ? "" : folder.getPath()) + "/" + data.name; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public CDOResourceFolder getFolder() {
		return root ? null : view.getFolder(data.parentID);
	}

	public boolean isRoot() {
		return root;
	}

	/** The root resource lists the top-level folders and resources (a snapshot). */
	@Override
	public EList<EObject> getContents() {
		if (root) {
			return ECollections.unmodifiableEList(view.getRootContents());
		}
		if (!isLoaded() && !unloading && data.state == CDOState.CLEAN && !view.isClosed()) {
			view.loadResource(this);
		}
		return super.getContents();
	}

	/** The contents list itself, for the view. */
	public EList<EObject> basicGetContents() {
		return super.getContents();
	}

	@Override
	public void load(Map<?, ?> options) throws IOException {
		if (!isLoaded()) {
			view.loadResource(this);
		}
	}

	/** Unloading forgets the objects (and their pending changes); they are read again on next use. */
	@Override
	protected void doUnload() {
		unloading = true;
		try {
			view.unloadResource(this, new Runnable() {
				public void run() {
					CDOResourceImpl.super.doUnload();
				}
			});
		} finally {
			unloading = false;
		}
	}

	/** Marks the resource as loaded, for the view. */
	public void setLoadedFlag(boolean loaded) {
		setLoaded(loaded);
	}

	/** Saving a resource of a transaction commits the transaction. */
	@Override
	public void save(Map<?, ?> options) throws IOException {
		if (view instanceof CDOTransactionImpl) {
			try {
				((CDOTransactionImpl) view).commit();
			} catch (CommitException ex) {
				throw new IOException(ex.getMessage(), ex);
			}
		}
	}

	@Override
	protected boolean isAttachedDetachedHelperRequired() {
		return !root;
	}

	@Override
	protected void attachedHelper(EObject eObject) {
		view.attached(this, eObject);
	}

	@Override
	protected void detachedHelper(EObject eObject) {
		view.detached(this, eObject);
	}

	/** Objects of the view are named by their id ("L12", or "t3" while NEW). */
	@Override
	public String getURIFragment(EObject eObject) {
		CDOLegacyWrapper wrapper = CDOLegacyWrapper.get(eObject);
		if (wrapper != null && wrapper.getViewImpl() == view && wrapper.getInternalID() != null) {
			return wrapper.getInternalID().toURIFragment();
		}
		return super.getURIFragment(wrapper != null ? wrapper.cdoInternalInstance() : eObject);
	}

	@Override
	public EObject getEObject(String uriFragment) {
		CDOID objectID = CDOIDUtil.readOrNull(uriFragment);
		if (objectID != null) {
			try {
				EObject object = view.getObject(objectID, true);
				return object instanceof CDOLegacyWrapper ? ((CDOLegacyWrapper) object).cdoInternalInstance() : object;
			} catch (ObjectNotFoundException ex) {
				return null;
			} catch (IllegalStateException ex) {
				return null;
			}
		}
		return super.getEObject(uriFragment);
	}

	/* CDOObject */

	public CDOResource cdoResource() {
		return this;
	}

	public CDOResource cdoDirectResource() {
		return this;
	}

	/* EObject: a resource node has no features of its own here */

	public EClass eClass() {
		return EcorePackage.Literals.EOBJECT;
	}

	public Resource eResource() {
		return this;
	}

	public EObject eContainer() {
		return getFolder();
	}

	public EStructuralFeature eContainingFeature() {
		return null;
	}

	public EReference eContainmentFeature() {
		return null;
	}

	public EList<EObject> eContents() {
		return ECollections.emptyEList();
	}

	public TreeIterator<EObject> eAllContents() {
		return EcoreUtil.getAllContents(Collections.<EObject> emptyList());
	}

	public boolean eIsProxy() {
		return false;
	}

	public EList<EObject> eCrossReferences() {
		return ECollections.emptyEList();
	}

	public Object eGet(EStructuralFeature feature) {
		throw new IllegalArgumentException("No feature " + feature); //$NON-NLS-1$
	}

	public Object eGet(EStructuralFeature feature, boolean resolve) {
		return eGet(feature);
	}

	public void eSet(EStructuralFeature feature, Object newValue) {
		throw new IllegalArgumentException("No feature " + feature); //$NON-NLS-1$
	}

	public boolean eIsSet(EStructuralFeature feature) {
		return false;
	}

	public void eUnset(EStructuralFeature feature) {
		throw new IllegalArgumentException("No feature " + feature); //$NON-NLS-1$
	}

	public Object eInvoke(EOperation operation, EList<?> arguments) throws InvocationTargetException {
		throw new InvocationTargetException(new UnsupportedOperationException());
	}

	@Override
	public String toString() {
		return "CDOResource[" + getPath() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
