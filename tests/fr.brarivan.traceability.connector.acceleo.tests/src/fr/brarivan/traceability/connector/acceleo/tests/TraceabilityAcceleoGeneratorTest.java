/*
 * Checks that TraceabilityAcceleoGenerator, wrapped around a TestGenerator, writes the classes of
 * the shop model and records a phantom for each file, which TraceabilityPhantomProvider reads
 * back. Each test builds a fresh TestWorkspace, initialises the delegate with the model and an
 * output folder, wraps it under a launch ID and runs doGenerate. The test then reads the written
 * files from disk or the phantom of a file. The phantom registry is filled before each test and
 * emptied after it by PhantomContributions, so getPhantom finds the contributed reader. The
 * launcher and phantom tests reuse generate and CUSTOMER.
 */
package fr.brarivan.traceability.connector.acceleo.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.traceability.connector.acceleo.TraceabilityAcceleoGenerator;
import fr.brarivan.traceability.connector.acceleo.internal.phantom.AcceleoTraceabilityPhantom;
import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.connector.AbstractTraceabilityPhantom;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityPhantomProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.eclipse.acceleo.engine.event.AcceleoTextGenerationEvent;
import org.eclipse.acceleo.engine.event.IAcceleoTextGenerationListener;
import org.eclipse.acceleo.traceability.GeneratedFile;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.emf.common.util.BasicMonitor;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.junit.jupiter.api.Test;

/**
 * A generation through the traceability generator writes its files and, for each, the phantom that
 * maps its regions back to the model element and template element that produced them.
 */
public class TraceabilityAcceleoGeneratorTest extends PhantomContributions {

	/**
	 * The text expected from generateClass for Customer: an empty user code area, then the
	 * attributes in model order (name, then email). Offsets such as the one of "email" (114) are
	 * derived from this text.
	 */
	static final String CUSTOMER = "public class Customer {\n\t// Start of user code methods\n\t// End of user code\n" //$NON-NLS-1$
			+ "\tprivate String name;\n\tprivate String email;\n}\n"; //$NON-NLS-1$

	/**
	 * Generates the classes of the shop model into the project's src-gen folder.
	 */
	static IFolder generate(TestWorkspace workspace, String launchID) throws Exception {
		IFolder target = workspace.project.getFolder("src-gen"); //$NON-NLS-1$
		TestGenerator delegate = workspace.generator("generateClass"); //$NON-NLS-1$
		// The delegate gets the model, the output folder as a java.io.File and an empty argument
		// list before the wrapper runs it under launchID.
		delegate.initialize(workspace.model, target.getLocation().toFile(), Collections.emptyList());
		new TraceabilityAcceleoGenerator(delegate, launchID).doGenerate(new BasicMonitor());
		return target;
	}

	@Test
	public void generationWritesItsFilesAndThePhantomOfEachRegion() throws Exception {
		// the project name holds "bin": generator IDs must still name the module source
		TestWorkspace workspace = TestWorkspace.create("cabinet", TestWorkspace.MODULE); //$NON-NLS-1$
		IFolder target = generate(workspace, "launch-shop"); //$NON-NLS-1$

		IFile customer = target.getFile("Customer.java"); //$NON-NLS-1$
		assertEquals(CUSTOMER, new String(Files.readAllBytes(customer.getLocation().toFile().toPath()),
				StandardCharsets.UTF_8));
		assertTrue(target.getFile("Order.java").exists()); //$NON-NLS-1$

		// read back through the contributed reader
		AbstractTraceabilityPhantom read = TraceabilityPhantomProvider.getDefault().getPhantom(customer);
		assertTrue(read instanceof AcceleoTraceabilityPhantom);
		AcceleoTraceabilityPhantom phantom = (AcceleoTraceabilityPhantom)read;
		assertEquals("launch-shop", phantom.getLaunchingID()); //$NON-NLS-1$

		// "email" starts at 114 in CUSTOMER, so the region asked for is 114 to 119, the attribute
		// name alone.
		int email = CUSTOMER.indexOf("email"); //$NON-NLS-1$
		Region emailRegion = new Region(email, email + "email".length()); //$NON-NLS-1$
		EObject attribute = ((EClass)workspace.model.getEClassifier("Customer")).getEStructuralFeature("email"); //$NON-NLS-1$ //$NON-NLS-2$
		// A model-side fragment is the encoded absolute location of the model file, "::U::", then
		// the EMF URI fragment of the attribute in its resource.
		assertEquals(TraceabilityURIUtil.encodeAbsolutePath(workspace.modelFile.getLocation().toString())
				+ "::U::" + attribute.eResource().getURIFragment(attribute), //$NON-NLS-1$
				phantom.getEObjectURIFragmentAt(emailRegion));
		// The generator-side fragment ends with "::R::start,end", the offsets of "a.name" inside
		// the [a.name/] expression of the module text, brackets excluded.
		int expression = TestWorkspace.MODULE.indexOf("a.name/]"); //$NON-NLS-1$
		// The compiled module and its source hold the same text, so the offsets match either file;
		// the path must still be the one of the .mtl source.
		assertEquals(TraceabilityURIUtil.encodeAbsolutePath(workspace.moduleSource.getLocation().toString())
				+ "::R::" + expression + "," + (expression + "a.name".length()), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				phantom.getGeneratorEObjectURIFragmentAt(emailRegion));

		// Inputs and generators are plain absolute locations, not the encoded form used in the
		// fragments.
		assertEquals(Collections.singleton(workspace.modelFile.getLocation().toString()), phantom.getInputs());
		assertEquals(Collections.singleton(workspace.moduleSource.getLocation().toString()), phantom.getGenerators());
	}

