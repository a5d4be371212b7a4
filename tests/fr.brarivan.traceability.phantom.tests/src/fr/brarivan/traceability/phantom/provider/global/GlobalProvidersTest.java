/*
 * Each test drives one project-wide provider on a project of its own. It records entries, commits
 * them and reads the phantom file under .traceability back through PhantomProviderUtil, then
 * compares that with what the provider answers. Most providers commit through writePhantomBuffers;
 * the patch and manual tests read the file with no such call. Files are named by their path
 * registry codes, computed by code(). The not-generated list is kept as a file inside the
 * generated folder and is read back by fresh provider instances.
 */
package fr.brarivan.traceability.phantom.provider.global;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.core.utils.TraceabilityEcoreUtil;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.internal.global.GeneratorsOutputsPhantom;
import fr.brarivan.traceability.phantom.internal.global.InputsOutputsPhantom;
import fr.brarivan.traceability.phantom.internal.global.LaunchingPhantom;
import fr.brarivan.traceability.phantom.internal.global.ManualRegistryPhantom;
import fr.brarivan.traceability.phantom.internal.global.MetatypesOutputsPhantom;
import fr.brarivan.traceability.phantom.internal.global.PatchPhantom;
import fr.brarivan.traceability.phantom.internal.global.PathRegistryPhantom;
import fr.brarivan.traceability.phantom.internal.global.TargetFolderPhantom;
import fr.brarivan.traceability.phantom.provider.PhantomProviderUtil;
import fr.brarivan.traceability.phantom.tests.TestProjects;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.EcorePackage;
import org.junit.jupiter.api.Test;

/**
 * Each project-wide provider records entries, commits them to its phantom file under
 * .traceability, and a fresh read of that file gives them back.
 */
public class GlobalProvidersTest {

	private static final NullProgressMonitor MONITOR = new NullProgressMonitor();

	/** The code a file's location has in its project's path registry. */
	private static String code(IFile file) {
		return PathRegistryPhantomProvider.getDefault().encode(file.getProject(),
				TraceabilityURIUtil.encodeAbsolutePath(file.getLocation().toString()));
	}

	/** A fresh read of a committed phantom file. */
	private static Object read(IProject project, String name) {
		return PhantomProviderUtil.readPhantom(project.getFile(".traceability/" + name)); //$NON-NLS-1$
	}

	@Test
	public void pathRegistryEncodesAndDecodesPerProject() throws CoreException {
		IProject first = TestProjects.create("registry1", true);
		IProject second = TestProjects.create("registry2", true);
		IProject plain = TestProjects.create("registry3", false);
		PathRegistryPhantomProvider registry = PathRegistryPhantomProvider.getDefault();

		// Codes are handed out from "0" in registration order within a project: the model gets "0"
		// and the template "1".
		String model = registry.encodeAndRegisterAsModel(first, "WORKSPACE_LOCATION/x/m.xmi");
		String text = registry.encodeAndRegisterAsText(first, "WORKSPACE_LOCATION/x/a.mtl");
		assertEquals("0", model);
		assertEquals("1", text);
		// Encoding a path that is already registered gives its existing code back.
		assertEquals(model, registry.encode(first, "WORKSPACE_LOCATION/x/m.xmi"));
		// codes are given per project
		assertEquals("0", registry.encode(second, "WORKSPACE_LOCATION/x/a.mtl"));
		assertEquals("WORKSPACE_LOCATION/x/a.mtl", registry.decode(first, text));
		// encode registered the template in the second project, since decoding "0" there finds it.
		assertEquals("WORKSPACE_LOCATION/x/a.mtl", registry.decode(second, "0"));
		assertTrue(registry.isModel(first, model));
		assertFalse(registry.isText(first, model));
		assertTrue(registry.isText(first, text));
		// An unknown code decodes to the empty string, not to null.
		assertEquals("", registry.decode(first, "7"));
		// a project without the traceability nature has no registry
		assertEquals("", registry.encode(plain, "WORKSPACE_LOCATION/x/m.xmi"));

		// The saved registry keeps the paths and the model or text kind of each code.
		registry.writePhantomBuffers();
		PathRegistryPhantom saved = (PathRegistryPhantom) read(first, ".pathRegistry");
		assertEquals("WORKSPACE_LOCATION/x/m.xmi", saved.decode("0"));
		assertTrue(saved.isModel("0"));
		assertTrue(saved.isText("1"));
		assertEquals("WORKSPACE_LOCATION/x/a.mtl", registry.decode(first, "1"));
	}

