// Stand-in for the licence library's build settings (not served anywhere): enabling a licensed build is refused, like every licence check.
package fr.brarivan.oo15oo.oo19oo.oo179oo;

import org.eclipse.core.runtime.CoreException;

/**
 * Build settings of licensed features. Enabling a build needs a licence, which this stand-in never grants.
 */
public final class ProjectBuildSettings {

	private static final ProjectBuildSettings DEFAULT = new ProjectBuildSettings();

	private ProjectBuildSettings() {
		// single instance
	}

	public static ProjectBuildSettings getDefault() {
		return DEFAULT;
	}

	/**
	 * Enables or disables the build of a licensed feature.
	 * 
	 * @param feature
	 *            the feature, as the caller names it
	 * @param enabled
	 *            the wanted state
	 * @throws CoreException
	 *             always: the licence is refused
	 */
	public void setBuildEnabled(String feature, boolean enabled) throws CoreException {
		throw Oo180oo.refusal(feature);
	}
}
