package fr.brarivan.traceability.core.utils;

import java.util.Iterator;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;

public final class TraceabilityEcoreUtil {

	/**
	 * Utility class.
	 */
	private TraceabilityEcoreUtil() {
		// prevents instantiation.
	}

	/**
	 * Returns the qualified name of the given EClassifier.
	 * 
	 * @param eClassifier
	 *            the classifier which qualified name must be computed.
	 * @return this classifier qualified name.
	 */
	public static String getQualifiedName(EClassifier eClassifier) {
		if (eClassifier == null) {
			return null;
		}

		String instanceClassName = eClassifier.getInstanceClassName();
		String qualifiedName = eClassifier.getName();
		if (eClassifier.getEPackage() != null) {
			EPackage ePackage = eClassifier.getEPackage();
			// An instance class name that already ends with package.name is returned as is, e.g.
			// "org.x.mypkg.Foo" for classifier Foo in package mypkg.
			if (ePackage != null
					&& instanceClassName != null
					&& instanceClassName
							.endsWith(ePackage.getName() + '.' + qualifiedName)) {
				return instanceClassName;
			}
			// Otherwise each enclosing package is prefixed up to the root: Foo in sub inside root
			// gives "root.sub.Foo".
			while (ePackage != null) {
				qualifiedName = ePackage.getName()
						+ ITraceabilityConstants.QUALIFIED_NAME_SEPARATOR
						+ qualifiedName;
				ePackage = ePackage.getESuperPackage();
			}
			return qualifiedName;
		}
		// A classifier with no package yields its bare name.
		return qualifiedName;
	}

	/**
	 * This will check whether <code>object</code> is an instance of the
	 * <code>EClass</code> named <code>typeName</code>.
	 * 
	 * @param object
	 *            the object to check
	 * @param typeName
	 *            the qualified name of the type we want <code>object</code> to
	 *            be an instance of.
	 * @return <code>true</code> iff <code>object</code> can safely be casted to
	 *         the EClass named <code>typeName</code>. <code>false</code>
	 *         otherwise.
	 */
	public static boolean eInstanceOf(EObject object, String typeName) {
		if (object == null) {
			return false;
		}

		boolean instanceOf = false;
		// Every EObject matches these names without consulting its EClass.
		if ("EObject".equals(typeName) || "ecore.EObject".equals(typeName)) {
			instanceOf = true;
		} else {
			EClass eClass = object.eClass();
			instanceOf = eInstanceOf(eClass, typeName);
		}
		return instanceOf;
	}

	private static boolean eInstanceOf(EClass eClass, String typeName) {
		boolean isSubtype = false;
		String className = eClass.getInstanceClassName();
		if (className == null) {
			className = getQualifiedName(eClass);
		}
		// Suffix match on whole name segments, so "Foo" also matches "a.b.Foo" but not "a.b.BarFoo".
		if (className.equals(typeName) || className.endsWith('.' + typeName)) {
			isSubtype = true;
		} else {
			final Iterator<EClass> superTypes = eClass.getESuperTypes()
					.iterator();
			// Depth-first over supertypes, stopping at the first match.
			while (superTypes.hasNext() && !isSubtype) {
				final EClass eSuperClass = superTypes.next();
				if (eInstanceOf(eSuperClass, typeName)) {
					isSubtype = true;
				}
			}
		}
		return isSubtype;
	}
}
