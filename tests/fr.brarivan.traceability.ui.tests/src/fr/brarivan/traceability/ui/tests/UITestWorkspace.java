package fr.brarivan.traceability.ui.tests;

import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.phantom.connector.TraceabilityPhantomService;
import fr.brarivan.traceability.phantom.thread.PhantomIOPool;
import fr.brarivan.traceability.ui.internal.extension.TraceabilityRegistry;
import fr.brarivan.traceability.ui.internal.extension.generationlauncher.GenerationLauncherRegistryListener;
import fr.brarivan.traceability.ui.internal.extension.resourcehandler.ResourceHandlerRegistryListener;
import fr.brarivan.traceability.ui.internal.extension.resourcelocator.ResourceLocatorRegistryListener;
import fr.brarivan.traceability.ui.internal.extension.semanticadapter.SemanticAdapterRegistryListener;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.osgi.framework.Bundle;

/**
 * A traceability project in the workspace, with one generated file traced back to its model and
 * template. The licence stand-in refuses, so the plug-ins' start-up never reads the extension
 * points: the tests read them as start-up would, from just behind the licence call.
 */
public final class UITestWorkspace {

	public static final String NATURE = "fr.brarivan.traceability.TraceabilityNature"; //$NON-NLS-1$

	public static final String GENERATED_TEXT = "class A {\n\tint a;\n}\n"; //$NON-NLS-1$

	public final IProject project;

	public final IFile model;

	public final EPackage source;

	public final IFile template;

	public final IFile generated;

	private UITestWorkspace(String name) throws Exception {
		readContributions();
		project = project(name);
		template = file(project, "gen/a.mtl", "[template public a(p : EPackage)]class A {}[/template]"); //$NON-NLS-1$ //$NON-NLS-2$
		Resource resource = new XMIResourceImpl(URI.createPlatformResourceURI("/" + name + "/model/m.ecore", true)); //$NON-NLS-1$ //$NON-NLS-2$
		source = EcoreFactory.eINSTANCE.createEPackage();
		source.setName("m"); //$NON-NLS-1$
		resource.getContents().add(source);
		resource.save(null);
		model = project.getFile("model/m.ecore"); //$NON-NLS-1$
		model.refreshLocal(0, null);
		generated = file(project, "src-gen/A.java", GENERATED_TEXT); //$NON-NLS-1$
		TraceabilityPhantomService.createPhantomFromExtensionPoint(generated, "launch", //$NON-NLS-1$
				new UITestElement(generated, source, template, new Region(33, 43)), 1L, new NullProgressMonitor());
		PhantomIOPool.INSTANCE.requestTermination();
	}

	/**
	 * A new traceability project holding a model, a template and the file generated from them.
	 */
	public static UITestWorkspace create(String name) throws Exception {
		return new UITestWorkspace(name);
	}

	/**
	 * A new open project with the traceability nature.
	 */
	public static IProject project(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] {NATURE });
		project.setDescription(description, null);
		return project;
	}

	/**
	 * A new file, with its folders.
	 */
	public static IFile file(IProject project, String path, String text) throws CoreException {
		IFile file = project.getFile(new Path(path));
		IContainer parent = file.getParent();
		if (parent instanceof IFolder && !parent.exists()) {
			createFolder((IFolder) parent);
		}
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	private static void createFolder(IFolder folder) throws CoreException {
		if (folder.getParent() instanceof IFolder && !folder.getParent().exists()) {
			createFolder((IFolder) folder.getParent());
		}
		folder.create(true, true, null);
	}

	/**
	 * Reads the phantom kinds and this plug-in's extension points, as the plug-ins' start-up does
	 * once the licence is granted.
	 */
	public static void readContributions() throws Exception {
		Bundle phantomBundle = Platform.getBundle("fr.brarivan.traceability.phantom"); //$NON-NLS-1$
		phantomBundle.loadClass("fr.brarivan.traceability.phantom.internal.registry.TraceabilityPhantomRegistry") //$NON-NLS-1$
				.getMethod("clearRegistry").invoke(null); //$NON-NLS-1$
		Class<?> phantomListener = phantomBundle.loadClass(
				"fr.brarivan.traceability.phantom.internal.registry.TraceabilityPhantomRegistryListener"); //$NON-NLS-1$
		phantomListener.getMethod("parseInitialContributions").invoke(phantomListener.getConstructor().newInstance()); //$NON-NLS-1$
		TraceabilityRegistry.clearRegistry();
		new ResourceLocatorRegistryListener().parseInitialContributions();
		new SemanticAdapterRegistryListener().parseInitialContributions();
		new GenerationLauncherRegistryListener().parseInitialContributions();
		new ResourceHandlerRegistryListener().parseInitialContributions();
	}
}