	@Test
	public void inputsAndGeneratorsOfAnOutputAreReplacedOnEachAdd() throws CoreException {
		IProject project = TestProjects.create("inout", true);
		IFile output = TestProjects.file(project, "src-gen/A.java", "A");
		InputsOutputsPhantomProvider inputs = InputsOutputsPhantomProvider.getDefault();
		GeneratorsOutputsPhantomProvider generators = GeneratorsOutputsPhantomProvider.getDefault();

		inputs.add(List.of("m1", "m2"), output, MONITOR);
		generators.add(List.of("g1"), output, MONITOR);
		inputs.writePhantomBuffers();
		generators.writePhantomBuffers();
		// Entries are keyed by the output's registry code, while the inputs and generators here
		// are plain strings.
		String out = code(output);
		assertEquals(List.of("m1", "m2"), List.copyOf(((InputsOutputsPhantom) read(project, ".inputsOutputs")).getInputs(out)));
		assertEquals(List.of("g1"), List.copyOf(((GeneratorsOutputsPhantom) read(project, ".generatorsOutputs")).getGenerators(out)));
		assertTrue(inputs.isOutput(output));
		assertTrue(inputs.isInput(project, "m1"));
		assertEquals(List.of(out), List.copyOf(inputs.getOutputs(project, "m2")));
		assertTrue(generators.isGenerator(project, "g1"));
		assertEquals(List.of("g1"), generators.getGeneratorFiles(output));

		// Each add replaces the lists of the output: "m1" was an input of this output alone, so it
		// is no longer an input in the project.
		inputs.add(List.of("m3"), output, MONITOR);
		generators.add(List.of("g2", "g3"), output, MONITOR);
		inputs.writePhantomBuffers();
		generators.writePhantomBuffers();
		assertEquals(List.of("m3"), List.copyOf(((InputsOutputsPhantom) read(project, ".inputsOutputs")).getInputs(out)));
		assertFalse(inputs.isInput(project, "m1"));
		assertEquals(List.of("g2", "g3"), generators.getGeneratorFiles(output));
		assertFalse(generators.isGenerator(project, "g1"));
	}

	@Test
	public void metatypesLeadToTheirOutputFiles() throws CoreException {
		IProject project = TestProjects.create("metatypes", true);
		IFile output = TestProjects.file(project, "src-gen/M.java", "M");
		MetatypesOutputsPhantomProvider metatypes = MetatypesOutputsPhantomProvider.getDefault();
		String eClass = TraceabilityEcoreUtil.getQualifiedName(EcorePackage.Literals.ECLASS);

		// The metatype is stored by qualified name, and getOutputFiles is queried with the EClass
		// itself.
		metatypes.add(Set.of(eClass), output, MONITOR);
		metatypes.writePhantomBuffers();
		MetatypesOutputsPhantom saved = (MetatypesOutputsPhantom) read(project, ".metaTypesOutputs");
		assertEquals(List.of(output), saved.getOutputFiles(project, EcorePackage.Literals.ECLASS));
		assertEquals(List.of(output), metatypes.getOutputFiles(EcorePackage.Literals.ECLASS));
		// A metatype that was never recorded gives an empty list.
		assertEquals(List.of(), metatypes.getOutputFiles(EcorePackage.Literals.EPACKAGE));
	}

	@Test
	public void metatypesKnowTheOutputTheyWereAddedFor() throws CoreException {
		IProject project = TestProjects.create("metatypes2", true);
		IFile output = TestProjects.file(project, "src-gen/M.java", "M");
		// The phantom is used directly, with no provider and no file.
		MetatypesOutputsPhantom phantom = new MetatypesOutputsPhantom();

		phantom.add(Set.of("any.Type"), output);
		assertTrue(phantom.hasOutput(output));
	}

