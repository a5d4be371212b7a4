package fr.brarivan.traceability.connector.acceleo.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.traceability.connector.acceleo.internal.launch.AcceleoGenerationLauncher;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityPhantomProvider;
import fr.brarivan.traceability.ui.IGenerationLauncher;
import fr.brarivan.traceability.ui.internal.extension.TraceabilityRegistry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The launcher contributed to the traceability UI relaunches and previews, from its launch
 * configuration, a generation recorded under a launch ID. It is called as the preview action calls it,
 * from just behind that action's licence call.
 */
public class AcceleoGenerationLauncherTest extends PhantomContributions {

	private ILaunchConfiguration configuration;

	/**
	 * @return the launcher of this plug-in among the contributions read by the traceability UI (its
	 *         registry is filled here as its registry listener, internal to the UI plug-in, fills it)
	 */
	private static IGenerationLauncher launcher() {
		TraceabilityRegistry.clearRegistry();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
				TraceabilityRegistry.GENERATION_LAUNCHER_EXTENSION_POINT)) {
			TraceabilityRegistry.add(element);
		}
		for (IGenerationLauncher launcher : TraceabilityRegistry.getRegisteredGenerationLaunchers()) {
			if (launcher instanceof AcceleoGenerationLauncher) {
				return launcher;
			}
		}
		throw new AssertionError("no Acceleo generation launcher contributed"); //$NON-NLS-1$
	}

	/**
	 * Generates the shop model's classes under the given launch ID, and saves the launch configuration of
	 * that name.
	 */
	private IFolder launch(TestWorkspace workspace, String launchID) throws Exception {
		IFolder target = TraceabilityAcceleoGeneratorTest.generate(workspace, launchID);
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationWorkingCopy copy = manager.getLaunchConfigurationType(
				"org.eclipse.acceleo.ide.ui.launching.launchConfigurationType").newInstance(null, launchID); //$NON-NLS-1$
		copy.setAttribute("org.eclipse.jdt.launching.PROJECT_ATTR", "fr.brarivan.traceability.connector.acceleo"); //$NON-NLS-1$ //$NON-NLS-2$
		copy.setAttribute("org.eclipse.jdt.launching.MAIN_TYPE", LaunchedGenerator.class.getName()); //$NON-NLS-1$
		copy.setAttribute("org.eclipse.acceleo.ide.ui.MODEL_PATH", workspace.modelFile.getFullPath().toString()); //$NON-NLS-1$
		copy.setAttribute("org.eclipse.acceleo.ide.ui.TARGET_PATH", target.getFullPath().toString()); //$NON-NLS-1$
		configuration = copy.doSave();
		LaunchedGenerator.module = workspace.module.getLocation().removeFileExtension().toString();
		return target;
	}

	@AfterEach
	public void deleteConfiguration() throws CoreException {
		if (configuration != null) {
			configuration.delete();
		}
	}

	private static String read(IFile file) throws Exception {
		return new String(Files.readAllBytes(file.getLocation().toFile().toPath()), StandardCharsets.UTF_8);
	}

	private static void write(IFile file, String text) throws Exception {
		Files.write(file.getLocation().toFile().toPath(), text.getBytes(StandardCharsets.UTF_8));
		file.refreshLocal(IResource.DEPTH_ZERO, null);
	}

	@Test
	public void relaunchRegeneratesTheGivenFilesOnly() throws Exception {
		TestWorkspace workspace = TestWorkspace.create("relaunched", TestWorkspace.MODULE); //$NON-NLS-1$
		IFolder target = launch(workspace, "launch-relaunched"); //$NON-NLS-1$
		IFile customer = target.getFile("Customer.java"); //$NON-NLS-1$
		IFile order = target.getFile("Order.java"); //$NON-NLS-1$
		customer.delete(true, null);
		write(order, "edited"); //$NON-NLS-1$

		IGenerationLauncher launcher = launcher();
		assertTrue(launcher.canRelaunch("launch-relaunched")); //$NON-NLS-1$
		assertTrue(launcher.relaunch("launch-relaunched", Collections.<IResource>singleton(customer), //$NON-NLS-1$
				new NullProgressMonitor()));

		assertTrue(customer.exists());
		assertEquals(TraceabilityAcceleoGeneratorTest.CUSTOMER, read(customer));
		assertEquals("edited", read(order)); //$NON-NLS-1$
	}

	@Test
	public void previewWritesThePreviewFolderAndLeavesTheOutput() throws Exception {
		TestWorkspace workspace = TestWorkspace.create("launchpreviewed", TestWorkspace.MODULE); //$NON-NLS-1$
		IFolder target = launch(workspace, "launch-previewed"); //$NON-NLS-1$
		IFile customer = target.getFile("Customer.java"); //$NON-NLS-1$
		write(customer, "edited"); //$NON-NLS-1$

		IContainer container = launcher().launchPreview("launch-previewed", //$NON-NLS-1$
				Collections.<IResource>singleton(customer), new NullProgressMonitor());

		// the preview action compares the returned container with its project's preview folder
		assertEquals(target, container);
		IFile preview = workspace.project.getFolder(".traceability/preview").getFile("Customer.java"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(preview.exists());
		assertEquals(TraceabilityAcceleoGeneratorTest.CUSTOMER, read(preview));
		assertFalse(new File(preview.getParent().getLocation().toFile(), "Order.java").exists()); //$NON-NLS-1$
		assertEquals("edited", read(customer)); //$NON-NLS-1$
	}

	@Test
	public void relaunchRecordsTheModelByItsLocation() throws Exception {
		TestWorkspace workspace = TestWorkspace.create("relaunchedinput", TestWorkspace.MODULE); //$NON-NLS-1$
		IFile customer = launch(workspace, "launch-relaunchedinput").getFile("Customer.java"); //$NON-NLS-1$ //$NON-NLS-2$

		// the launcher loads the model by its platform:/resource URI, the first generation by its file: URI
		assertTrue(launcher().relaunch("launch-relaunchedinput", Collections.<IResource>emptySet(), //$NON-NLS-1$
				new NullProgressMonitor()));

		assertEquals(Collections.singleton(workspace.modelFile.getLocation().toString()),
				TraceabilityPhantomProvider.getDefault().getPhantom(customer).getInputs());
	}

	@Test
	public void launchWithoutConfigurationIsNotRelaunched() throws Exception {
		IGenerationLauncher launcher = launcher();
		Set<IResource> none = Collections.emptySet();

		assertFalse(launcher.canRelaunch("launch-unknown")); //$NON-NLS-1$
		assertFalse(launcher.relaunch("launch-unknown", none, new NullProgressMonitor())); //$NON-NLS-1$
		assertNull(launcher.launchPreview("launch-unknown", none, new NullProgressMonitor())); //$NON-NLS-1$
	}
}
