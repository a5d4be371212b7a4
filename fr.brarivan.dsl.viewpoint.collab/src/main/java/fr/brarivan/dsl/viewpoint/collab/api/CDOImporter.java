package fr.brarivan.dsl.viewpoint.collab.api;

import com.google.common.collect.Maps;

import fr.brarivan.dsl.viewpoint.collab.model.xmiids.IdHolder;
import fr.brarivan.dsl.viewpoint.collab.model.xmiids.XmiidsFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.gmf.runtime.emf.core.resources.GMFResource;

/**
 * An importer that can import resources having content into a CDO repository.
 * 
 */
public class CDOImporter extends AbstractImporterExporter {

	@SuppressWarnings("boxing")
	@Override
	protected void completeProcess(Set<Resource> resourcesUsedAsTargets,
			CDORepositoryManager repositoryManager, Set<Resource> resourcesUsedAsSources,
			HashMap<EObject, EObject> initial2copied, boolean replaceExistingOnes,
			IProgressMonitor monitor) throws CommitException {
		super.completeProcess(resourcesUsedAsTargets, repositoryManager, resourcesUsedAsSources,
				initial2copied, replaceExistingOnes, monitor);

		// Raise the commit timeout to at least the number of copied elements
		CDOSession cdoSession = transaction.getSession();
		// Only net4j sessions expose a commit timeout here; other session kinds commit with
		// whatever timeout they already have.
		if (cdoSession instanceof org.eclipse.emf.cdo.net4j.CDOSession) {
			org.eclipse.emf.cdo.net4j.CDOSession cdoNet4jSession = (org.eclipse.emf.cdo.net4j.CDOSession)cdoSession;
			// The timeout is compared directly with the element count and is only ever raised. For
			// example, 5000 copied elements and a timeout of 100 give a timeout of 5000.
			int size = initial2copied.size();
			if (size > cdoNet4jSession.options().getCommitTimeout()) {
				cdoNet4jSession.options().setCommitTimeout(size);
			}
		}
		// One commit covers every resource created in the transaction, including the xmiids
		// resources.
		transaction.commit(new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN));
		// Paths are recorded only after the commit returns, so a failed commit records none of
		// them.
		for (Resource createdResource : resourcesUsedAsTargets) {
			if (createdResource instanceof CDOResource) {
				pathsOfResourcesUsedAsTargets.add(((CDOResource) createdResource).getPath());
			}
		}
	}

	@Override
	protected void createResourceUsedAsTargets(Collection<Resource> resourcesUsedAsSources,
			Map<Resource, EList<EObject>> resourceToContent, Set<Resource> resourcesUsedAsTargets,
			boolean replaceExistingOnes, CDORepositoryManager repositoryManager, Map<String, String> nameMappings)
			throws RepositoryConnectionException {
		// handleExistingResource and completeProcess both use the transaction assigned here.
		transaction = repositoryManager.getOrCreateTransaction(new ResourceSetImpl());
		for (Resource localResource : resourcesUsedAsSources) {
			String resourcePath = getCDOPathFromLocalResourceURI(localResource.getURI(), nameMappings);
			// Leave the URIs that have not been mapped
			if (!"".equals(resourcePath)) {
				CDOResource cdoResource = handleExistingResource(resourcePath, replaceExistingOnes);
				EList<EObject> directContents = localResource.getContents();
				// This is the source resource's own contents list, not a copy.
				resourceToContent.put(cdoResource, directContents);
				resourcesUsedAsTargets.add(cdoResource);
			}
		}
	}

	/**
	 * Checks if the provided CDO path corresponds to an existing resource.
	 * <ul>
	 * <li>If yes, an exception is raised if replacement is not allowed. The existing resource will have its contents
	 * cleared if replacement is allowed.</li>
	 * <li>If no, the resource is created.</li>
	 * </ul>
	 * 
	 * @param cdoResourcePath
	 *            The path the the possibly existing resource.
	 * @param replaceExistingOnes
	 *            Indicates if any resource matching the provided path should be replaced.
	 * @return The resource matching the provided path.
	 */
	private CDOResource handleExistingResource(String cdoResourcePath, boolean replaceExistingOnes) {
		boolean cdoResourceExists = transaction.hasResource(cdoResourcePath);
		CDOResource cdoResource = null;
		if (cdoResourceExists) {
			if (!replaceExistingOnes) {
				// This unchecked exception leaves the import instead of being added to the
				// returned error messages.
				throw new IllegalStateException("Resource " + cdoResourcePath + " already exists");
			}
			cdoResource = transaction.getOrCreateResource(cdoResourcePath);
			// TODO Don't delete it all, apply some kind of diff
			cdoResource.getContents().clear();
		} else {
			cdoResource = transaction.getOrCreateResource(cdoResourcePath);
		}
		return cdoResource;
	}

	/**
	 * Calculates the target CDO resource's path from the provided local resource URI.
	 * <ul>
	 * <li>If the local resource URI is specifically mapped to some path thanks to the provided name mappings, the path
	 * is returned</li>
	 * <li>If the provided URI is a platform resource/a platform plugin URI, the path is platform-dependent and platform
	 * resource separator is added at the start of the path</li>
	 * <li>If the provided URI is a file URI, we only take the last 2 segments of its path as the target path (the
	 * project and the file)</li>
	 * <li>In all other cases, the empty string is returned, meaning the resource path could not be calculated.</li>
	 * </ul>
	 * 
	 * @param localResourceURI
	 *            The local URI of a resource
	 * @param nameMappings
	 *            The mapping specificities for some of the resources path
	 * @return The equivalent CDO resource's path
	 */
	protected String getCDOPathFromLocalResourceURI(URI localResourceURI, Map<String, String> nameMappings) {
		// Stays empty for any unmapped URI that is neither platform nor file.
		String cdoPath = "";
		// An exact match on the full URI string wins over every other rule, even for platform
		// URIs. Mapping a URI to the empty string makes it skipped.
		if (nameMappings.containsKey(localResourceURI.toString())) {
			cdoPath = nameMappings.get(localResourceURI.toString());
		} else if (!localResourceURI.isPlatformResource() && !localResourceURI.isPlatformPlugin()) {
			if (localResourceURI.isFile()) {
				IPath path = new Path(localResourceURI.toFileString());
				// Keeps only the last two segments. For example, file:/home/u/ws/proj/model.aird
				// becomes proj/model.aird.
				path = path.removeFirstSegments(path.segmentCount() - 2);
				// Drops any device such as C: so that the path is the same on every platform.
				cdoPath = path.setDevice(null).toString();
			}
		} else {
			// If the resource is a platform resource or a platform plugin URI : use the platform string
			cdoPath = localResourceURI.toPlatformString(true);
		}
		return cdoPath;
	}

	@Override
	protected Resource getResourceUsedAsSourceOne(ResourceSet sourceResourceSet, URI resourceURI,
			CDORepositoryManager repositoryManager) throws RepositoryConnectionException {
		// The resource is loaded on demand if it is not already in the set.
		return sourceResourceSet.getResource(resourceURI, true);
	}

	/**
	 * Import the content of the provided local files into the currently connected CDO repository. The resources are
	 * copied, resulting in new id being assigned to elements
	 * 
	 * @param urisOfLocalFilesToImport
	 *            The local files to import
	 * @param repositoryManager
	 *            The {@link CDORepositoryManager} referencing the repository in which to import the resources
	 * @param replaceExistingCDOResources
	 *            Indicates if any existing CDO resources conflicting with the resources being imported should be
	 *            replaced
	 * @param monitor
	 *            The progress monitor that allow to cancel the operation.
	 * @return A list of import/export errors messages. Unfortunately for now, those messages cannot be really more
	 *         descriptive since the underlying layer does not report more information.
	 */
	public Set<String> importLocalFilesIntoRepository(Set<URI> urisOfLocalFilesToImport,
			CDORepositoryManager repositoryManager, boolean replaceExistingCDOResources,
			Map<String, String> projectNameReplacement, IProgressMonitor monitor) throws RepositoryConnectionException,
			CommitException {
		// If a CoreException occurs, its message is returned as the only error message.
		Set<String> result = Collections.emptySet();
		try {
			result = execute(urisOfLocalFilesToImport, repositoryManager, replaceExistingCDOResources,
					projectNameReplacement, monitor);
		} catch (CoreException e) {
			// Report it as an error message as we don't want any CoreException to be raised here
			result = Collections.singleton(String.valueOf(e.getMessage()));
		}
		return result;
	}

	@Override
	protected void findAdditionalResourcesFromResourceSet(ResourceSet sourceResourceSet,
			Set<EObject> allRootsToCopy, Collection<Resource> resourcesUsedAsSources) {
		// Also import every workspace resource loaded in the source resource set
		for (Resource resource : sourceResourceSet.getResources()) {
			// Only platform resource URIs are added. Plugin and file resources loaded in the set
			// are not imported as extra sources.
			if (resource.getURI().isPlatformResource()) {
				resourcesUsedAsSources.add(resource);
			}
		}
	}

	@Override
	protected void handleXmiIds(Set<Resource> resourcesUsedAsSources,
			Set<Resource> resourcesUsedAsTargets, HashMap<EObject, EObject> initial2copied,
			boolean replaceExistingOnes) {
		for (Resource resource : resourcesUsedAsSources) {
			if (resource instanceof GMFResource) {
				GMFResource gmfResource = (GMFResource)resource;
				// An empty mapping is passed, so projectNameReplacement never applies to the
				// xmiids path. For example, platform:/resource/p/m.aird gives /p/m.aird.xmiids,
				// even if p was renamed for the model itself.
				String xmiidsResourcePath = getCDOPathFromLocalResourceURI(resource.getURI()
						.appendFileExtension("xmiids"), Maps.<String, String> newLinkedHashMap());
				// The same exists/replace rule applies here, so an existing xmiids resource
				// without replacement raises IllegalStateException.
				CDOResource xmiidsResource = handleExistingResource(xmiidsResourcePath, replaceExistingOnes);
				resourcesUsedAsTargets.add(xmiidsResource);
				TreeIterator<EObject> iterator = resource.getAllContents();
				while (iterator.hasNext()) {
					EObject initialEObject = iterator.next();
					// Keeps the original GMF id next to the copy, since copying assigns new ids.
					String initialId = gmfResource.getID(initialEObject);
					// This is null for any element that has no entry in initial2copied.
					EObject copiedEObject = initial2copied.get(initialEObject);
					IdHolder idHolder = XmiidsFactory.eINSTANCE.createIdHolder();
					idHolder.setEObject(copiedEObject);
					idHolder.setId(initialId);
					xmiidsResource.getContents().add(idHolder);
				}
			}
		}
	}
}
