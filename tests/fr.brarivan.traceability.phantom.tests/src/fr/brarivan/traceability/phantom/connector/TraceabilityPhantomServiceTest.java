/*
 * One test drives the phantom service end to end for a single generated file. It records a
 * generation through createPhantomFromExtensionPoint and terminates the I/O pool, which flushes
 * the providers. It then reads the atomic phantom back through the default provider and checks
 * what the project-wide providers hold for the same file. A second generation runs on the pool to
 * show that the phantom is extended while the launching provider takes the newer launch ID. The
 * registry is filled from the extension point before each test and emptied after it, so the
 * contributed TestGenerationPhantom kind is the one the service finds.
 */
package fr.brarivan.traceability.phantom.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.internal.registry.TraceabilityPhantomRegistry;
import fr.brarivan.traceability.phantom.internal.registry.TraceabilityPhantomRegistryListener;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityGeneratorPhantomProvider;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityInputPhantomProvider;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.GeneratorsOutputsPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.InputsOutputsPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.LaunchingPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.MetatypesOutputsPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.TargetFolderPhantomProvider;
import fr.brarivan.traceability.phantom.tests.TestGenerationElement;
import fr.brarivan.traceability.phantom.tests.TestGenerationPhantom;
import fr.brarivan.traceability.phantom.tests.TestProjects;
import fr.brarivan.traceability.phantom.thread.PhantomIOPool;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A generation records its phantom through the service, the I/O pool flushes the providers, and
 * the phantom of the generated file is then found, queried and deleted.
 */
public class TraceabilityPhantomServiceTest {

	/**
	 * The registry is filled first because an element whose kind nobody contributed gets no
	 * phantom, as the registry test shows; the instanceof check below depends on this.
	 */
	@BeforeEach
	public void parseContributions() {
		new TraceabilityPhantomRegistryListener().parseInitialContributions();
	}

	/**
	 * The registry is static, so a filled registry would still be seen by later tests, such as the
	 * plugin test that expects it empty.
	 */
	@AfterEach
	public void clearRegistry() {
		TraceabilityPhantomRegistry.clearRegistry();
	}

