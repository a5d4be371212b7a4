// Stand-in for the modelling platform's package set-up (host program, not published): builds the
// classes and features of a Java-built EMF package.
package fr.brarivan.dsl.viewpoint.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;

public class ViewpointPackageSupport {

	private final EPackage ePackage;

	public ViewpointPackageSupport(EPackage ePackage) {
		this.ePackage = ePackage;
	}

	public EClass createClass(String name, Class<?> instanceClass, boolean isAbstract) {
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(name);
		eClass.setInstanceClass(instanceClass);
		eClass.setAbstract(isAbstract);
		ePackage.getEClassifiers().add(eClass);
		return eClass;
	}

	/** A single-valued String attribute. */
	public EAttribute createAttribute(EClass owner, String name) {
		EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
		attribute.setName(name);
		attribute.setEType(EcorePackage.Literals.ESTRING);
		owner.getEStructuralFeatures().add(attribute);
		return attribute;
	}

	public EReference createReference(EClass owner, String name, EClassifier type, boolean many,
			boolean containment) {
		EReference reference = EcoreFactory.eINSTANCE.createEReference();
		reference.setName(name);
		reference.setEType(type);
		reference.setUpperBound(many ? -1 : 1);
		reference.setContainment(containment);
		reference.setResolveProxies(!containment);
		owner.getEStructuralFeatures().add(reference);
		return reference;
	}
}
