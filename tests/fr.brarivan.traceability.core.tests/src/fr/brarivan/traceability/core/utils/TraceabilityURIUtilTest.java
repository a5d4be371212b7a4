/*
 * Tests TraceabilityURIUtil on a workspace project named "uriutil". Absolute paths under the
 * workspace or install location are encoded with a WORKSPACE_LOCATION or INSTALL_LOCATION prefix
 * and decoded back. Full URIs of the form "model::U::fragment" and region URIs of the form
 * "path::R::start,end" are split into their parts, with malformed input giving null or
 * Region.NOT_FOUND. URIs are also resolved to workspace or file-system files, including entries of
 * installed plug-ins.
 */
package fr.brarivan.traceability.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;

import fr.brarivan.traceability.core.tests.TestProjects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class TraceabilityURIUtilTest {

	private static IProject project;

	@BeforeAll
	public static void createProject() throws CoreException {
		project = TestProjects.open("uriutil"); //$NON-NLS-1$
	}

	@AfterAll
	public static void deleteProject() throws CoreException {
		project.delete(true, null);
	}

	@Test
	public void workspaceAndInstallPathsComeBackFromTheirEncodedForm() {
		// Project P need not exist: encoding works on the path text alone.
		String workspacePath = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("P/src/a.xmi").toString(); //$NON-NLS-1$
		String encoded = TraceabilityURIUtil.encodeAbsolutePath(workspacePath);
		// The workspace root location is replaced by the keyword, and the rest of the path is
		// kept.
		assertEquals("WORKSPACE_LOCATION/P/src/a.xmi", encoded); //$NON-NLS-1$
		assertEquals(workspacePath, TraceabilityURIUtil.decodeAbsolutePath(encoded));
		// The decoded relative form starts at the workspace root, giving "/P/src/a.xmi".
		assertEquals("/P/src/a.xmi", TraceabilityURIUtil.decodeRelativePathFromAbsolutePath(encoded)); //$NON-NLS-1$

		// The install URL path goes through File and Path, so the separators and absolute form
		// match what the encoder compares against.
		String installPath = new Path(new File(Platform.getInstallLocation().getURL().getPath()).getAbsolutePath())
				.append("plugins/b/t.mtl").toString(); //$NON-NLS-1$
		encoded = TraceabilityURIUtil.encodeAbsolutePath(installPath);
		assertEquals("INSTALL_LOCATION/plugins/b/t.mtl", encoded); //$NON-NLS-1$
		assertEquals(installPath, TraceabilityURIUtil.decodeAbsolutePath(encoded));

		// a sibling whose name only starts like the workspace folder is not inside it
		String sibling = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString() + "2/a.xmi"; //$NON-NLS-1$
		assertFalse(TraceabilityURIUtil.encodeAbsolutePath(sibling).startsWith("WORKSPACE_LOCATION")); //$NON-NLS-1$
	}

	@Test
	public void fullAndRegionURIsSplitIntoTheirParts() {
		// The part before "::U::" is the model path, and the part after it is the EMF fragment.
		String full = "WORKSPACE_LOCATION/P/m.xmi::U:://@classes.0"; //$NON-NLS-1$
		assertEquals("WORKSPACE_LOCATION/P/m.xmi", TraceabilityURIUtil.getModelPathFromFullURI(full)); //$NON-NLS-1$
		assertEquals("//@classes.0", TraceabilityURIUtil.getFragmentFromFullURI(full)); //$NON-NLS-1$

		// Region form: path "3", then start 10 and end 42 after "::R::".
		String region = "3::R::10,42"; //$NON-NLS-1$
		assertEquals("3", TraceabilityURIUtil.getPathFromURI(region)); //$NON-NLS-1$
		// The comparison relies on Region.equals comparing start and end.
		assertEquals(new Region(10, 42), TraceabilityURIUtil.getPositionFromURI(region));
		// a platform URI with no region is its own path
		assertEquals("platform:/plugin/b/t.mtl", TraceabilityURIUtil.getPathFromURI("platform:/plugin/b/t.mtl")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void malformedURIsGiveTheNotFoundAnswers() {
		// A single number, a pair that is not numeric, and a URI with no "::R::" part all give
		// NOT_FOUND.
		assertEquals(Region.NOT_FOUND, TraceabilityURIUtil.getPositionFromURI("3::R::10")); //$NON-NLS-1$
		assertEquals(Region.NOT_FOUND, TraceabilityURIUtil.getPositionFromURI("3::R::a,b")); //$NON-NLS-1$
		assertEquals(Region.NOT_FOUND, TraceabilityURIUtil.getPositionFromURI("WORKSPACE_LOCATION/P/m.xmi")); //$NON-NLS-1$
		// A region URI has no "::U::" separator, so neither a model path nor a fragment is found.
		assertNull(TraceabilityURIUtil.getModelPathFromFullURI("3::R::10,42")); //$NON-NLS-1$
		assertNull(TraceabilityURIUtil.getFragmentFromFullURI("3::R::10,42")); //$NON-NLS-1$
	}

	@Test
	public void fullURIOfAnObjectNamesItsEncodedModelAndFragment() throws Exception {
		// The project is named "uriutil", so the save writes m.ecore at the project root.
		Resource resource = new ResourceSetImpl().createResource(URI.createPlatformResourceURI("/uriutil/m.ecore", true)); //$NON-NLS-1$
		EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
		ePackage.setName("m"); //$NON-NLS-1$
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName("A"); //$NON-NLS-1$
		ePackage.getEClassifiers().add(eClass);
		resource.getContents().add(ePackage);
		resource.save(null);

		String fullURI = TraceabilityURIUtil.getFullURI(eClass);
		// The model path is encoded as in the first test, and "//A" is EMF's name-based fragment
		// for class A in package m.
		assertEquals("WORKSPACE_LOCATION/uriutil/m.ecore::U:://A", fullURI); //$NON-NLS-1$
		// Keeping the model path of the full URI and adding a region suffix must lead back to the
		// file on disk behind m.ecore.
		IFile file = project.getFile("m.ecore"); //$NON-NLS-1$
		// the file of a region URI on the same model
		assertEquals(file.getLocation().toFile(),
				TraceabilityURIUtil.getFileFromURI(TraceabilityURIUtil.getModelPathFromFullURI(fullURI) + "::R::0,1")); //$NON-NLS-1$
	}

	@Test
	public void filesOfPluginsAreFoundAndNamedByTheirPlugin() throws Exception {
		// a jar entry of a plug-in of the running platform
		URL entry = FileLocator.resolve(Platform.getBundle("org.eclipse.emf.ecore").getEntry("model/Ecore.ecore")); //$NON-NLS-1$ //$NON-NLS-2$
		// The resolved URL of the entry maps back to "/bundle-id/entry-path", the same form as for
		// the platform:/plugin URI below.
		assertEquals("/org.eclipse.emf.ecore/model/Ecore.ecore", TraceabilityURIUtil.resolveInBundles(entry.toString())); //$NON-NLS-1$
		assertEquals("/org.eclipse.emf.ecore/model/Ecore.ecore", //$NON-NLS-1$
				TraceabilityURIUtil.resolveInBundles("platform:/plugin/org.eclipse.emf.ecore/model/Ecore.ecore")); //$NON-NLS-1$

		// A plug-in entry is not a workspace file, so a java.io.File is expected; an entry that
		// does not exist gives null.
		Object file = TraceabilityURIUtil.getIFileXorIOFile(URI
				.createURI("platform:/plugin/org.eclipse.emf.ecore/model/Ecore.ecore")); //$NON-NLS-1$
		assertTrue(file instanceof File && ((File)file).isFile());
		assertNull(TraceabilityURIUtil.getIFileXorIOFile(URI.createURI("platform:/plugin/org.eclipse.emf.ecore/none.ecore"))); //$NON-NLS-1$
	}
}
