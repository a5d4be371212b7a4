// Stand-in for the modelling platform's model object base class (host program, not published): an
// EMF object of a class of the Java-built packages, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class ViewpointObjectImpl extends MinimalEObjectImpl.Container.Dynamic {

	protected ViewpointObjectImpl(EClass eClass) {
		super(eClass);
	}
}
