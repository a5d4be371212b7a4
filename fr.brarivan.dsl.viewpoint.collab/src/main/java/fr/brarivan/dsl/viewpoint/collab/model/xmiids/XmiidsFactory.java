/*
 * Declares the creation API of the xmiids model; its shared instance comes from the
 * implementation's init.
 */
package fr.brarivan.dsl.viewpoint.collab.model.xmiids;

import fr.brarivan.dsl.viewpoint.collab.model.xmiids.impl.XmiidsFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The factory of the xmiids model.
 */
public interface XmiidsFactory extends EFactory {

	XmiidsFactory eINSTANCE = XmiidsFactoryImpl.init();

	IdHolder createIdHolder();

	XmiidsPackage getXmiidsPackage();
}
