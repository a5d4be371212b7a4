// Stand-in for CDO's CDONet4jUtil (not served on Maven Central): registers the CDO client factories and makes session configurations.
package org.eclipse.emf.cdo.net4j;

import org.eclipse.emf.cdo.internal.net4j.CDONet4jSessionConfigurationImpl;
import org.eclipse.net4j.util.container.IManagedContainer;

public final class CDONet4jUtil {
	public static final String SESSIONS = "org.eclipse.emf.cdo.sessions"; //$NON-NLS-1$

	private CDONet4jUtil() {
	}

	public static void prepareContainer(IManagedContainer container) {
		container.registerFactory(SESSIONS, "cdo"); //$NON-NLS-1$
	}

	public static CDOSessionConfiguration createSessionConfiguration() {
		return new CDONet4jSessionConfigurationImpl();
	}
}
