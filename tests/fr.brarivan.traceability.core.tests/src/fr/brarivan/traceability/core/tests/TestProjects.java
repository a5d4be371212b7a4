package fr.brarivan.traceability.core.tests;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Projects of the test workspace.
 */
public final class TestProjects {

	private TestProjects() {
		// prevents instantiation.
	}

	/**
	 * Creates and opens a project of the workspace.
	 */
	public static IProject open(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		return project;
	}
}
