// Stand-in for CDO's legacy wrapper (not served on Maven Central): the CDO object of a plain EMF object, kept as an
// adapter on it; it answers the EObject calls through the object and hears its changes.
package org.eclipse.emf.internal.cdo.object;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.emf.cdo.CDOLock;
import org.eclipse.emf.cdo.CDOState;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.revision.CDORevision;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.internal.server.Rev;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.internal.cdo.view.CDOViewImpl;
import org.eclipse.emf.internal.cdo.view.LockImpl;
import org.eclipse.emf.spi.cdo.InternalCDOObject;
import org.eclipse.net4j.util.concurrent.IRWLockManager.LockType;

/**
 * Gives a plain EMF object a CDO identity by sitting in the object's adapter list, and adapt adds
 * a new wrapper only when the object has none yet. setViewState, setID, setState and the revision
 * setters are how a view records the wrapper's id, state and revisions. The EObject and
 * InternalEObject calls are passed straight to the wrapped instance. While the wrapper has a view,
 * each change notification other than a touch or an adapter removal goes to that view's
 * objectModified.
 */
public final class CDOLegacyWrapper implements InternalCDOObject, Adapter {
	private final InternalEObject instance;

	private volatile CDOViewImpl view;

	private volatile CDOID id;

	private volatile CDOState state = CDOState.TRANSIENT;

	/** The revision the object's values are based on (stored objects only). */
	private volatile Rev revision;

	/** A newer revision committed elsewhere while the object had local changes. */
	private volatile Rev remoteRevision;

	private CDOLegacyWrapper(InternalEObject instance) {
		this.instance = instance;
	}

	/** The wrapper of the object, or null if it has none yet. */
	public static CDOLegacyWrapper get(Object object) {
		if (object instanceof CDOLegacyWrapper) {
			return (CDOLegacyWrapper) object;
		}
		if (object instanceof EObject) {
			for (Adapter adapter : ((EObject) object).eAdapters()) {
				if (adapter instanceof CDOLegacyWrapper) {
					return (CDOLegacyWrapper) adapter;
				}
			}
		}
		return null;
	}

	/** The wrapper of the object, made (TRANSIENT) on first request. */
	public static CDOLegacyWrapper adapt(EObject object) {
		CDOLegacyWrapper wrapper = get(object);
		if (wrapper == null) {
			synchronized (object) {
				wrapper = get(object);
				if (wrapper == null) {
					wrapper = new CDOLegacyWrapper((InternalEObject) object);
					object.eAdapters().add(wrapper);
				}
			}
		}
		return wrapper;
	}

	/** Puts the wrapper in a view (or out of it with view null). */
	public void setViewState(CDOViewImpl view, CDOID id, CDOState state) {
		this.view = view;
		this.id = id;
		this.state = state;
	}

	public void setState(CDOState state) {
		this.state = state;
	}

	public void setID(CDOID id) {
		this.id = id;
	}

	public CDOViewImpl getViewImpl() {
		return view;
	}

	/** The id the wrapper has in its view, even while detached. */
	public CDOID getInternalID() {
		return id;
	}

	public Rev getRev() {
		return revision;
	}

	public void setRev(Rev revision) {
		this.revision = revision;
	}

	public Rev getRemoteRev() {
		return remoteRevision;
	}

	public void setRemoteRev(Rev remoteRevision) {
		this.remoteRevision = remoteRevision;
	}

	/* CDOObject */

	public CDOID cdoID() {
		if (view == null) {
			return null;
		}
		return id;
	}

	public CDOState cdoState() {
		return state;
	}

	public CDOView cdoView() {
		return view;
	}

	public CDORevision cdoRevision() {
		return revision;
	}

	public CDOResource cdoResource() {
		Resource resource = instance.eResource();
		return resource instanceof CDOResource ? (CDOResource) resource : null;
	}

	public CDOResource cdoDirectResource() {
		Resource resource = instance.eDirectResource();
		return resource instanceof CDOResource ? (CDOResource) resource : null;
	}

	public boolean cdoConflict() {
		return state == CDOState.CONFLICT || state == CDOState.INVALID_CONFLICT;
	}

	public boolean cdoInvalid() {
		return state == CDOState.INVALID || state == CDOState.INVALID_CONFLICT;
	}

	public CDOLock cdoReadLock() {
		return new LockImpl(this, LockType.READ);
	}

	public CDOLock cdoWriteLock() {
		return new LockImpl(this, LockType.WRITE);
	}

	public InternalEObject cdoInternalInstance() {
		return instance;
	}

	public void cdoInternalSetRevision(CDORevision revision) {
		this.revision = (Rev) revision;
	}

	/* Adapter */

	public void notifyChanged(Notification notification) {
		CDOViewImpl v = view;
		if (v != null && !notification.isTouch() && notification.getEventType() != Notification.REMOVING_ADAPTER) {
			v.objectModified(this, notification);
		}
	}

