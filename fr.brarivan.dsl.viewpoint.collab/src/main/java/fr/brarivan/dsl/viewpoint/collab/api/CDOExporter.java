package fr.brarivan.dsl.viewpoint.collab.api;

import fr.brarivan.dsl.viewpoint.collab.model.xmiids.IdHolder;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.util.CDOURIUtil;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * An exporter that writes resources of a CDO repository as workspace files. A resource at
 * <code>/project/path</code> goes to <code>platform:/resource/project/path</code>, the project
 * being renamed through the given mapping. The XMI ids kept in the <code>.xmiids</code> side
 * resources at import time are given back to the elements.
 */
public class CDOExporter extends AbstractImporterExporter {

	private static final String XMIIDS_EXTENSION = "xmiids"; //$NON-NLS-1$

	private final ResourceSet targetResourceSet = new ResourceSetImpl();

	/**
	 * Exports the given repository resources, and the ones they reference, into the workspace.
	 * 
	 * @param resourceURIs
	 *            the URIs of the repository resources
	 * @param repositoryManager
	 *            the repository
	 * @param replaceExistingResources
	 *            whether existing files may be replaced; if not, they are reported and kept
	 * @param projectNameReplacement
	 *            remote project name to local project name
	 * @param monitor
	 *            the progress monitor, may be null
	 * @return the messages of the problems met
	 * @throws RepositoryConnectionException
	 *             if the repository cannot be reached
	 * @throws CoreException
	 *             if a target project cannot be created
	 */
	public Set<String> exportResourcesFromRepository(final Set<URI> resourceURIs,
			final CDORepositoryManager repositoryManager, final boolean replaceExistingResources,
			final Map<String, String> projectNameReplacement, final IProgressMonitor monitor)
			throws RepositoryConnectionException, CoreException {
		for (final URI uri : resourceURIs) {
			final URI localURI = getLocalURI(CDOURIUtil.extractResourcePath(uri), projectNameReplacement);
			if (localURI != null) {
				ensureProjectExists(localURI.segment(1), monitor);
			}
		}
		try {
			return execute(resourceURIs, repositoryManager, replaceExistingResources, projectNameReplacement,
					monitor);
		} catch (final CommitException e) {
			// Nothing is committed by an export.
			errors.add(e.getMessage());
			return errors;
		} finally {
			if (transaction != null) {
				repositoryManager.closeTransaction(transaction);
			}
		}
	}

	private void ensureProjectExists(final String projectName, final IProgressMonitor monitor) throws CoreException {
		final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		final IProgressMonitor pm = monitor != null ? monitor : new NullProgressMonitor();
		if (!project.exists()) {
			project.create(pm);
		}
		if (!project.isOpen()) {
			project.open(pm);
		}
	}

	/**
	 * The workspace URI of a repository path, whose first segment is the project.
	 */
	private URI getLocalURI(final String resourcePath, final Map<String, String> projectNameReplacement) {
		final IPath path = new Path(resourcePath);
		if (path.segmentCount() < 2) {
			return null;
		}
		String projectName = path.segment(0);
		if (projectNameReplacement.containsKey(projectName)) {
			projectName = projectNameReplacement.get(projectName);
		}
		return URI.createPlatformResourceURI(new Path(projectName).append(path.removeFirstSegments(1)).toString(),
				true);
	}

	@Override
	protected Resource getResourceUsedAsSourceOne(final ResourceSet sourceResourceSet, final URI resourceURI,
			final CDORepositoryManager repositoryManager) throws RepositoryConnectionException {
		transaction = repositoryManager.getOrCreateTransaction(sourceResourceSet);
		final String path = CDOURIUtil.extractResourcePath(resourceURI);
		if (transaction.hasResource(path)) {
			return transaction.getResource(path);
		}
		return null;
	}

	@Override
	protected void findAdditionalResourcesFromResourceSet(final ResourceSet sourceResourceSet,
			final Set<EObject> allRootsToCopy, final Collection<Resource> resourcesUsedAsSources) {
		// Every repository resource loaded by resolving the references goes along, except the id
		// side resources, which are read by handleXmiIds.
		for (final Resource resource : sourceResourceSet.getResources()) {
			if (resource instanceof CDOResource && !XMIIDS_EXTENSION.equals(resource.getURI().fileExtension())
					&& new Path(((CDOResource) resource).getPath()).segmentCount() >= 2) {
				resourcesUsedAsSources.add(resource);
			}
		}
	}

	@Override
	protected void createResourceUsedAsTargets(final Collection<Resource> resourcesUsedAsSources,
			final Map<Resource, EList<EObject>> resourceToContent, final Set<Resource> resourcesUsedAsTargets,
			final boolean replaceExistingOnes, final CDORepositoryManager repositoryManager,
			final Map<String, String> nameMappings) throws RepositoryConnectionException {
		for (final Resource remoteResource : resourcesUsedAsSources) {
			final URI localURI = getLocalURI(((CDOResource) remoteResource).getPath(), nameMappings);
			if (localURI == null) {
				errors.add("Resource " + ((CDOResource) remoteResource).getPath() + " is not in a project"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (!replaceExistingOnes
					&& targetResourceSet.getURIConverter().exists(localURI, null)) {
				errors.add("Resource " + localURI.toPlatformString(true) + " already exists"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				try {
					ensureProjectExists(localURI.segment(1), null);
				} catch (final CoreException e) {
					errors.add("Project " + localURI.segment(1) + " cannot be created: " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
				}
				Resource localResource = targetResourceSet.createResource(localURI);
				if (localResource == null) {
					localResource = new XMIResourceImpl(localURI);
					targetResourceSet.getResources().add(localResource);
				}
				resourceToContent.put(localResource, remoteResource.getContents());
				resourcesUsedAsTargets.add(localResource);
			}
		}
	}

	@Override
	protected void handleXmiIds(final Set<Resource> resourcesUsedAsSources, final Set<Resource> resourcesUsedAsTargets,
			final HashMap<EObject, EObject> initial2copied, final boolean replaceExistingOnes) {
		for (final Resource remoteResource : resourcesUsedAsSources) {
			final String xmiidsPath = ((CDOResource) remoteResource).getPath() + "." + XMIIDS_EXTENSION; //$NON-NLS-1$
			if (transaction.hasResource(xmiidsPath)) {
				for (final EObject content : transaction.getResource(xmiidsPath).getContents()) {
					if (content instanceof IdHolder) {
						final IdHolder idHolder = (IdHolder) content;
						final EObject copy = initial2copied.get(idHolder.getEObject());
						if (copy != null && copy.eResource() instanceof XMLResource) {
							((XMLResource) copy.eResource()).setID(copy, idHolder.getId());
						}
					}
				}
			}
		}
	}

	@Override
	protected void completeProcess(final Set<Resource> resourcesUsedAsTargets,
			final CDORepositoryManager repositoryManager, final Set<Resource> resourcesUsedAsSources,
			final HashMap<EObject, EObject> initial2copied, final boolean replaceExistingOnes,
			final IProgressMonitor monitor) throws CommitException {
		super.completeProcess(resourcesUsedAsTargets, repositoryManager, resourcesUsedAsSources, initial2copied,
				replaceExistingOnes, monitor);
		for (final Resource localResource : resourcesUsedAsTargets) {
			try {
				localResource.save(null);
				pathsOfResourcesUsedAsTargets.add(localResource.getURI().toPlatformString(true));
			} catch (final IOException e) {
				errors.add("Resource " + localResource.getURI() + " cannot be saved: " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
}
