package fr.brarivan.dsl.viewpoint.collab.model.xmiids.impl;

import fr.brarivan.dsl.viewpoint.collab.model.xmiids.IdHolder;
import fr.brarivan.dsl.viewpoint.collab.model.xmiids.XmiidsFactory;
import fr.brarivan.dsl.viewpoint.collab.model.xmiids.XmiidsPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * The factory of the xmiids model.
 */
public class XmiidsFactoryImpl extends EFactoryImpl implements XmiidsFactory {

	/**
	 * Creates the factory. It never looks the package up, so either of the two may be
	 * initialized first.
	 * 
	 * @return the factory
	 */
	public static XmiidsFactory init() {
		return new XmiidsFactoryImpl();
	}

	@Override
	public EObject create(final EClass eClass) {
		if (eClass.getClassifierID() == XmiidsPackage.ID_HOLDER) {
			return createIdHolder();
		}
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public IdHolder createIdHolder() {
		return new IdHolderImpl();
	}

	public XmiidsPackage getXmiidsPackage() {
		return (XmiidsPackage) getEPackage();
	}
}
