/*
 * Tests the traceability nature and the package registry on a workspace project named "core". The
 * project is created once before the tests and deleted after them. The nature test adds the
 * nature, checks the single builder it brings, then removes the nature and checks that the builder
 * goes too. The registry test saves a metamodel with one subpackage and reads it back by workspace
 * path and by nsURI. It then checks that a file holding no metamodel registers nothing.
 */
package fr.brarivan.traceability.core.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.traceability.core.tests.TestProjects;
import fr.brarivan.traceability.core.resources.ResourcesUtil;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class TraceabilityCoreTest {

	/**
	 * One project serves every test of the class, so files written by one test are still there for
	 * the next.
	 */
	private static IProject project;

	@BeforeAll
	public static void createProject() throws CoreException {
		project = TestProjects.open("core"); //$NON-NLS-1$
	}

	@AfterAll
	public static void deleteProject() throws CoreException {
		// Force is true, so the project is deleted even if files in it are out of sync with the
		// file system.
		project.delete(true, null);
	}

	@Test
	public void traceabilityNatureIsDeclaredAndBringsTheBuilder() throws CoreException {
		IProjectDescription description = project.getDescription();
		// This replaces all nature ids with the traceability nature alone; the trailing comma is
		// legal in a Java array initializer.
		description.setNatureIds(new String[] {TraceabilityNature.NATURE_ID, });
		project.setDescription(description, null);

		// The id is compared as a literal, so a change to the value of NATURE_ID makes this fail.
		assertTrue(project.hasNature("fr.brarivan.traceability.TraceabilityNature")); //$NON-NLS-1$
		ICommand[] buildSpec = project.getDescription().getBuildSpec();
		// A new project has no builders, so exactly one command means the nature added its builder
		// once.
		assertEquals(1, buildSpec.length);
		assertEquals("fr.brarivan.traceability.ui.TraceabilityBuilder", buildSpec[0].getBuilderName()); //$NON-NLS-1$

		description = project.getDescription();
		// An empty array removes the nature; the platform then runs its deconfigure, which must
		// take the builder off the build spec, as checked next.
		description.setNatureIds(new String[0]);
		project.setDescription(description, null);
		assertEquals(0, project.getDescription().getBuildSpec().length);
	}

	@Test
	public void workspaceMetamodelsAreRegisteredUnderTheirPathAndNsURI() throws Exception {
		EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
		ePackage.setName("shop"); //$NON-NLS-1$
		ePackage.setNsURI("http://test/shop"); //$NON-NLS-1$
		EPackage sub = EcoreFactory.eINSTANCE.createEPackage();
		sub.setName("stock"); //$NON-NLS-1$
		sub.setNsURI("http://test/shop/stock"); //$NON-NLS-1$
		ePackage.getESubpackages().add(sub);
		// The project is named "core", so this platform URI puts shop.ecore at the root of the
		// test project.
		Resource resource = new ResourceSetImpl().createResource(URI.createPlatformResourceURI("/core/shop.ecore", true)); //$NON-NLS-1$
		resource.getContents().add(ePackage);
		// The save writes the file first, because registration loads it from the workspace path.
		resource.save(null);

		TraceabilityPackageRegistry registry = TraceabilityPackageRegistry.INSTANCE;
		// Registering by workspace path returns the nsURI of the root package, not of the
		// subpackage.
		assertEquals("http://test/shop", registry.registerEcorePackages("/core/shop.ecore")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("shop", registry.getEPackage("/core/shop.ecore").getName()); //$NON-NLS-1$ //$NON-NLS-2$
		// assertSame requires one instance under both the path key and the nsURI key, not a second
		// loaded copy.
		assertSame(registry.getEPackage("/core/shop.ecore"), registry.getEPackage("http://test/shop")); //$NON-NLS-1$ //$NON-NLS-2$
		// Subpackages are registered under their own nsURI, even though only the root's path was
		// given.
		assertEquals("stock", registry.getEPackage("http://test/shop/stock").getName()); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(registry.keySet().contains("/core/shop.ecore")); //$NON-NLS-1$
		// the packages of the running platform are known too
		assertTrue(registry.keySet().contains(EcorePackage.eNS_URI));
		assertSame(EcorePackage.eINSTANCE, registry.getEPackage(EcorePackage.eNS_URI));

		// a file that is no metamodel registers nothing
		ResourcesUtil.createFile(project, new Path("broken.ecore"), "not xml", null); //$NON-NLS-1$ //$NON-NLS-2$
		// "not xml" cannot be parsed; the registry answers null instead of throwing, and keeps
		// nothing under that path.
		assertNull(registry.registerEcorePackages("/core/broken.ecore")); //$NON-NLS-1$
		assertNull(registry.getEPackage("/core/broken.ecore")); //$NON-NLS-1$
	}
}
