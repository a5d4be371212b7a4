package fr.brarivan.traceability.connector.acceleo.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * A module project of the test workspace: the module source (src/gen/generate.mtl), its compiled
 * module (bin/gen/generate.emtl, the same text for the stand-in engine) and a model
 * (model/shop.ecore: classes Customer (name, email) and Order (number)).
 */
public final class TestWorkspace {

	public static final String NATURE = "fr.brarivan.traceability.TraceabilityNature"; //$NON-NLS-1$

	/** One class per model class, with a user code area. */
	public static final String MODULE = "[module generate('http://www.eclipse.org/emf/2002/Ecore')/]\n" //$NON-NLS-1$
			+ "\n" //$NON-NLS-1$
			+ "[template public generateClass(c : EClass)]\n" //$NON-NLS-1$
			+ "[file (c.name + '.java', false)]\n" //$NON-NLS-1$
			+ "public class [c.name/] {\n" //$NON-NLS-1$
			+ "\t// Start of user code methods\n" //$NON-NLS-1$
			+ "\t// End of user code\n" //$NON-NLS-1$
			+ "[for (a : EAttribute | c.eAttributes)]\n" //$NON-NLS-1$
			+ "\tprivate String [a.name/];\n" //$NON-NLS-1$
			+ "[/for]\n" //$NON-NLS-1$
			+ "}\n" //$NON-NLS-1$
			+ "[/file]\n" //$NON-NLS-1$
			+ "[/template]\n"; //$NON-NLS-1$

	public final IProject project;

	public final IFile moduleSource;

	public final IFile module;

	public final IFile modelFile;

	public final EPackage model;

	private TestWorkspace(IProject project, IFile moduleSource, IFile module, IFile modelFile, EPackage model) {
		this.project = project;
		this.moduleSource = moduleSource;
		this.module = module;
		this.modelFile = modelFile;
		this.model = model;
	}

	/**
	 * Creates the project anew, with the traceability nature.
	 */
	public static TestWorkspace create(String name, String moduleText) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] {NATURE });
		project.setDescription(description, null);
		IFile source = file(project, "src/gen/generate.mtl", moduleText); //$NON-NLS-1$
		IFile module = file(project, "bin/gen/generate.emtl", moduleText); //$NON-NLS-1$

		EPackage shop = EcoreFactory.eINSTANCE.createEPackage();
		shop.setName("shop"); //$NON-NLS-1$
		shop.setNsURI("http://shop"); //$NON-NLS-1$
		shop.setNsPrefix("shop"); //$NON-NLS-1$
		shop.getEClassifiers().add(eClass("Customer", "name", "email")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		shop.getEClassifiers().add(eClass("Order", "number")); //$NON-NLS-1$ //$NON-NLS-2$
		IFile modelFile = project.getFile("model/shop.ecore"); //$NON-NLS-1$
		folders(modelFile.getParent());
		Resource resource = new XMIResourceImpl(URI.createFileURI(modelFile.getLocation().toString()));
		resource.getContents().add(shop);
		resource.save(Collections.emptyMap());
		modelFile.refreshLocal(IResource.DEPTH_ZERO, null);
		return new TestWorkspace(project, source, module, modelFile, shop);
	}

	private static EClass eClass(String name, String... attributes) {
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(name);
		for (String attributeName : attributes) {
			EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
			attribute.setName(attributeName);
			attribute.setEType(EcorePackage.Literals.ESTRING);
			eClass.getEStructuralFeatures().add(attribute);
		}
		return eClass;
	}

	/**
	 * @return a generator of this project's module applying the given templates
	 */
	public TestGenerator generator(String... templates) {
		String location = module.getLocation().removeFileExtension().toString();
		return new TestGenerator(location, templates);
	}

	/**
	 * Creates a file and its folders with the given text.
	 */
	public static IFile file(IProject project, String path, String text) throws CoreException {
		IFile file = project.getFile(new Path(path));
		folders(file.getParent());
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	private static void folders(IContainer container) throws CoreException {
		if (container instanceof IFolder && !container.exists()) {
			folders(container.getParent());
			((IFolder)container).create(true, true, null);
		}
	}
}
