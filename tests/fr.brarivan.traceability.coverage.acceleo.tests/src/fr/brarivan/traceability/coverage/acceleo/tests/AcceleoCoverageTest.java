package fr.brarivan.traceability.coverage.acceleo.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.traceability.coverage.acceleo.AcceleoCoverage;
import fr.brarivan.traceability.coverage.acceleo.listener.Region;
import fr.brarivan.traceability.coverage.acceleo.listener.data.AcceleoCoveragePhantomProvider;
import fr.brarivan.traceability.coverage.acceleo.ui.action.AcceleoCoverageMarkerUtils;
import fr.brarivan.traceability.ui.IGenerationLauncher;
import fr.brarivan.traceability.ui.internal.extension.TraceabilityRegistry;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;

/**
 * A generation, launched from its launch configuration, records the template regions that produced
 * text; the toggle of the template editor puts them on the template file as markers and takes them
 * off again.
 */
public class AcceleoCoverageTest {

	/** One class per model class: its attributes, and its references (the model has none). */
	static final String MODULE = "[module generate('http://www.eclipse.org/emf/2002/Ecore')/]\n" //$NON-NLS-1$
			+ "[template public generateClass(c : EClass)]\n" //$NON-NLS-1$
			+ "[file (c.name + '.java', false)]\n" //$NON-NLS-1$
			+ "public class [c.name/] {\n" //$NON-NLS-1$
			+ "[for (a : EAttribute | c.eAttributes)]\n" //$NON-NLS-1$
			+ "\tprivate String [a.name/];\n" //$NON-NLS-1$
			+ "[/for]\n" //$NON-NLS-1$
			+ "[for (r : EReference | c.eReferences)]\n" //$NON-NLS-1$
			+ "\tprivate Object [r.name/];\n" //$NON-NLS-1$
			+ "[/for]\n" //$NON-NLS-1$
			+ "}\n" //$NON-NLS-1$
			+ "[/file]\n" //$NON-NLS-1$
			+ "[/template]\n"; //$NON-NLS-1$

	private static final String DECORATOR_ID = "fr.brarivan.traceability.coverage.acceleo.decorator"; //$NON-NLS-1$

	/** The region of a text of the module, from the given occurrence of "from" to "to". */
	private static String region(String from, int occurrence, String to) {
		int start = -1;
		for (int i = 0; i <= occurrence; i++) {
			start = MODULE.indexOf(from, start + 1);
		}
		return start + "," + MODULE.indexOf(to, start); //$NON-NLS-1$
	}

	/**
	 * Creates a module project (module source in src, compiled module in bin, a model of two classes
	 * with attributes) and its launch configuration, and generates through the launcher contributed to
	 * the traceability UI (read as the UI's start-up reads it), as the preview action calls it.
	 * 
	 * @return the module source
	 */
	private static IFile generate(String projectName) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		IFile source = file(project, "src/gen/generate.mtl"); //$NON-NLS-1$
		IFile module = file(project, "bin/gen/generate.emtl"); //$NON-NLS-1$

		EPackage shop = EcoreFactory.eINSTANCE.createEPackage();
		shop.setName("shop"); //$NON-NLS-1$
		for (String name : new String[] {"Customer", "Order" }) { //$NON-NLS-1$ //$NON-NLS-2$
			EClass eClass = EcoreFactory.eINSTANCE.createEClass();
			eClass.setName(name);
			EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
			attribute.setName("id"); //$NON-NLS-1$
			attribute.setEType(EcorePackage.Literals.ESTRING);
			eClass.getEStructuralFeatures().add(attribute);
			shop.getEClassifiers().add(eClass);
		}

