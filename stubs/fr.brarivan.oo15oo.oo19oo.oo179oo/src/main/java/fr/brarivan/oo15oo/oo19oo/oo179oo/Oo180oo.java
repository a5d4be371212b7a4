// Stand-in for the licence library's licence check (not served anywhere): a licence server that always refuses.
package fr.brarivan.oo15oo.oo19oo.oo179oo;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Licence check. This stand-in grants no licence: every check throws a {@link CoreException}.
 */
public final class Oo180oo {

	/** Identifier of this library, used as the plug-in of the refusal status. */
	static final String ID = "fr.brarivan.oo15oo.oo19oo.oo179oo"; //$NON-NLS-1$

	private static final Oo180oo DEFAULT = new Oo180oo();

	private Oo180oo() {
		// single instance
	}

	public static Oo180oo getDefault() {
		return DEFAULT;
	}

	/**
	 * Checks the licence of a feature.
	 * 
	 * @param feature
	 *            the feature, as the caller names it
	 * @param interactive
	 *            whether the caller runs on a user request
	 * @throws CoreException
	 *             always: the licence is refused
	 */
	public void oo387oo(String feature, boolean interactive) throws CoreException {
		throw refusal(feature);
	}

	/**
	 * The exception telling that the licence of the given feature is refused.
	 */
	static CoreException refusal(String feature) {
		return new CoreException(new Status(IStatus.ERROR, ID, "Licence refused for feature " + feature //$NON-NLS-1$
				+ ": no licence server grants it")); //$NON-NLS-1$
	}
}
