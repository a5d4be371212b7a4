/*
 * Tests the ResourcesUtil helpers on a workspace project named "resourcesutil", created once for
 * the class and deleted after it. The helpers cover mapping an EMF resource back to its workspace
 * file, listing files by extension and from a resource delta, writing text or serialized objects
 * and reading them back, and finding the line of a character offset. Two private helpers compare
 * file lists as sets of names, and one deserializes a written object.
 */
package fr.brarivan.traceability.core.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import fr.brarivan.traceability.core.tests.TestProjects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class ResourcesUtilTest {

	/**
	 * Shared by all tests, so paths created by one test must not collide with paths used by
	 * another.
	 */
	private static IProject project;

	@BeforeAll
	public static void createProject() throws CoreException {
		project = TestProjects.open("resourcesutil"); //$NON-NLS-1$
	}

	@AfterAll
	public static void deleteProject() throws CoreException {
		project.delete(true, null);
	}

	@Test
	public void fileOfAnEMFResourceIsFoundFromItsPlatformOrFileURI() throws Exception {
		// createResource touches no disk; the save two lines down writes model/m.ecore and the
		// missing model folder.
		Resource resource = new ResourceSetImpl().createResource(URI.createPlatformResourceURI("/resourcesutil/model/m.ecore", true)); //$NON-NLS-1$
		resource.getContents().add(EcoreFactory.eINSTANCE.createEPackage());
		resource.save(null);
		IFile file = project.getFile("model/m.ecore"); //$NON-NLS-1$
		// Depth zero refreshes only this file, so the workspace knows the file the save wrote
		// before it is looked up.
		file.refreshLocal(0, null);
		assertEquals(file, ResourcesUtil.findIFile(resource));

		// A file URI built from the absolute OS location must map back to the same workspace file
		// as the platform URI did.
		Resource byLocation = new ResourceSetImpl().createResource(URI.createFileURI(file.getLocation().toOSString()));
		assertEquals(file, ResourcesUtil.findIFile(byLocation));
		// no workspace file behind it
		assertNull(ResourcesUtil.findIFile(new ResourceSetImpl().createResource(URI.createURI("memory:/m.ecore")))); //$NON-NLS-1$
		// A platform URI is not enough: when no file exists at that workspace path, the answer is
		// null.
		assertNull(ResourcesUtil.findIFile(new ResourceSetImpl().createResource(URI
				.createPlatformResourceURI("/resourcesutil/model/none.ecore", true)))); //$NON-NLS-1$
	}

	@Test
	public void membersOfAFolderAreListedByExtension() throws CoreException {
		IFolder folder = project.getFolder("members"); //$NON-NLS-1$
		// createFile creates any missing folders, so "members" here and "sub" below come into
		// being with their files.
		ResourcesUtil.createFile(folder, new Path("a.ecore"), "a", null); //$NON-NLS-1$ //$NON-NLS-2$
		ResourcesUtil.createFile(folder, new Path("b.xmi"), "b", null); //$NON-NLS-1$ //$NON-NLS-2$
		ResourcesUtil.createFile(folder, new Path("sub/c.ecore"), "c", null); //$NON-NLS-1$ //$NON-NLS-2$

		// The listing descends into subfolders (sub/c.ecore is found) and takes extensions without
		// the dot.
		assertEquals(names("a.ecore", "c.ecore"), names(ResourcesUtil.members(folder, new String[] {"ecore", }))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// An empty extension array means no filter, so files of every extension are listed.
		assertEquals(names("a.ecore", "b.xmi", "c.ecore"), names(ResourcesUtil.members(folder, new String[0]))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// a file is its own member, an object that is no resource has none
		assertEquals(names("b.xmi"), names(ResourcesUtil.members(folder.getFile("b.xmi"), new String[0]))); //$NON-NLS-1$ //$NON-NLS-2$
		// An argument that is not a resource gives an empty list, not null.
		assertTrue(ResourcesUtil.members("b.xmi", new String[0]).isEmpty()); //$NON-NLS-1$
	}

	@Test
	public void filesOfADeltaAreListed() throws CoreException {
		// Filled by the listener during notification; it is read only after the workspace run
		// below has returned.
		final List<IFile> changed = new ArrayList<IFile>();
		IResourceChangeListener listener = new IResourceChangeListener() {
			public void resourceChanged(IResourceChangeEvent event) {
				changed.addAll(ResourcesUtil.deltaMembers(event.getDelta(), new String[] {"txt", })); //$NON-NLS-1$
			}
		};
		// POST_CHANGE delivers one delta after each workspace operation ends.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
		try {
			// Running both creations in one workspace operation puts both files, and their new
			// folder, in a single delta.
			ResourcesPlugin.getWorkspace().run(monitor -> {
				ResourcesUtil.createFile(project, new Path("delta/d.txt"), "d", monitor); //$NON-NLS-1$ //$NON-NLS-2$
				ResourcesUtil.createFile(project, new Path("delta/d.xmi"), "d", monitor); //$NON-NLS-1$ //$NON-NLS-2$
			}, null);
		} finally {
			// The listener is removed in finally so it cannot collect changes made by later tests.
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
		}
		// Only d.txt is reported: the .xmi file and the created folder in the same delta are
		// filtered out.
		assertEquals(Arrays.asList(project.getFile("delta/d.txt")), changed); //$NON-NLS-1$
	}

	@Test
	public void writtenTextAndObjectsReadBack() throws Exception {
		// The path's folders deep and er are created, and the newline in the content comes back
		// unchanged.
		IFile text = ResourcesUtil.createFile(project, new Path("deep/er/t.txt"), "one\ntwo", null); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("one\ntwo", ResourcesUtil.getFileContent(text)); //$NON-NLS-1$
		// rewriting replaces the content
		ResourcesUtil.createFile(project, new Path("deep/er/t.txt"), "three", null); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("three", ResourcesUtil.getFileContent(text)); //$NON-NLS-1$
		// The java.io.File overload reads the same bytes through the local file system.
		assertEquals("three", ResourcesUtil.getFileContent(text.getLocation().toFile())); //$NON-NLS-1$

		Set<String> phantom = new HashSet<String>(Arrays.asList("a", "b")); //$NON-NLS-1$ //$NON-NLS-2$
		// Given an object instead of a string, createFile serializes it; the read helper
		// deserializes it to compare it with the original set.
		IFile serialized = ResourcesUtil.createFile(project, new Path(".traceability/.p"), phantom, null); //$NON-NLS-1$
		assertEquals(phantom, read(serialized.getLocation().toFile()));
		File ioFile = ResourcesUtil.createIOFile(project, new Path(".traceability/output/x.traceability"), phantom); //$NON-NLS-1$
		assertEquals(phantom, read(ioFile));
		// createIOFile writes through java.io at the project location plus the given path.
		assertEquals(project.getLocation().append(".traceability/output/x.traceability").toFile(), ioFile); //$NON-NLS-1$
	}

	@Test
	public void lineNumbersCountFromOne() {
		StringBuffer text = new StringBuffer("a\nbc\nd"); //$NON-NLS-1$
		assertEquals(1, ResourcesUtil.lineNumber(text, 0));
		assertEquals(2, ResourcesUtil.lineNumber(text, 3));
		assertEquals(3, ResourcesUtil.lineNumber(text, 100));
	}

	/**
	 * Reads the single object that createFile or createIOFile serialized; try-with-resources
	 * closes the stream.
	 */
	private static Object read(File file) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new java.io.FileInputStream(file))) {
			return in.readObject();
		}
	}

	/**
	 * Expected names go into a set, so the comparisons do not depend on the order in which members
	 * are listed.
	 */
	private static Set<String> names(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	/**
	 * Keeps only the last segment of each file, so a.ecore and sub/c.ecore are compared by file
	 * name alone.
	 */
	private static Set<String> names(List<IFile> files) {
		Set<String> names = new HashSet<String>();
		for (IFile file : files) {
			names.add(file.getName());
		}
		return names;
	}
}
