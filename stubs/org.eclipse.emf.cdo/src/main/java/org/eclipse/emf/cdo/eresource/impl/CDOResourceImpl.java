// Stand-in for CDO's CDOResourceImpl (not served on Maven Central): a repository resource seen in a view; its contents
// are loaded from the repository, changes to them are tracked by the view, and saving commits the transaction.
package org.eclipse.emf.cdo.eresource.impl;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.cdo.CDOState;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.id.CDOIDUtil;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.util.CDOURIUtil;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.cdo.util.ObjectNotFoundException;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.ETypedElement;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.util.ECrossReferenceEList;
import org.eclipse.emf.ecore.util.EcoreEList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.internal.cdo.object.CDOLegacyWrapper;
import org.eclipse.emf.internal.cdo.transaction.CDOTransactionImpl;
import org.eclipse.emf.internal.cdo.view.CDOViewImpl;

public class CDOResourceImpl extends ResourceImpl implements CDOResource, InternalCDOResourceNode, InternalEObject {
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
		initContents();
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

	/* EObject: a resource node is an object whose one feature is "contents" */

	/** The class of resources as objects, with its "contents" feature (the roots). */
	public static final EClass RESOURCE_CLASS;

	public static final EReference CONTENTS;

	static {
		EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
		ePackage.setName("eresource"); //$NON-NLS-1$
		ePackage.setNsPrefix("eresource"); //$NON-NLS-1$
		ePackage.setNsURI("http://www.eclipse.org/emf/CDO/Eresource/4.0.0"); //$NON-NLS-1$
		RESOURCE_CLASS = EcoreFactory.eINSTANCE.createEClass();
		RESOURCE_CLASS.setName("CDOResource"); //$NON-NLS-1$
		CONTENTS = EcoreFactory.eINSTANCE.createEReference();
		CONTENTS.setName("contents"); //$NON-NLS-1$
		CONTENTS.setEType(EcorePackage.Literals.EOBJECT);
		CONTENTS.setContainment(true);
		CONTENTS.setUpperBound(ETypedElement.UNBOUNDED_MULTIPLICITY);
		RESOURCE_CLASS.getEStructuralFeatures().add(CONTENTS);
		ePackage.getEClassifiers().add(RESOURCE_CLASS);
	}

	/** Changes to the roots are told as changes of the "contents" feature, as for any object. */
	private void initContents() {
		contents = new ContentsEList<EObject>() {
			private static final long serialVersionUID = 1L;

			@Override
			public Object getFeature() {
				return CONTENTS;
			}
		};
	}

	public EClass eClass() {
		return RESOURCE_CLASS;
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
		List<EObject> list = getContents();
		return new EcoreEList.UnmodifiableEList<EObject>(this, CONTENTS, list.size(), list.toArray());
	}

	public TreeIterator<EObject> eAllContents() {
		return getAllContents();
	}

	public boolean eIsProxy() {
		return false;
	}

	public EList<EObject> eCrossReferences() {
		return ECrossReferenceEList.emptyCrossReferenceEList();
	}

	/**
	 * Only CONTENTS passes this check; the reflective methods throw IllegalArgumentException for
	 * any other feature, whereas CDO's own resource class also has features such as name and
	 * folder.
	 */
	private static void checkFeature(EStructuralFeature feature) {
		if (feature != CONTENTS) {
			throw new IllegalArgumentException("No feature " + feature); //$NON-NLS-1$
		}
	}

	public Object eGet(EStructuralFeature feature) {
		checkFeature(feature);
		return getContents();
	}

	public Object eGet(EStructuralFeature feature, boolean resolve) {
		return eGet(feature);
	}

	public Object eGet(EStructuralFeature feature, boolean resolve, boolean coreType) {
		return eGet(feature);
	}

	@SuppressWarnings("unchecked")
	public void eSet(EStructuralFeature feature, Object newValue) {
		checkFeature(feature);
		ECollections.setEList(getContents(), (List<? extends EObject>) newValue);
	}

	public boolean eIsSet(EStructuralFeature feature) {
		checkFeature(feature);
		return !getContents().isEmpty();
	}

	public void eUnset(EStructuralFeature feature) {
		checkFeature(feature);
		getContents().clear();
	}

	public Object eInvoke(EOperation operation, EList<?> arguments) throws InvocationTargetException {
		throw new InvocationTargetException(new UnsupportedOperationException());
	}

	/* InternalEObject */

	public String eURIFragmentSegment(EStructuralFeature eFeature, EObject eObject) {
		return getURIFragment(eObject);
	}

	public EObject eObjectForURIFragmentSegment(String uriFragmentSegment) {
		return getEObject(uriFragmentSegment);
	}

	public void eSetClass(EClass eClass) {
		throw new UnsupportedOperationException();
	}

	public EStructuralFeature.Setting eSetting(final EStructuralFeature feature) {
		checkFeature(feature);
		return new EStructuralFeature.Setting() {
			public EObject getEObject() {
				return CDOResourceImpl.this;
			}

			public EStructuralFeature getEStructuralFeature() {
				return feature;
			}

			public Object get(boolean resolve) {
				return eGet(feature);
			}

			public void set(Object newValue) {
				eSet(feature, newValue);
			}

			public boolean isSet() {
				return eIsSet(feature);
			}

			public void unset() {
				eUnset(feature);
			}
		};
	}

	public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass) {
		return derivedFeatureID;
	}

	public int eContainerFeatureID() {
		return 0;
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
		return baseFeatureID;
	}

	public int eDerivedOperationID(int baseOperationID, Class<?> baseClass) {
		return baseOperationID;
	}

	public NotificationChain eSetResource(Resource.Internal resource, NotificationChain notifications) {
		return notifications;
	}

	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, Class<?> baseClass,
			NotificationChain notifications) {
		return notifications;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class<?> baseClass,
			NotificationChain notifications) {
		return notifications;
	}

	public NotificationChain eBasicSetContainer(InternalEObject newContainer, int newContainerFeatureID,
			NotificationChain notifications) {
		return notifications;
	}

	public NotificationChain eBasicRemoveFromContainer(NotificationChain notifications) {
		return notifications;
	}

	public URI eProxyURI() {
		return null;
	}

	public void eSetProxyURI(URI uri) {
		throw new UnsupportedOperationException();
	}

	public EObject eResolveProxy(InternalEObject proxy) {
		return EcoreUtil.resolve(proxy, getResourceSet());
	}

	public InternalEObject eInternalContainer() {
		return (InternalEObject) getFolder();
	}

	public Resource.Internal eInternalResource() {
		return this;
	}

	public Resource.Internal eDirectResource() {
		return this;
	}

	public EStore eStore() {
		return null;
	}

	public void eSetStore(EStore store) {
		throw new UnsupportedOperationException();
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		return eGet(RESOURCE_CLASS.getEStructuralFeature(featureID));
	}

	public void eSet(int featureID, Object newValue) {
		eSet(RESOURCE_CLASS.getEStructuralFeature(featureID), newValue);
	}

	public void eUnset(int featureID) {
		eUnset(RESOURCE_CLASS.getEStructuralFeature(featureID));
	}

	public boolean eIsSet(int featureID) {
		return eIsSet(RESOURCE_CLASS.getEStructuralFeature(featureID));
	}

	public Object eInvoke(int operationID, EList<?> arguments) throws InvocationTargetException {
		throw new InvocationTargetException(new UnsupportedOperationException());
	}

	@Override
	public String toString() {
		return "CDOResource[" + getPath() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
