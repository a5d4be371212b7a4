/*
 * Builds the xmiids metamodel in code: one IdHolder class with a reference to any EObject and a
 * string id, published under the namespace URI in the global package registry. init makes the
 * package once and fills in the class and its features in two passes. It then freezes the package
 * and registers it, and later calls read it back from the registry.
 */
package fr.brarivan.dsl.viewpoint.collab.model.xmiids.impl;

import fr.brarivan.dsl.viewpoint.collab.model.xmiids.IdHolder;
import fr.brarivan.dsl.viewpoint.collab.model.xmiids.XmiidsFactory;
import fr.brarivan.dsl.viewpoint.collab.model.xmiids.XmiidsPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The xmiids package, built in code.
 */
public class XmiidsPackageImpl extends EPackageImpl implements XmiidsPackage {

	private static boolean isInited;

	private EClass idHolderEClass;

	private XmiidsPackageImpl() {
		super(eNS_URI, XmiidsFactory.eINSTANCE);
	}

	/**
	 * Creates, registers and initializes the package.
	 * 
	 * @return the package
	 */
	public static XmiidsPackage init() {
		if (isInited) {
			return (XmiidsPackage) EPackage.Registry.INSTANCE.getEPackage(XmiidsPackage.eNS_URI);
		}
		// A package already registered under the URI is reused instead of a new one being made.
		final Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		final XmiidsPackageImpl thePackage = (XmiidsPackageImpl) (registered instanceof XmiidsPackageImpl ? registered
				: new XmiidsPackageImpl());
		isInited = true;
		// Structure comes first, then names and types. initializePackageContents fetches features
		// by position, so the reference must be created before the attribute: it then sits at
		// index 0, matching ID_HOLDER__EOBJECT, with the id at index 1.
		thePackage.createPackageContents();
		thePackage.initializePackageContents();
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(XmiidsPackage.eNS_URI, thePackage);
		return thePackage;
	}

	public EClass getIdHolder() {
		return idHolderEClass;
	}

	public EReference getIdHolder_EObject() {
		return (EReference) idHolderEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getIdHolder_Id() {
		return (EAttribute) idHolderEClass.getEStructuralFeatures().get(1);
	}

	public XmiidsFactory getXmiidsFactory() {
		return (XmiidsFactory) getEFactoryInstance();
	}

	private void createPackageContents() {
		idHolderEClass = createEClass(ID_HOLDER);
		createEReference(idHolderEClass, ID_HOLDER__EOBJECT);
		createEAttribute(idHolderEClass, ID_HOLDER__ID);
	}

	private void initializePackageContents() {
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		initEClass(idHolderEClass, IdHolder.class, "IdHolder", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// At most one element, not contained, with proxies resolved: this is what lets
		// IdHolderImpl.getEObject resolve lazily.
		initEReference(getIdHolder_EObject(), EcorePackage.Literals.EOBJECT, null, "eObject", null, 0, 1, //$NON-NLS-1$
				IdHolder.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				!IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIdHolder_Id(), EcorePackage.Literals.ESTRING, "id", null, 0, 1, IdHolder.class, //$NON-NLS-1$
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		createResource(eNS_URI);
	}
}
