/*
 * Declares how the model's two classes are made; eINSTANCE is filled by
 * CdoconfigFactoryImpl.init() the first time the interface is used.
 */
package fr.brarivan.dsl.viewpoint.collab.model.cdoconfig;

import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.impl.CdoconfigFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The factory of the cdoconfig model.
 */
public interface CdoconfigFactory extends EFactory {

	CdoconfigFactory eINSTANCE = CdoconfigFactoryImpl.init();

	RepositoryConfig createRepositoryConfig();

	RemoteResourceConfig createRemoteResourceConfig();
}