	public Notifier getTarget() {
		return instance;
	}

	public void setTarget(Notifier newTarget) {
	}

	public boolean isAdapterForType(Object type) {
		return type == CDOLegacyWrapper.class;
	}

	/* EObject, through the instance */

	public EList<Adapter> eAdapters() {
		return instance.eAdapters();
	}

	public boolean eDeliver() {
		return instance.eDeliver();
	}

	public void eSetDeliver(boolean deliver) {
		instance.eSetDeliver(deliver);
	}

	public void eNotify(Notification notification) {
		instance.eNotify(notification);
	}

	public EClass eClass() {
		return instance.eClass();
	}

	public Resource eResource() {
		return instance.eResource();
	}

	public EObject eContainer() {
		return instance.eContainer();
	}

	public EStructuralFeature eContainingFeature() {
		return instance.eContainingFeature();
	}

	public EReference eContainmentFeature() {
		return instance.eContainmentFeature();
	}

	public EList<EObject> eContents() {
		return instance.eContents();
	}

	public TreeIterator<EObject> eAllContents() {
		return instance.eAllContents();
	}

	public boolean eIsProxy() {
		return instance.eIsProxy();
	}

	public EList<EObject> eCrossReferences() {
		return instance.eCrossReferences();
	}

	public Object eGet(EStructuralFeature feature) {
		return instance.eGet(feature);
	}

	public Object eGet(EStructuralFeature feature, boolean resolve) {
		return instance.eGet(feature, resolve);
	}

	public void eSet(EStructuralFeature feature, Object newValue) {
		instance.eSet(feature, newValue);
	}

	public boolean eIsSet(EStructuralFeature feature) {
		return instance.eIsSet(feature);
	}

	public void eUnset(EStructuralFeature feature) {
		instance.eUnset(feature);
	}

	public Object eInvoke(EOperation operation, EList<?> arguments) throws InvocationTargetException {
		return instance.eInvoke(operation, arguments);
	}

	/* InternalEObject, through the instance */

	public boolean eNotificationRequired() {
		return instance.eNotificationRequired();
	}

	public String eURIFragmentSegment(EStructuralFeature eFeature, EObject eObject) {
		return instance.eURIFragmentSegment(eFeature, eObject);
	}

	public EObject eObjectForURIFragmentSegment(String uriFragmentSegment) {
		return instance.eObjectForURIFragmentSegment(uriFragmentSegment);
	}

	public void eSetClass(EClass eClass) {
		instance.eSetClass(eClass);
	}

	public EStructuralFeature.Setting eSetting(EStructuralFeature feature) {
		return instance.eSetting(feature);
	}

	public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass) {
		return instance.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
	}

	public int eContainerFeatureID() {
		return instance.eContainerFeatureID();
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
		return instance.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public int eDerivedOperationID(int baseOperationID, Class<?> baseClass) {
		return instance.eDerivedOperationID(baseOperationID, baseClass);
	}

	public NotificationChain eSetResource(Resource.Internal resource, NotificationChain notifications) {
		return instance.eSetResource(resource, notifications);
	}

	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, Class<?> baseClass,
			NotificationChain notifications) {
		return instance.eInverseAdd(otherEnd, featureID, baseClass, notifications);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class<?> baseClass,
			NotificationChain notifications) {
		return instance.eInverseRemove(otherEnd, featureID, baseClass, notifications);
	}

	public NotificationChain eBasicSetContainer(InternalEObject newContainer, int newContainerFeatureID,
			NotificationChain notifications) {
		return instance.eBasicSetContainer(newContainer, newContainerFeatureID, notifications);
	}

	public NotificationChain eBasicRemoveFromContainer(NotificationChain notifications) {
		return instance.eBasicRemoveFromContainer(notifications);
	}

	public URI eProxyURI() {
		return instance.eProxyURI();
	}

	public void eSetProxyURI(URI uri) {
		instance.eSetProxyURI(uri);
	}

	public EObject eResolveProxy(InternalEObject proxy) {
		return instance.eResolveProxy(proxy);
	}

	public InternalEObject eInternalContainer() {
		return instance.eInternalContainer();
	}

	public Resource.Internal eInternalResource() {
		return instance.eInternalResource();
	}

	public Resource.Internal eDirectResource() {
		return instance.eDirectResource();
	}

	public EStore eStore() {
		return instance.eStore();
	}

	public void eSetStore(EStore store) {
		instance.eSetStore(store);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve, boolean coreType) {
		return instance.eGet(eFeature, resolve, coreType);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		return instance.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		instance.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		instance.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		return instance.eIsSet(featureID);
	}

	public Object eInvoke(int operationID, EList<?> arguments) throws InvocationTargetException {
		return instance.eInvoke(operationID, arguments);
	}

	@Override
	public String toString() {
		return "CDOLegacyWrapper[" + id + " " + state + " " + instance + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