	@Test
	public void listenerAddedToTheTraceabilityGeneratorHearsTheGeneration() throws Exception {
		TestWorkspace workspace = TestWorkspace.create("listened", TestWorkspace.MODULE); //$NON-NLS-1$
		final List<String> generated = new ArrayList<String>();
		// Only fileGenerated records anything: the name of each written file, taken from the
		// traceability information of the event.
		IAcceleoTextGenerationListener listener = new IAcceleoTextGenerationListener() {
			public void textGenerated(AcceleoTextGenerationEvent event) {
			}

			public void filePathComputed(AcceleoTextGenerationEvent event) {
			}

			public void fileGenerated(AcceleoTextGenerationEvent event) {
				generated.add(new File(((GeneratedFile)event.getTraceabilityInformation()).getPath()).getName());
			}

			public void generationEnd(AcceleoTextGenerationEvent event) {
			}

			// Returning false declares that this listener does not need the end-of-generation
			// event.
			public boolean listensToGenerationEnd() {
				return false;
			}
		};
		TestGenerator delegate = workspace.generator("generateClass"); //$NON-NLS-1$
		delegate.initialize(workspace.model, workspace.project.getFolder("src-gen").getLocation().toFile(), //$NON-NLS-1$
				Collections.emptyList());
		TraceabilityAcceleoGenerator generator = new TraceabilityAcceleoGenerator(delegate, "launch-listened"); //$NON-NLS-1$
		generator.addGenerationListener(listener);
		generator.doGenerate(new BasicMonitor());

		// The order follows the classifiers of the model, Customer before Order, and shows that
		// the listener added to the wrapper receives the delegate's events.
		assertEquals(List.of("Customer.java", "Order.java"), generated); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void generationOutsideTheWorkspaceWritesItsFiles() throws Exception {
		TestWorkspace workspace = TestWorkspace.create("outside", TestWorkspace.MODULE); //$NON-NLS-1$
		// A temporary directory outside any project, so no IFolder exists for the output; only the
		// text on disk is checked.
		File target = Files.createTempDirectory("acceleo-outside").toFile(); //$NON-NLS-1$
		TestGenerator delegate = workspace.generator("generateClass"); //$NON-NLS-1$
		delegate.initialize(workspace.model, target, Collections.emptyList());

		new TraceabilityAcceleoGenerator(delegate, "launch-outside").doGenerate(new BasicMonitor()); //$NON-NLS-1$

		assertEquals(CUSTOMER, new String(Files.readAllBytes(new File(target, "Customer.java").toPath()), //$NON-NLS-1$
				StandardCharsets.UTF_8));
	}

	@Test
	public void generatorPackagedInAJarIsTracedToItsTemplate() throws Exception {
		TestWorkspace workspace = TestWorkspace.create("jarred", TestWorkspace.MODULE); //$NON-NLS-1$
		final File jar = new File(Files.createTempDirectory("acceleo-jar").toFile(), "generator.jar"); //$NON-NLS-1$ //$NON-NLS-2$
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			// Both the compiled module and its source go into the jar under gen/, with the same
			// text.
			for (String entry : new String[] {"gen/generate.emtl", "gen/generate.mtl" }) { //$NON-NLS-1$ //$NON-NLS-2$
				out.putNextEntry(new ZipEntry(entry));
				out.write(TestWorkspace.MODULE.getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		// the module is read from the jar, at an absolute path: jar:file:/tmp/.../generator.jar!/gen/generate.emtl
		TestGenerator delegate = new TestGenerator("gen/generate", "generateClass") { //$NON-NLS-1$ //$NON-NLS-2$
			@Override
			protected URL findModuleURL(String moduleFileName) throws IOException {
				return new URL("jar:" + jar.toURI() + "!/" + moduleFileName); //$NON-NLS-1$ //$NON-NLS-2$
			}
		};
		IFolder target = workspace.project.getFolder("src-gen"); //$NON-NLS-1$
		delegate.initialize(workspace.model, target.getLocation().toFile(), Collections.emptyList());
		new TraceabilityAcceleoGenerator(delegate, "launch-jar").doGenerate(new BasicMonitor()); //$NON-NLS-1$

		AcceleoTraceabilityPhantom phantom = (AcceleoTraceabilityPhantom)TraceabilityPhantomProvider.getDefault()
				.getPhantom(target.getFile("Customer.java")); //$NON-NLS-1$
		// For a module found in a jar, the generator is recorded as the source path inside the
		// jar, gen/generate.mtl, not as a file-system location.
		assertEquals(Collections.singleton("gen/generate.mtl"), phantom.getGenerators()); //$NON-NLS-1$
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Generates again the classes of the shop model, for the given resources only.
	 */
	private static void regenerate(TestWorkspace workspace, IFolder target, IFile refreshed, boolean preview)
			throws Exception {
		// Same delegate set-up as generate, but the wrapper is given one resource to regenerate
		// and the preview flag.
		TestGenerator delegate = workspace.generator("generateClass"); //$NON-NLS-1$
		delegate.initialize(workspace.model, target.getLocation().toFile(), Collections.emptyList());
		// The launch ID is the one both callers gave to their first generation, so the relaunch
		// refers to that earlier launch.
		new TraceabilityAcceleoGenerator(delegate, "launch-partial", Collections.<IResource>singleton(refreshed), //$NON-NLS-1$
				preview).doGenerate(new BasicMonitor());
	}

	@Test
	public void relaunchOnResourcesRegeneratesOnlyThem() throws Exception {
		TestWorkspace workspace = TestWorkspace.create("partial", TestWorkspace.MODULE); //$NON-NLS-1$
		IFolder target = generate(workspace, "launch-partial"); //$NON-NLS-1$
		File customer = target.getFile("Customer.java").getLocation().toFile(); //$NON-NLS-1$
		File order = target.getFile("Order.java").getLocation().toFile(); //$NON-NLS-1$
		// Both outputs are overwritten through java.nio, outside the workspace API.
		Files.write(customer.toPath(), "edited".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		Files.write(order.toPath(), "edited".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		// The refresh brings the workspace back in step with the edited files before the partial
		// relaunch reads them.
		target.refreshLocal(IResource.DEPTH_INFINITE, null);

		regenerate(workspace, target, target.getFile("Customer.java"), false); //$NON-NLS-1$

		// Only the given resource is regenerated: Customer gets its generated text back while
		// Order keeps the edit.
		assertEquals(CUSTOMER, read(customer));
		assertEquals("edited", read(order)); //$NON-NLS-1$
	}

	@Test
	public void previewWritesToThePreviewFolderOnly() throws Exception {
		TestWorkspace workspace = TestWorkspace.create("previewed", TestWorkspace.MODULE); //$NON-NLS-1$
		IFolder target = generate(workspace, "launch-partial"); //$NON-NLS-1$
		File customer = target.getFile("Customer.java").getLocation().toFile(); //$NON-NLS-1$
		Files.write(customer.toPath(), "edited".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		target.refreshLocal(IResource.DEPTH_INFINITE, null);

		// With preview set to true, the regenerated text goes to the project's
		// .traceability/preview folder instead of the target.
		regenerate(workspace, target, target.getFile("Customer.java"), true); //$NON-NLS-1$

		// The edited output is left as it was; only the preview copy holds the regenerated text.
		assertEquals("edited", read(customer)); //$NON-NLS-1$
		File preview = workspace.project.getFolder(".traceability/preview").getLocation().toFile(); //$NON-NLS-1$
		assertEquals(CUSTOMER, read(new File(preview, "Customer.java"))); //$NON-NLS-1$
		// The preview folder holds only the requested file; Order, which was not asked for, is not
		// written there.
		assertFalse(new File(preview, "Order.java").exists()); //$NON-NLS-1$
	}
}