	@Test
	public void launchesKeepTheirFilesWhenAnotherLaunchIsCleared() throws CoreException {
		IProject project = TestProjects.create("launching", true);
		IFile a = TestProjects.file(project, "src-gen/a.txt", "a");
		IFile b = TestProjects.file(project, "src-gen/b.txt", "b");
		IFile c = TestProjects.file(project, "src-gen2/c.txt", "c");
		LaunchingPhantomProvider launching = LaunchingPhantomProvider.getDefault();

		// b is listed under L1 by add and then given to L2 by update, so the saved file lists a, b
		// and c for L1 while b's launch is L2.
		launching.add("L1", List.of(a, b, c), MONITOR);
		launching.update("L2", List.of(b), MONITOR);
		launching.writePhantomBuffers();
		LaunchingPhantom saved = (LaunchingPhantom) read(project, ".launcher");
		assertEquals(List.of(code(a), code(b), code(c)), List.copyOf(saved.getGeneratedFiles("L1")));
		assertEquals("L2", saved.getLaunchID(b));
		assertEquals(Set.of("L1", "L2"), launching.getLaunchingIDs(project));

		// clearing L2 leaves b generated by L1
		launching.clear(project, "L2", MONITOR);
		// b stays generated because L1 still lists it.
		assertTrue(launching.isGenerated(b));
		assertEquals("L1", launching.getLaunchID(b));
		assertEquals(Set.of("L1"), launching.getLaunchingIDs(project));

		// clearing L1 in src-gen leaves what L1 made in src-gen2
		launching.clear(project, "L1", Set.of(project.getFolder("src-gen")), MONITOR);
		// The folder set limits the clearing to src-gen: a and b are dropped, and c in src-gen2
		// stays in the written file.
		assertFalse(launching.isGenerated(a));
		assertFalse(launching.isGenerated(b));
		assertTrue(launching.isGenerated(c));
		assertEquals(List.of(code(c)), List.copyOf(((LaunchingPhantom) read(project, ".launcher")).getGeneratedFiles("L1")));
	}

	@Test
	public void targetFoldersHoldTheirFilesOnly() throws CoreException {
		IProject project = TestProjects.create("target", true);
		IFile inside = TestProjects.file(project, "src-gen/p/a.txt", "a");
		IFile beside = TestProjects.file(project, "src-gen2/b.txt", "b");
		TargetFolderPhantomProvider targets = TargetFolderPhantomProvider.getDefault();

		// Files at any depth below the registered folder count, and so does the folder itself;
		// src-gen2 does not, even though its name starts with src-gen.
		targets.add("L1", project.getFolder("src-gen"), MONITOR);
		targets.writePhantomBuffers();
		assertTrue(((TargetFolderPhantom) read(project, ".launcherTarget")).isInGeneratedTarget(inside));
		assertTrue(targets.isInGeneratedTarget(inside));
		assertTrue(targets.isInGeneratedTarget(project.getFolder("src-gen")));
		assertFalse(targets.isInGeneratedTarget(beside));
	}

	@Test
	public void patchesAreWrittenAtOnceAndCleared() throws CoreException {
		IProject project = TestProjects.create("patch", true);
		IFile file = TestProjects.file(project, "src-gen/A.java", "A");
		PatchPhantomProvider patches = PatchPhantomProvider.getDefault();

		patches.add(file, "first", MONITOR);
		patches.add(file, "second", MONITOR);
		// No buffer is written, yet the file read right after the adds holds both patches in
		// order.
		assertEquals(List.of("first", "second"), List.copyOf(((PatchPhantom) read(project, ".patchPhantom")).getPatchs(code(file))));
		assertEquals(List.of("first", "second"), List.copyOf(patches.getPatchContent(file)));

		// Clearing is written at once too, so both the file and the provider are empty.
		patches.clear(file, MONITOR);
		assertTrue(((PatchPhantom) read(project, ".patchPhantom")).getPatchs(code(file)).isEmpty());
		assertTrue(patches.getPatchContent(file).isEmpty());
	}

