/*
 * Fixed names and numbers of the cdoconfig model, shared by the package, the factory and both
 * object classes. Classifier ids pick the class in the factory's switch, and feature ids pick the
 * field in eGet, eSet, eUnset and eIsSet.
 */
package fr.brarivan.dsl.viewpoint.collab.model.cdoconfig;

import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.impl.CdoconfigPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The cdoconfig model: where a repository is and which remote resource a local resource stands
 * for.
 */
public interface CdoconfigPackage extends EPackage {

	String eNAME = "cdoconfig"; //$NON-NLS-1$

	String eNS_URI = "http://www.brarivan.fr/dsl/viewpoint/collab/cdoconfig/1.0.0"; //$NON-NLS-1$

	String eNS_PREFIX = "cdoconfig"; //$NON-NLS-1$

	/**
	 * Reading this field runs CdoconfigPackageImpl.init(), which builds the package and puts it in
	 * the global registry under eNS_URI.
	 */
	CdoconfigPackage eINSTANCE = CdoconfigPackageImpl.init();

	int REPOSITORY_CONFIG = 0;

	/**
	 * Feature ids are also list positions: CdoconfigPackageImpl creates the features in this order
	 * and reads them back at index 0 and 1, so changing an id means changing both places.
	 */
	int REPOSITORY_CONFIG__HOST_LOCATION = 0;

	int REPOSITORY_CONFIG__REPOSITORY_NAME = 1;

	int REPOSITORY_CONFIG_FEATURE_COUNT = 2;

	int REMOTE_RESOURCE_CONFIG = 1;

	int REMOTE_RESOURCE_CONFIG__REPOSITORY_CONFIG = 0;

	int REMOTE_RESOURCE_CONFIG__RESOURCE_PATH = 1;

	int REMOTE_RESOURCE_CONFIG_FEATURE_COUNT = 2;

	EClass getRepositoryConfig();

	EAttribute getRepositoryConfig_HostLocation();

	EAttribute getRepositoryConfig_RepositoryName();

	EClass getRemoteResourceConfig();

	EReference getRemoteResourceConfig_RepositoryConfig();

	EAttribute getRemoteResourceConfig_ResourcePath();

	CdoconfigFactory getCdoconfigFactory();
}
