/*
 * Checks the state the runtime left when it started the phantom plugin against a refusing licence
 * server. The bundle is active, yet getDefault is null and traceability is off.
 */
package fr.brarivan.traceability.phantom.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.traceability.core.internal.TraceabilityCommon;
import fr.brarivan.traceability.phantom.internal.registry.TraceabilityPhantomRegistry;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * The phantom plugin, started by the runtime, meets the refusing licence server.
 */
public class PhantomPluginTest {

	@Test
	public void refusedLicenceLeavesTraceabilityDisabledAndThePluginUnset() {
		// The bundle is fetched from the platform and not started here, so its state is the one
		// the runtime left.
		Bundle bundle = Platform.getBundle(PhantomPlugin.PLUGIN_ID);
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertNull(PhantomPlugin.getDefault());
		assertFalse(TraceabilityCommon.isTraceabilityActivityEnabled());
		// no contribution was parsed behind the refused call
		assertTrue(TraceabilityPhantomRegistry.getRegisteredTraceabilityPhantom().isEmpty());
	}
}
