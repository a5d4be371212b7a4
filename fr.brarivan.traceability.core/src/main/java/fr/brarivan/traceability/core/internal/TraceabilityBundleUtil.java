package fr.brarivan.traceability.core.internal;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * OSGi bundle helpers.
 */
public final class TraceabilityBundleUtil {

	private TraceabilityBundleUtil() {
		// prevents instantiation.
	}

	/**
	 * Returns the bundle that loaded the given class.
	 * 
	 * @param clazz
	 *            the class.
	 * @return its bundle, or null when the class was not loaded by a bundle.
	 */
	public static Bundle getBundle(Class<?> clazz) {
		if (clazz == null) {
			return null;
		}
		return FrameworkUtil.getBundle(clazz);
	}
}
