/*
 * Static helpers that give each test a fresh project in the workspace and write UTF-8 files in it,
 * creating any missing folders on the way.
 */
package fr.brarivan.traceability.phantom.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Workspace projects and files for the tests.
 */
public final class TestProjects {

	public static final String NATURE = "fr.brarivan.traceability.TraceabilityNature"; //$NON-NLS-1$

	private TestProjects() {
	}

	/**
	 * Creates and opens a new project, with the traceability nature when asked.
	 */
	public static IProject create(String name, boolean traceability) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			// A project left from an earlier run is deleted with its content, forcibly, so every
			// test starts from an empty project.
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		if (traceability) {
			IProjectDescription description = project.getDescription();
			// The nature list is replaced, not appended to, which leaves the traceability nature
			// as the only one.
			description.setNatureIds(new String[] {NATURE });
			project.setDescription(description, null);
		}
		return project;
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
		// Recursion climbs to the first existing folder or the project, then creates folders on
		// the way back down: for "a/b/F.java" it creates a, then a/b.
		if (container instanceof IFolder && !container.exists()) {
			folders(container.getParent());
			((IFolder) container).create(true, true, null);
		}
	}
}
