/*
 * Tests TraceabilityEcoreUtil on packages and classes built in memory: dot-joined qualified names
 * of nested or generated classifiers, and eInstanceOf matching by simple or qualified name across
 * supertypes, for generated and dynamic classes.
 */
package fr.brarivan.traceability.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.jupiter.api.Test;

public class TraceabilityEcoreUtilTest {

	@Test
	public void qualifiedNameOfNestedAndGeneratedClassifiers() {
		EPackage root = EcoreFactory.eINSTANCE.createEPackage();
		// No nsURI is set: qualified names here are built from package names only.
		root.setName("root");
		EPackage sub = EcoreFactory.eINSTANCE.createEPackage();
		sub.setName("sub");
		root.getESubpackages().add(sub);
		EClass foo = EcoreFactory.eINSTANCE.createEClass();
		foo.setName("Foo");
		sub.getEClassifiers().add(foo);
		// The name joins the enclosing package names from the outermost inward, then the
		// classifier: root, sub, Foo.
		assertEquals("root.sub.Foo", TraceabilityEcoreUtil.getQualifiedName(foo));
		// a generated classifier whose instance class already carries package.name
		assertEquals("org.eclipse.emf.ecore.EClass",
				TraceabilityEcoreUtil.getQualifiedName(EcorePackage.Literals.ECLASS));
	}

	@Test
	public void instanceOfFollowsSupertypes() {
		// EcoreUtil.create makes an instance through the package's factory, so this is a generated
		// EClassImpl.
		EObject eClass = EcoreUtil.create(EcorePackage.Literals.ECLASS);
		assertTrue(TraceabilityEcoreUtil.eInstanceOf(eClass, "EClassifier"));
		// EObject is matched although it is not declared in Ecore as a supertype of EClass.
		assertTrue(TraceabilityEcoreUtil.eInstanceOf(eClass, "EObject"));
		assertFalse(TraceabilityEcoreUtil.eInstanceOf(eClass, "EPackage"));
		// A null object answers false instead of throwing.
		assertFalse(TraceabilityEcoreUtil.eInstanceOf(null, "EObject"));
	}

	@Test
	public void instanceOfMatchesWholeNamesAndDynamicClasses() {
		// "org.eclipse.emf.ecore.EClass" ends with "Class", which names none of its types
		assertFalse(TraceabilityEcoreUtil.eInstanceOf(EcoreUtil.create(EcorePackage.Literals.ECLASS), "Class"));
		// a class of a dynamic package has no instance class name
		EPackage shop = EcoreFactory.eINSTANCE.createEPackage();
		shop.setName("shop");
		EClass customer = EcoreFactory.eINSTANCE.createEClass();
		customer.setName("Customer");
		shop.getEClassifiers().add(customer);
		// This is a dynamic instance, since the class belongs to a package with no generated code.
		EObject instance = EcoreUtil.create(customer);
		assertTrue(TraceabilityEcoreUtil.eInstanceOf(instance, "shop.Customer"));
		// Both the package-qualified name and the simple name match.
		assertTrue(TraceabilityEcoreUtil.eInstanceOf(instance, "Customer"));
		// "Order" names no class of the package, so this is false.
		assertFalse(TraceabilityEcoreUtil.eInstanceOf(instance, "Order"));
	}
}
