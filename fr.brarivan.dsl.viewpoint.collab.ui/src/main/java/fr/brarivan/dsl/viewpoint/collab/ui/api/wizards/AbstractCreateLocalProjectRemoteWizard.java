package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import fr.brarivan.dsl.viewpoint.business.api.session.Session;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * A repository wizard that brings remote resources into a local project, then opens them as a
 * session.
 */
public abstract class AbstractCreateLocalProjectRemoteWizard extends AbstractRemoteWizard {

	/**
	 * Creates the local project if there is none of that name, and opens it.
	 * 
	 * @param projectName
	 *            the project name
	 * @throws CoreException
	 *             if the project cannot be created or opened
	 */
	protected void ensureLocalProjectExists(String projectName) throws CoreException {
		final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		if (!project.exists()) {
			project.create(new NullProgressMonitor());
		}
		if (!project.isOpen()) {
			project.open(new NullProgressMonitor());
		}
	}

	/**
	 * Called once the session of the local resources is open: the local project is brought in step
	 * with the files written for it.
	 * 
	 * @param session
	 *            the opened session
	 */
	protected void postSessionCreation(Session session) {
		if (session.getSessionResource() != null && session.getSessionResource().getURI().isPlatformResource()) {
			final String projectName = session.getSessionResource().getURI().segment(1);
			try {
				ResourcesPlugin.getWorkspace().getRoot().getProject(projectName)
						.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			} catch (CoreException e) {
				// the files written stay unknown to the workspace until its next refresh
			}
		}
	}
}
