package fr.brarivan.traceability.phantom.internal.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.traceability.phantom.connector.ITraceabilityElement;
import fr.brarivan.traceability.phantom.tests.TestGenerationElement;
import fr.brarivan.traceability.phantom.tests.TestGenerationPhantom;
import fr.brarivan.traceability.phantom.tests.TestPhantomReader;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The registry of phantom kinds, filled from the contributions to the traceabilityPhantom
 * extension point (the test fragment contributes one), as the plugin start does behind the
 * licence call.
 */
public class TraceabilityPhantomRegistryTest {

	@AfterEach
	public void clearRegistry() {
		TraceabilityPhantomRegistry.clearRegistry();
	}

	@Test
	public void contributionsAreParsedAndRemoved() {
		TraceabilityPhantomRegistryListener listener = new TraceabilityPhantomRegistryListener();
		listener.parseInitialContributions();

		List<TraceabilityPhantomDescriptor> descriptors = TraceabilityPhantomRegistry.getRegisteredTraceabilityPhantom();
		assertEquals(1, descriptors.size());
		TraceabilityPhantomDescriptor descriptor = descriptors.get(0);
		assertEquals(TestGenerationElement.class.getName(), descriptor.getTraceabilityElementClassName());
		assertTrue(descriptor.getPhantomReader() instanceof TestPhantomReader);
		assertTrue(descriptor.createTraceabilityPhantom() instanceof TestGenerationPhantom);

		// an element of a kind nobody contributed gets no phantom
		ITraceabilityElement other = new ITraceabilityElement() {
			public Object getContent() {
				return null;
			}

			public Object getInOutMapping() {
				return null;
			}

			public Object getGeneratorOutMapping() {
				return null;
			}
		};
		assertNull(TraceabilityPhantomRegistry.createTraceabilityPhantom(other));

		// the contributing plug-in goes away
		listener.removed(Platform.getExtensionRegistry()
				.getExtensionPoint(TraceabilityPhantomRegistryListener.TRACEABILITY_PHANTOM_EXTENSION_POINT)
				.getExtensions());
		assertTrue(TraceabilityPhantomRegistry.getRegisteredTraceabilityPhantom().isEmpty());
	}
}