	@Test
	public void generatedFilePhantomIsRecordedFoundAndDeleted() throws Exception {
		// The flag true gives the project the traceability nature; a project created with false
		// has no path registry, and every encode in it answers "".
		IProject project = TestProjects.create("service", true);
		IFile generated = TestProjects.file(project, "src-gen/A.java", "class A {}");
		IFile template = TestProjects.file(project, "gen/a.mtl", "[template public a(p : EPackage)]class A {}[/template]");
		TestProjects.file(project, "model/m.xmi", "<xmi/>"); //$NON-NLS-1$
		// The resource is built in memory with the platform URI of the model file and is never
		// loaded. The package added as its root is what the element points to, so its fragment is
		// "/".
		Resource model = new ResourceImpl(URI.createPlatformResourceURI("/service/model/m.xmi", true)); //$NON-NLS-1$
		EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
		model.getContents().add(ePackage);

		// The template region (3, 40) is given back later as the "::R::3,40" suffix of the
		// generator fragment.
		TestGenerationElement element = new TestGenerationElement(generated, ePackage, template, new Region(3, 40));
		// The launch ID "launch-1" and the time 1234L are read back from the phantom below.
		TraceabilityPhantomService.createPhantomFromExtensionPoint(generated, "launch-1", element, 1234L,
				new NullProgressMonitor());
		// Terminating the pool is what flushes the providers to their phantom files, so every read
		// in this test comes after it.
		PhantomIOPool.INSTANCE.requestTermination();

		// the phantom is read back through the contributed reader
		TraceabilityPhantomProvider provider = TraceabilityPhantomProvider.getDefault();
		AbstractTraceabilityPhantom phantom = provider.getPhantom(generated);
		assertTrue(phantom instanceof TestGenerationPhantom);
		assertEquals("launch-1", phantom.getLaunchingID());
		assertEquals(1234L, phantom.getGenerationTime());
		TestGenerationPhantom generation = (TestGenerationPhantom) phantom;
		// Paths are compared in encoded absolute form. An EObject fragment is that model path,
		// then "::U::", then the object's URI fragment, which is "/" for the root package.
		String modelPath = TraceabilityURIUtil.encodeAbsolutePath(project.getFile("model/m.xmi").getLocation().toString());
		String templatePath = TraceabilityURIUtil.encodeAbsolutePath(template.getLocation().toString());
		String eObjectURI = modelPath + "::U::/";
		assertEquals(List.of(eObjectURI), generation.getAllEObjectURIFragments());
		// The single output region is (0, 10), which spans the 10 characters of "class A {}", and
		// not the template region (3, 40).
		assertEquals(List.of(new Region(0, 10)), List.copyOf(generation.getRegionsForEObjectURIFragment(eObjectURI)));
		// Region (2, 4) lies inside (0, 10), so it maps to the root package.
		assertEquals(eObjectURI, generation.getEObjectURIFragmentAt(new Region(2, 4)));
		// a region that only starts within the element's region is found by its start, decoded too
		assertEquals(eObjectURI, generation.getEObjectURIFragmentAt(new Region(5, 20)));
		// The generator side answers the same output region with the encoded template path,
		// "::R::" and the template region.
		assertEquals(templatePath + "::R::3,40", generation.getGeneratorEObjectURIFragmentAt(new Region(2, 4)));

		// the global providers know the generation
		PathRegistryPhantomProvider registry = PathRegistryPhantomProvider.getDefault();
		// The global providers key files by their project-local codes in the path registry, so
		// each expected value is encoded first.
		String outputCode = registry.encode(project, TraceabilityURIUtil.encodeAbsolutePath(generated.getLocation().toString()));
		String modelCode = registry.encode(project, modelPath);
		String templateCode = registry.encode(project, templatePath);
		assertEquals("launch-1", LaunchingPhantomProvider.getDefault().getLaunchID(generated));
		assertTrue(TargetFolderPhantomProvider.getDefault().isInGeneratedTarget(generated));
		assertEquals(List.of(modelCode), List.copyOf(InputsOutputsPhantomProvider.getDefault().getInputs(project, outputCode)));
		assertEquals(List.of(templateCode), GeneratorsOutputsPhantomProvider.getDefault().getGeneratorFiles(generated));
		// The metatype provider answers with files, keyed by the EClass of the generated element,
		// which is EPackage here.
		assertEquals(List.of(generated), MetatypesOutputsPhantomProvider.getDefault().getOutputFiles(EcorePackage.Literals.EPACKAGE));
		// The atomic providers are queried with the element and template IDs that the test element
		// itself reports.
		assertEquals(List.of(outputCode), List.copyOf(TraceabilityInputPhantomProvider.getDefault().getOutputs(project,
				modelCode, element.getEObjectID())));
		assertEquals(List.of(outputCode), List.copyOf(TraceabilityGeneratorPhantomProvider.getDefault().getOutputs(
				project, templateCode, element.getTemplateID())));

		// a second generation of the same file, queued on the I/O pool, extends its phantom
		EPackage second = EcoreFactory.eINSTANCE.createEPackage();
		model.getContents().add(second);
		// The second package is the model's second root, so its fragment ends in "/1". Its
		// template region starts after the first one.
		final TestGenerationElement more = new TestGenerationElement(generated, second, template, new Region(41, 60));
		// The lambda returns null because submitPhantomCreator takes a task that returns a value.
		PhantomIOPool.INSTANCE.submitPhantomCreator(() -> {
			TraceabilityPhantomService.createPhantomFromExtensionPoint(generated, "launch-2", more, 5678L, //$NON-NLS-1$
					new NullProgressMonitor());
			return null;
		});
		// The test relies on the pool accepting work again after the first termination; this
		// second termination flushes the queued generation.
		PhantomIOPool.INSTANCE.requestTermination();
		phantom = provider.getPhantom(generated);
		// The phantom keeps the launch ID of its first generation and gains the second fragment,
		// while the launching provider answers with the latest launch.
		assertEquals("launch-1", phantom.getLaunchingID());
		assertEquals(Set.of(eObjectURI, modelPath + "::U::/1"),
				Set.copyOf(((TestGenerationPhantom) phantom).getAllEObjectURIFragments()));
		assertEquals("launch-2", LaunchingPhantomProvider.getDefault().getLaunchID(generated));

		// the phantom file maps back to its generated file, and once deleted no phantom is found
		IFile phantomFile = provider.getPhantomFile(generated);
		assertTrue(phantomFile.exists());
		assertTrue(provider.isPhantomResource(phantomFile));
		assertFalse(provider.isPhantomResource(generated));
		assertEquals(generated, provider.getFileForPhantom(phantomFile));
		phantomFile.delete(true, null);
		// After the deletion, getPhantom answers null, so the earlier read does not outlive the
		// file.
		assertNull(provider.getPhantom(generated));
	}
}
