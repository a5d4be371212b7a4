package fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.impl;

import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.CdoconfigFactory;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.CdoconfigPackage;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RemoteResourceConfig;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * The factory of the cdoconfig model.
 */
public class CdoconfigFactoryImpl extends EFactoryImpl implements CdoconfigFactory {

	/**
	 * Creates the factory. It never looks the package up, so either of the two may be
	 * initialized first.
	 * 
	 * @return the factory
	 */
	public static CdoconfigFactory init() {
		return new CdoconfigFactoryImpl();
	}

	@Override
	public EObject create(final EClass eClass) {
		switch (eClass.getClassifierID()) {
		case CdoconfigPackage.REPOSITORY_CONFIG:
			return createRepositoryConfig();
		case CdoconfigPackage.REMOTE_RESOURCE_CONFIG:
			return createRemoteResourceConfig();
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public RepositoryConfig createRepositoryConfig() {
		return new RepositoryConfigImpl();
	}

	public RemoteResourceConfig createRemoteResourceConfig() {
		return new RemoteResourceConfigImpl();
	}
}
