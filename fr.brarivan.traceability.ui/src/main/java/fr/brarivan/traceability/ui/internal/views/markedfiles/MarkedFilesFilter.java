/*
 * Decides which workspace resources the marked files tree shows. Per accessible project with the
 * traceability nature, it caches the files contained in the not-generated phantom provider
 * together with the folders and the project above them. The constructor fills the cache once for
 * all projects, and reset rebuilds or drops the entry for one project. select answers from the
 * cache alone, and both select and the list updates in reset lock the map.
 */
package fr.brarivan.traceability.ui.internal.views.markedfiles;

import fr.brarivan.traceability.phantom.provider.global.NotGeneratedPhantomProvider;
import fr.brarivan.traceability.phantom.resources.PhantomResources;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A Viewer filter which serves to display non-generated resources which have
 * been marked as 'non-generated'.
 * 
 * 
 */
@SuppressWarnings("restriction")
public class MarkedFilesFilter extends ViewerFilter {

	/**
	 * Each list holds marked files and their ancestor containers, with the child entries placed
	 * before the container that holds them.
	 */
	private Map<IProject, List<IResource>> markedResources = new HashMap<IProject, List<IResource>>();

	public MarkedFilesFilter() {
		try {
			NotGeneratedPhantomProvider phantomProvider = new NotGeneratedPhantomProvider();
			for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
				// Closed projects and projects without the nature get no entry, so select rejects
				// all of their resources.
				if (project.isAccessible() && project.hasNature("fr.brarivan.traceability.TraceabilityNature")) { //$NON-NLS-1$
					markedResources.put(project, members(phantomProvider, project));
				}
			}
		} catch (CoreException e) {
			// A failure stops the scan, and the projects handled before it keep their entries.
			TraceabilityUIPlugin.log(e, true);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Elements that adapt to a project are resolved through the adapter manager, and other
		// resources fall back to their own project.
		IProject project = (IProject)Platform.getAdapterManager().getAdapter(element,
				IProject.class);
		if (project == null && element instanceof IResource) {
			project = ((IResource)element).getProject();
		}
		if (project == null || !(element instanceof IResource)) {
			return false;
		}
		synchronized (markedResources) {
			List<IResource> valid = markedResources.get(project);
			if (valid != null && valid.contains(element)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resets our viewer filter for the given project.
	 * 
	 * @param project
	 *            the project for which we must reset our viewer filter.
	 */
	public void reset(IProject project) {
		try {
			NotGeneratedPhantomProvider phantomProvider = new NotGeneratedPhantomProvider();
			if (project.isAccessible() && project.hasNature("fr.brarivan.traceability.TraceabilityNature")) { //$NON-NLS-1$
				// The scan runs before the lock is taken, so select only waits while the list is
				// refilled.
				List<IResource> found = members(phantomProvider, project);
				synchronized (markedResources) {
					// An existing list is cleared and refilled in place rather than replaced.
					List<IResource> resources = markedResources.get(project);
					if (resources != null) {
						resources.clear();
					} else {
						resources = new ArrayList<IResource>();
						markedResources.put(project, resources);
					}
					resources.addAll(found);
				}
			} else if (markedResources.containsKey(project)) {
				// This project is closed or without the traceability nature.
				synchronized (markedResources) {
					markedResources.remove(project);
				}
			}
		} catch (CoreException e) {
			TraceabilityUIPlugin.log(e, true);
		}
	}

	/**
	 * Returns the marked files under the given resource, plus the resource itself when it is a
	 * container holding any of them. For a project P whose folder src holds a marked file a.txt,
	 * the result is [a.txt, src, P]. The phantom root folder is not descended into, and an
	 * inaccessible resource yields an empty list.
	 */
	private List<IResource> members(NotGeneratedPhantomProvider notGeneratedPhantoms, IResource resource)
			throws CoreException {
		List<IResource> notGeneratedChildren = new ArrayList<IResource>();
		if (!resource.isAccessible()) {
			return notGeneratedChildren;
		}
		if (resource instanceof IFile && notGeneratedPhantoms.contains((IFile)resource)) {
			notGeneratedChildren.add(resource);
		} else if (resource instanceof IContainer
				&& !PhantomResources.getRootName().equals(resource.getName())) {
			for (IResource child : ((IContainer)resource).members()) {
				notGeneratedChildren.addAll(members(notGeneratedPhantoms, child));
			}
			if (notGeneratedChildren.size() > 0) {
				// At least one non-generated resource is contained in this
				// folder, register it as well.
				notGeneratedChildren.add(resource);
			}
		}
		return notGeneratedChildren;
	}

}
