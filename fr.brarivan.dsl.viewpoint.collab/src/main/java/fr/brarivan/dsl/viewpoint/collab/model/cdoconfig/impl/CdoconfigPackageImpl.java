/*
 * Builds the two classes, their features and the package itself in code, then registers the
 * package under its namespace URI. init() runs once; its steps go in a fixed order: create the
 * classes and features, fill in their names, types and bounds, freeze, register. The feature
 * getters read features by list position, so they depend on the order in which
 * createPackageContents makes them.
 */
package fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.impl;

import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.CdoconfigFactory;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.CdoconfigPackage;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RemoteResourceConfig;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The cdoconfig package, built in code.
 */
public class CdoconfigPackageImpl extends EPackageImpl implements CdoconfigPackage {

	/**
	 * Static, so it covers the whole class: once set, init() goes to the registry instead of
	 * building again.
	 */
	private static boolean isInited;

	private EClass repositoryConfigEClass;

	private EClass remoteResourceConfigEClass;

	private CdoconfigPackageImpl() {
		// Handing the factory to the superclass is what getCdoconfigFactory later returns.
		super(eNS_URI, CdoconfigFactory.eINSTANCE);
	}

	/**
	 * Creates, registers and initializes the package.
	 * 
	 * @return the package
	 */
	public static CdoconfigPackage init() {
		if (isInited) {
			return (CdoconfigPackage) EPackage.Registry.INSTANCE.getEPackage(CdoconfigPackage.eNS_URI);
		}
		// If the registry already holds an instance of this class, that instance is filled in
		// instead of a new one being made.
		final Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		final CdoconfigPackageImpl thePackage = (CdoconfigPackageImpl) (registered instanceof CdoconfigPackageImpl ? registered
				: new CdoconfigPackageImpl());
		// Set before the contents are built, so a nested call to init() during building takes the
		// early branch and does not build a second package.
		isInited = true;
		thePackage.createPackageContents();
		thePackage.initializePackageContents();
		// Frozen and only then registered, so a lookup through the registry finds every class and
		// feature already complete.
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(CdoconfigPackage.eNS_URI, thePackage);
		return thePackage;
	}

	public EClass getRepositoryConfig() {
		return repositoryConfigEClass;
	}

	public EAttribute getRepositoryConfig_HostLocation() {
		// Index 0 holds hostLocation because createPackageContents creates it first.
		return (EAttribute) repositoryConfigEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getRepositoryConfig_RepositoryName() {
		return (EAttribute) repositoryConfigEClass.getEStructuralFeatures().get(1);
	}

	public EClass getRemoteResourceConfig() {
		return remoteResourceConfigEClass;
	}

	public EReference getRemoteResourceConfig_RepositoryConfig() {
		return (EReference) remoteResourceConfigEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getRemoteResourceConfig_ResourcePath() {
		return (EAttribute) remoteResourceConfigEClass.getEStructuralFeatures().get(1);
	}

	public CdoconfigFactory getCdoconfigFactory() {
		return (CdoconfigFactory) getEFactoryInstance();
	}

	private void createPackageContents() {
		// The ids passed here become each class's classifier id, which the factory's switch
		// compares against.
		repositoryConfigEClass = createEClass(REPOSITORY_CONFIG);
		createEAttribute(repositoryConfigEClass, REPOSITORY_CONFIG__HOST_LOCATION);
		createEAttribute(repositoryConfigEClass, REPOSITORY_CONFIG__REPOSITORY_NAME);
		remoteResourceConfigEClass = createEClass(REMOTE_RESOURCE_CONFIG);
		createEReference(remoteResourceConfigEClass, REMOTE_RESOURCE_CONFIG__REPOSITORY_CONFIG);
		createEAttribute(remoteResourceConfigEClass, REMOTE_RESOURCE_CONFIG__RESOURCE_PATH);
	}

	private void initializePackageContents() {
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		initEClass(repositoryConfigEClass, RepositoryConfig.class, "RepositoryConfig", !IS_ABSTRACT, !IS_INTERFACE, //$NON-NLS-1$
				IS_GENERATED_INSTANCE_CLASS);
		// A String with no default and bounds 0..1: optional and single-valued, so an unset host
		// location reads as null.
		initEAttribute(getRepositoryConfig_HostLocation(), EcorePackage.Literals.ESTRING, "hostLocation", null, 0, 1, //$NON-NLS-1$
				RepositoryConfig.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getRepositoryConfig_RepositoryName(), EcorePackage.Literals.ESTRING, "repositoryName", null, 0, //$NON-NLS-1$
				1, RepositoryConfig.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEClass(remoteResourceConfigEClass, RemoteResourceConfig.class, "RemoteResourceConfig", !IS_ABSTRACT, //$NON-NLS-1$
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// A containment reference (IS_COMPOSITE) with no opposite: a RepositoryConfig set here
		// takes this object as its container. Setting a config that another object already
		// contains moves it here, which is why RemoteResourceRegistry sets a copy rather than the
		// registered config.
		initEReference(getRemoteResourceConfig_RepositoryConfig(), repositoryConfigEClass, null, "repositoryConfig", //$NON-NLS-1$
				null, 0, 1, RemoteResourceConfig.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getRemoteResourceConfig_ResourcePath(), EcorePackage.Literals.ESTRING, "resourcePath", null, 0, //$NON-NLS-1$
				1, RemoteResourceConfig.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Gives the package a resource under its namespace URI, so references to its classes are
		// saved by that URI.
		createResource(eNS_URI);
	}
}
