// Stand-in for Acceleo's AcceleoWorkspaceUtil (org.eclipse.acceleo.common, not served on Maven
// Central): finds the installed bundles of a symbolic name.
package org.eclipse.acceleo.common.internal.utils.workspace;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Workspace and bundle look-ups.
 */
public final class AcceleoWorkspaceUtil {

	private AcceleoWorkspaceUtil() {
		// utility class
	}

	/**
	 * @param bundleName
	 *            a bundle symbolic name
	 * @return the installed bundles of that name, highest version first, or null if none
	 */
	public static Bundle[] getBundles(String bundleName) {
		return Platform.getBundles(bundleName, null);
	}
}
