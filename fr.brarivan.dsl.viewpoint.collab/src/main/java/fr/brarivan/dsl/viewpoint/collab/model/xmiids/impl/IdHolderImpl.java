/*
 * Stores one IdHolder: a reference to a model element, not contained by the holder, and the id
 * string kept for it. Each setter tells listeners the old and new value. The reflective eGet,
 * eSet, eUnset and eIsSet switch on the feature numbers from XmiidsPackage, 0 for the element and
 * 1 for the id, and pass any other number to the superclass.
 */
package fr.brarivan.dsl.viewpoint.collab.model.xmiids.impl;

import fr.brarivan.dsl.viewpoint.collab.model.xmiids.IdHolder;
import fr.brarivan.dsl.viewpoint.collab.model.xmiids.XmiidsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Keeps the XMI id an element had in its original file.
 */
public class IdHolderImpl extends MinimalEObjectImpl.Container implements IdHolder {

	private EObject eObject;

	private String id;

	protected IdHolderImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Reading this literal initializes XmiidsPackage if nothing has done so yet, so a new
		// holder gets the registered class.
		return XmiidsPackage.Literals.ID_HOLDER;
	}

	public EObject getEObject() {
		// On first read a proxy is replaced in the field by the object it resolves to. A RESOLVE
		// notification is sent only when resolution gave a different object, so a proxy that
		// cannot be resolved stays in the field and is returned.
		if (eObject != null && eObject.eIsProxy()) {
			final InternalEObject oldEObject = (InternalEObject) eObject;
			eObject = eResolveProxy(oldEObject);
			if (eObject != oldEObject && eNotificationRequired()) {
				eNotify(new ENotificationImpl(this, Notification.RESOLVE, XmiidsPackage.ID_HOLDER__EOBJECT,
						oldEObject, eObject));
			}
		}
		return eObject;
	}

	public void setEObject(final EObject newEObject) {
		final EObject oldEObject = eObject;
		eObject = newEObject;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, XmiidsPackage.ID_HOLDER__EOBJECT, oldEObject,
					eObject));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(final String newId) {
		final String oldId = id;
		id = newId;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, XmiidsPackage.ID_HOLDER__ID, oldId, id));
		}
	}

	@Override
	public Object eGet(final int featureID, final boolean resolve, final boolean coreType) {
		switch (featureID) {
		case XmiidsPackage.ID_HOLDER__EOBJECT:
			// With resolve false, the stored object is returned as it is, proxy or not.
			return resolve ? getEObject() : eObject;
		case XmiidsPackage.ID_HOLDER__ID:
			return getId();
		default:
			return super.eGet(featureID, resolve, coreType);
		}
	}

	@Override
	public void eSet(final int featureID, final Object newValue) {
		switch (featureID) {
		case XmiidsPackage.ID_HOLDER__EOBJECT:
			setEObject((EObject) newValue);
			return;
		case XmiidsPackage.ID_HOLDER__ID:
			setId((String) newValue);
			return;
		default:
			super.eSet(featureID, newValue);
		}
	}

	@Override
	public void eUnset(final int featureID) {
		switch (featureID) {
		// Neither feature is unsettable, so unsetting means storing null, and eIsSet below only
		// checks for null.
		case XmiidsPackage.ID_HOLDER__EOBJECT:
			setEObject(null);
			return;
		case XmiidsPackage.ID_HOLDER__ID:
			setId(null);
			return;
		default:
			super.eUnset(featureID);
		}
	}

	@Override
	public boolean eIsSet(final int featureID) {
		switch (featureID) {
		case XmiidsPackage.ID_HOLDER__EOBJECT:
			return eObject != null;
		case XmiidsPackage.ID_HOLDER__ID:
			return id != null;
		default:
			return super.eIsSet(featureID);
		}
	}
}
