// Stand-in for net4j's Net4jUtil (not served on Maven Central): registers the base net4j factories on a container.
package org.eclipse.net4j;

import org.eclipse.net4j.util.container.IManagedContainer;

public final class Net4jUtil {
	public static final String BUFFER_PROVIDERS = "org.eclipse.net4j.bufferProviders"; //$NON-NLS-1$

	private Net4jUtil() {
	}

	public static void prepareContainer(IManagedContainer container) {
		container.registerFactory(BUFFER_PROVIDERS, "default"); //$NON-NLS-1$
	}
}