		Resource model = new XMIResourceImpl(URI.createPlatformResourceURI("/" + projectName + "/model/shop.ecore", true)); //$NON-NLS-1$
		model.getContents().add(shop);
		model.save(null);
		project.getFolder("src-gen").create(true, true, null); //$NON-NLS-1$
		ILaunchConfigurationWorkingCopy copy = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(
				"org.eclipse.acceleo.ide.ui.launching.launchConfigurationType").newInstance(null, projectName); //$NON-NLS-1$
		copy.setAttribute("org.eclipse.jdt.launching.PROJECT_ATTR", AcceleoCoverage.PLUGIN_ID); //$NON-NLS-1$
		copy.setAttribute("org.eclipse.jdt.launching.MAIN_TYPE", CoverageGenerator.class.getName()); //$NON-NLS-1$
		copy.setAttribute("org.eclipse.acceleo.ide.ui.MODEL_PATH", "/" + projectName + "/model/shop.ecore"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		copy.setAttribute("org.eclipse.acceleo.ide.ui.TARGET_PATH", "/" + projectName + "/src-gen"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		copy.doSave();
		CoverageGenerator.moduleName = module.getLocation().removeFileExtension().toString();
		TraceabilityRegistry.clearRegistry();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
				TraceabilityRegistry.GENERATION_LAUNCHER_EXTENSION_POINT)) {
			TraceabilityRegistry.add(element);
		}
		for (IGenerationLauncher launcher : TraceabilityRegistry.getRegisteredGenerationLaunchers()) {
			if (launcher.canRelaunch(projectName)) {
				launcher.relaunch(projectName, Collections.<IResource>emptySet(), new NullProgressMonitor());
			}
		}
		return source;
	}

	private static IFile file(IProject project, String path) throws CoreException {
		IFile file = project.getFile(new Path(path));
		folders(file.getParent());
		file.create(new ByteArrayInputStream(MODULE.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	private static void folders(IContainer container) throws CoreException {
		if (container instanceof IFolder && !container.exists()) {
			folders(container.getParent());
			((IFolder)container).create(true, true, null);
		}
	}

	@Test
	public void launchedGenerationRecordsTheTemplateRegionsThatProducedText() throws Exception {
		IFile source = generate("coverage-recorded"); //$NON-NLS-1$
		IFile module = source.getProject().getFile("bin/gen/generate.emtl"); //$NON-NLS-1$

		AcceleoCoveragePhantomProvider provider = AcceleoCoveragePhantomProvider.getDefault();
		provider.clearCache();
		Set<String> recorded = new TreeSet<String>();
		for (Region region : provider.getGeneratedRegions(module)) {
			recorded.add(region.getStart() + "," + region.getEnd()); //$NON-NLS-1$
		}

		// the texts and expressions of the class and its attributes; nothing of the references loop
		Set<String> expected = new TreeSet<String>();
		expected.add(region("public class ", 0, "[c.name/]")); //$NON-NLS-1$ //$NON-NLS-2$
		expected.add(region("c.name/]", 0, "/]")); //$NON-NLS-1$ //$NON-NLS-2$
		expected.add(region(" {\n", 0, "[for")); //$NON-NLS-1$ //$NON-NLS-2$
		expected.add(region("\tprivate String ", 0, "[a.name/]")); //$NON-NLS-1$ //$NON-NLS-2$
		expected.add(region("a.name/]", 0, "/]")); //$NON-NLS-1$ //$NON-NLS-2$
		expected.add(region(";\n", 0, "[/for]")); //$NON-NLS-1$ //$NON-NLS-2$
		expected.add(region("}\n", 0, "[/file]")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(expected, recorded);
	}

	@Test
	public void unreadableCoverageFileIsReplacedAndOverlappingRegionsCountOnce() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("coverage-overlap"); //$NON-NLS-1$
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		IFile module = file(project, "bin/gen/generate.emtl"); //$NON-NLS-1$
		// a coverage file that holds no serialized phantom
		file(project, AcceleoCoveragePhantomProvider.COVERAGE_FOLDER + "/bin/gen/generate.acceleocoverage"); //$NON-NLS-1$
		AcceleoCoveragePhantomProvider provider = AcceleoCoveragePhantomProvider.getDefault();
		provider.clearCache();
		assertTrue(provider.getUsedRegions(module).isEmpty());

		provider.addUsedRegion(module, new Region(10, 30, "a")); //$NON-NLS-1$
		provider.addUsedRegion(module, new Region(20, 40, "b")); //$NON-NLS-1$
		provider.clearCache();
		// [10,30] and [20,40] cover [10,40]: 30 of the block's 100
		assertEquals(0.3f, provider.getUsedCoverageRatio(module, 0, 100), 0.001f);
	}

	@Test
	public void toggleOfTheTemplateEditorMarksTheTemplateFileAndUnmarksIt() throws Exception {
		IFile source = generate("coverage-toggled"); //$NON-NLS-1$
		IEditorPart editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				source);
		assertEquals("org.eclipse.acceleo.ide.ui.editors.template.AcceleoEditor", editor.getSite().getId()); //$NON-NLS-1$
		IAction action = ((ActionContributionItem)editor.getEditorSite().getActionBars().getToolBarManager().find(
				"fr.brarivan.traceability.coverage.acceleo.toggleCoverage")).getAction(); //$NON-NLS-1$

		action.run();
		IMarker[] markers = source.findMarkers(AcceleoCoverageMarkerUtils.GENERATED_ELEMENT_MARKED_ID, false,
				IResource.DEPTH_ZERO);
		assertEquals(7, markers.length);
		Set<String> marked = new TreeSet<String>();
		for (IMarker marker : markers) {
			marked.add(marker.getAttribute(IMarker.CHAR_START, -1) + "," + marker.getAttribute(IMarker.CHAR_END, -1)); //$NON-NLS-1$
		}
		assertTrue(marked.contains(region("a.name/]", 0, "/]"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(PlatformUI.getWorkbench().getDecoratorManager().getEnabled(DECORATOR_ID));

		action.run();
		assertEquals(0, source.findMarkers(AcceleoCoverageMarkerUtils.GENERATED_ELEMENT_MARKED_ID, false,
				IResource.DEPTH_ZERO).length);
		assertFalse(PlatformUI.getWorkbench().getDecoratorManager().getEnabled(DECORATOR_ID));
		editor.getSite().getPage().closeEditor(editor, false);
	}
}
