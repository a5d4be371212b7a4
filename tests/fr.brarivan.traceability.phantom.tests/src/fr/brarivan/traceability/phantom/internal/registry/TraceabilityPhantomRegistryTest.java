/*
 * Drives the static phantom registry through its listener: parseInitialContributions reads the
 * traceabilityPhantom extension point, and removed takes extensions away again. Every test is
 * followed by clearRegistry, so no descriptor reaches the next test. The tests cover the
 * descriptor of the fragment's single contribution, a descriptor that has no reader, and the
 * removal of another plug-in's contribution for the same element class.
 */
package fr.brarivan.traceability.phantom.internal.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.traceability.phantom.connector.AbstractPhantomReader;
import fr.brarivan.traceability.phantom.connector.ITraceabilityElement;
import fr.brarivan.traceability.phantom.tests.TestGenerationElement;
import fr.brarivan.traceability.phantom.tests.TestGenerationPhantom;
import fr.brarivan.traceability.phantom.tests.TestPhantomReader;

import java.lang.reflect.Proxy;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Path;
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
		// The fragment's contribution is the only one in the test runtime, hence exactly one
		// descriptor.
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

	@Test
	public void aKindWithoutReaderIsSkipped() {
		// The real configuration element is reused only to build the descriptor; the overridden
		// getPhantomReader gives a kind that has no reader.
		IConfigurationElement element = Platform.getExtensionRegistry().getConfigurationElementsFor(
				TraceabilityPhantomRegistryListener.TRACEABILITY_PHANTOM_EXTENSION_POINT)[0];
		TraceabilityPhantomRegistry.addTraceabilityPhantom(new TraceabilityPhantomDescriptor(element) {
			@Override
			public AbstractPhantomReader getPhantomReader() {
				return null;
			}
		});
		// With a reader-less kind as the only descriptor, reading a phantom file gives null.
		assertNull(TraceabilityPhantomRegistry.readPhantomFromFile(
				ResourcesPlugin.getWorkspace().getRoot().getFile(new Path("/none/a.traceability")))); //$NON-NLS-1$
	}

	@Test
	public void anotherPlugInsKindOfTheSameElementOutlivesItsRemoval() {
		TraceabilityPhantomRegistryListener listener = new TraceabilityPhantomRegistryListener();
		listener.parseInitialContributions();
		// another plug-in's contribution for the same element class goes away
		IConfigurationElement element = (IConfigurationElement) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IConfigurationElement.class }, (proxy, method, args) -> "getName".equals(method.getName())
						? "traceabilityPhantom" : TestGenerationElement.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		// The extension proxy returns the single fake element for any call, which covers the
		// request for its configuration elements.
		IExtension other = (IExtension) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IExtension.class }, (proxy, method, args) -> new IConfigurationElement[] {element });
		listener.removed(new IExtension[] {other });

		List<TraceabilityPhantomDescriptor> descriptors = TraceabilityPhantomRegistry.getRegisteredTraceabilityPhantom();
		// The fragment's descriptor is still there, so removal does not go by element class name
		// alone.
		assertEquals(1, descriptors.size());
		assertEquals(TestGenerationElement.class.getName(), descriptors.get(0).getTraceabilityElementClassName());
	}
}
