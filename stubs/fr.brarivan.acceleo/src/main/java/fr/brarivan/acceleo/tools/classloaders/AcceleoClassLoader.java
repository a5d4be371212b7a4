// Stand-in for the older template runtime's AcceleoClassLoader (outside engine, not published): the
// class loader that template services are looked for in first, the one of the element being
// evaluated (null when none is set).
package fr.brarivan.acceleo.tools.classloaders;

import org.eclipse.emf.ecore.EObject;

public final class AcceleoClassLoader {

	private static ClassLoader preferredLoader;

	private AcceleoClassLoader() {
	}

	/** Prefers the class loader of the element's class; null clears the preference. */
	public static synchronized void setPreferredLoader(EObject element) {
		preferredLoader = element == null ? null : element.getClass().getClassLoader();
	}

	public static synchronized ClassLoader getPreferredLoader() {
		return preferredLoader;
	}
}
