package fr.brarivan.traceability.connector.acceleo.tests;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.osgi.framework.Bundle;

/**
 * Base of the tests that write phantoms. The phantom registry's set-up, which the phantom plug-in
 * runs only behind its licence call, is run here directly (its classes are internal to the phantom
 * plug-in).
 */
public abstract class PhantomContributions {

	private static final String PACKAGE = "fr.brarivan.traceability.phantom.internal.registry."; //$NON-NLS-1$

	/** Reads the traceabilityPhantom contributions into the registry. */
	@BeforeEach
	public void parseContributions() throws Exception {
		Object listener = phantomBundle().loadClass(PACKAGE + "TraceabilityPhantomRegistryListener") //$NON-NLS-1$
				.getConstructor().newInstance();
		listener.getClass().getMethod("parseInitialContributions").invoke(listener); //$NON-NLS-1$
	}

	/** Empties the registry. */
	@AfterEach
	public void clearRegistry() throws Exception {
		phantomBundle().loadClass(PACKAGE + "TraceabilityPhantomRegistry").getMethod("clearRegistry").invoke(null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static Bundle phantomBundle() {
		return Platform.getBundle("fr.brarivan.traceability.phantom"); //$NON-NLS-1$
	}
}