	@Test
	public void manualLinksAreKeptPerResourceAndPerElement() throws CoreException {
		IProject project = TestProjects.create("manual", true);
		IFile input = TestProjects.file(project, "model/m.xmi", "<xmi/>");
		IFile generator = TestProjects.file(project, "gen/a.mtl", "a");
		IFile output = TestProjects.file(project, "src-gen/A.java", "A");
		String in = code(input);
		String gen = code(generator);
		String out = code(output);
		ManualPhantomProvider manual = ManualPhantomProvider.getDefault();

		manual.addResourceMapping(project, in, out, gen);
		manual.addLink(project, in, gen);
		// The manual registry is read back with no buffer write, so these calls commit at once.
		ManualRegistryPhantom saved = (ManualRegistryPhantom) read(project, ".manualRegistry");
		assertTrue(saved.isInput(in));
		assertTrue(saved.isOutput(out));
		assertTrue(saved.isGenerator(gen));
		assertTrue(manual.hasLinks(project, in));
		assertEquals(List.of(out), List.copyOf(manual.getResourceOutputMappingFromInput(project, in)));
		assertEquals(List.of(gen), List.copyOf(manual.getResourceGeneratorMappingFromOutput(project, out)));

		// Element parts are given without the resource code; answers carry the full IDs, such as
		// the input code followed by "::U::/0".
		manual.addElementInputElementOutputMapping(project, in, "::U::/0", out, "::R::10,20");
		manual.addElementGeneratorElementOutputMapping(project, gen, "::R::0,1", out, "::R::10,20");
		assertTrue(project.getFile(".traceability/manual/input" + input.getFullPath() + ".traceability").exists());
		// an output region inside the recorded one leads back to the input and generator elements
		assertEquals(List.of(in + "::U::/0"), List.copyOf(manual.getInputElementMappingFromOutput(project, out + "::R::12,15")));
		assertEquals(List.of(gen + "::R::0,1"), List.copyOf(manual.getGeneratorElementMappingFromOutput(project, out + "::R::12,15")));
		// The recorded output region (10, 20) is given back as it was stored.
		assertEquals(List.of(out + "::R::10,20"), List.copyOf(manual.getElementOutputMappingFromInput(project, out, in + "::U::/0")));
		assertEquals(List.of(in + "::U::/0"), List.copyOf(manual.getElementInputMappingFromOutput(project, in, out + "::R::11,12")));
	}

	@Test
	public void manualElementQueriesOfAResourceWithoutElementsAreEmpty() throws CoreException {
		IProject project = TestProjects.create("manualempty", true);
		String in = code(TestProjects.file(project, "model/m.xmi", "<xmi/>"));
		String out = code(TestProjects.file(project, "src-gen/A.java", "A"));
		ManualPhantomProvider manual = ManualPhantomProvider.getDefault();

		// A project with no manual records answers with empty collections, not null.
		assertTrue(manual.getInputElementMappingFromOutput(project, out + "::R::1,2").isEmpty());
		assertTrue(manual.getGeneratorElementMappingFromOutput(project, out + "::R::1,2").isEmpty());
		assertTrue(manual.getAllElementOutputsMapping(project, out).isEmpty());
		assertTrue(manual.getAllElementInputsMapping(project, in).isEmpty());
	}

	@Test
	public void notGeneratedFilesAreListedBesideThem() throws CoreException {
		IProject project = TestProjects.create("notgenerated", true);
		IFile a = TestProjects.file(project, "src-gen/a.txt", "a");
		IFile b = TestProjects.file(project, "src-gen/b.txt", "b");
		// The provider is created with new and not through getDefault, so each instance relies on
		// the list file for its state.
		NotGeneratedPhantomProvider marks = new NotGeneratedPhantomProvider();

		marks.add(a);
		marks.add(b);
		marks.commit();
		IFile list = project.getFile("src-gen/" + NotGeneratedPhantomProvider.PHANTOM_NOTGENERATED_FILE);
		// The committed list holds names relative to the folder, separated by newlines, with no
		// trailing newline.
		assertEquals("a.txt\nb.txt", ResourcesUtil.getFileContent(list));
		NotGeneratedPhantomProvider fresh = new NotGeneratedPhantomProvider();
		// A fresh instance finds a, so it reads the committed list.
		assertTrue(fresh.contains(a));

		fresh.remove(a);
		fresh.commit();
		NotGeneratedPhantomProvider again = new NotGeneratedPhantomProvider();
		// A third instance sees the removal of a only because it was committed.
		assertFalse(again.contains(a));
		assertTrue(again.contains(b));
	}
}
