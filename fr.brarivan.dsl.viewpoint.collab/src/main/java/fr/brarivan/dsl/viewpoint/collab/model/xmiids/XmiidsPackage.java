package fr.brarivan.dsl.viewpoint.collab.model.xmiids;

import fr.brarivan.dsl.viewpoint.collab.model.xmiids.impl.XmiidsPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The xmiids model: side resources (<code>.xmiids</code>) that keep, next to a resource copied
 * into the repository, the XMI id each element had in its original file.
 */
public interface XmiidsPackage extends EPackage {

	String eNAME = "xmiids"; //$NON-NLS-1$

	String eNS_URI = "http://www.brarivan.fr/dsl/viewpoint/collab/xmiids/1.0.0"; //$NON-NLS-1$

	String eNS_PREFIX = "xmiids"; //$NON-NLS-1$

	XmiidsPackage eINSTANCE = XmiidsPackageImpl.init();

	int ID_HOLDER = 0;

	int ID_HOLDER__EOBJECT = 0;

	int ID_HOLDER__ID = 1;

	int ID_HOLDER_FEATURE_COUNT = 2;

	EClass getIdHolder();

	EReference getIdHolder_EObject();

	EAttribute getIdHolder_Id();

	XmiidsFactory getXmiidsFactory();

	interface Literals {
		EClass ID_HOLDER = eINSTANCE.getIdHolder();

		EReference ID_HOLDER__EOBJECT = eINSTANCE.getIdHolder_EObject();

		EAttribute ID_HOLDER__ID = eINSTANCE.getIdHolder_Id();
	}
}
