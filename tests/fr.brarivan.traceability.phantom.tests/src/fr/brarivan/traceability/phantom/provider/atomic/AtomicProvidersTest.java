/*
 * Records model elements and template elements for one output through the per-input and
 * per-generator providers, writes their buffers and queries both directions. Files are named by
 * their codes in the project's path registry. Element IDs are those codes followed by a "::U::"
 * object part or a "::R::" region part.
 */
package fr.brarivan.traceability.phantom.provider.atomic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;
import fr.brarivan.traceability.phantom.tests.TestProjects;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/**
 * The per-input and per-generator phantoms record which elements produced an output, and give
 * them back once written.
 */
public class AtomicProvidersTest {

	@Test
	public void inputAndGeneratorElementsLeadToTheirOutput() throws CoreException {
		IProject project = TestProjects.create("atomic", true);
		IFile input = TestProjects.file(project, "model/m.xmi", "<xmi/>");
		IFile output = TestProjects.file(project, "src-gen/A.java", "A");
		PathRegistryPhantomProvider registry = PathRegistryPhantomProvider.getDefault();
		// The input is registered as a model and the template as text, which sets the kind of each
		// code in the registry.
		String in = registry.encodeAndRegisterAsModel(project, TraceabilityURIUtil.encodeAbsolutePath(input.getLocation()
				.toString()));
		// a template inside an installed bundle, as a connector records it
		String gen = registry.encodeAndRegisterAsText(project, "platform:/plugin/org.example.gen/a.mtl");
		String out = registry.encode(project, TraceabilityURIUtil.encodeAbsolutePath(output.getLocation().toString()));

		// LinkedHashMultimap keeps insertion order, which the list comparisons below rely on.
		Multimap<String, String> inputElements = LinkedHashMultimap.create();
		inputElements.put(in, in + "::U::/0");
		inputElements.put(in, in + "::U::/1");
		Multimap<String, String> generatorElements = LinkedHashMultimap.create();
		generatorElements.put(gen, gen + "::R::0,12");
		TraceabilityInputPhantomProvider inputs = TraceabilityInputPhantomProvider.getDefault();
		TraceabilityGeneratorPhantomProvider generators = TraceabilityGeneratorPhantomProvider.getDefault();
		inputs.add(inputElements, output, new NullProgressMonitor());
		generators.add(generatorElements, output, new NullProgressMonitor());
		inputs.writePhantomBuffers();
		generators.writePhantomBuffers();

		// The input phantom is stored under .traceability/input, followed by the input's workspace
		// path and the .traceability extension; it is checked only after the buffers are written.
		assertTrue(project.getFile(".traceability/input" + input.getFullPath() + ".traceability").exists());
		assertEquals(List.of(out), List.copyOf(inputs.getOutputs(project, in, in + "::U::/1")));
		assertEquals(List.of(in + "::U::/0", in + "::U::/1"), List.copyOf(inputs.getAllInputs(project, in)));
		// getAllOutputs gives the output once per input element that led to it, twice here, and
		// not as a set.
		assertEquals(List.of(out, out), List.copyOf(inputs.getAllOutputs(project, in)));
		assertEquals(List.of(out), List.copyOf(generators.getOutputs(project, gen, gen + "::R::0,12")));
		assertEquals(List.of(gen + "::R::0,12"), List.copyOf(generators.getAllGenerators(project, gen)));
		assertEquals(List.of(out), List.copyOf(generators.getAllOutputs(project, gen)));
	}
}
