/*
 * Stops and restarts the connector bundle while standard error is captured, then checks that the
 * bundle still becomes ACTIVE but leaves no default instance and traceability activity off, and
 * that the captured text names CoreException.
 */
package fr.brarivan.traceability.connector.acceleo.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.traceability.connector.acceleo.internal.TraceabilityConnectorAcceleo;
import fr.brarivan.traceability.core.internal.TraceabilityCommon;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * The connector plug-in, started in the runtime, meets the refusing licence server.
 */
public class TraceabilityConnectorAcceleoTest {

	@Test
	public void refusedLicenceLeavesTraceabilityDisabledAndLogsTheRefusal() throws Exception {
		Bundle bundle = Platform.getBundle(TraceabilityConnectorAcceleo.PLUGIN_ID);
		// The bundle is stopped first so that the start below runs its activator again.
		bundle.stop();
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Autoflush is true so that everything printed during start is in the buffer before it is
		// read.
		System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
		try {
			bundle.start();
		} finally {
			// Standard error is restored in finally, so a failing start does not leave later tests
			// writing into the buffer.
			System.setErr(err);
		}

		// The refusal does not make the start fail: the bundle is ACTIVE even though no default
		// instance was kept.
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertNull(TraceabilityConnectorAcceleo.getDefault());
		assertFalse(TraceabilityCommon.isTraceabilityActivityEnabled());
		// with no running plug-in, the refusal is logged on stderr
		assertTrue(log.toString(StandardCharsets.UTF_8).contains(CoreException.class.getName()));
	}
}
