package fr.brarivan.dsl.viewpoint.collab.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Copies the contents of source resources into target resources: local files into the repository
 * (import) or repository resources into local files (export). The steps are: load the sources and
 * what they reference, copy their roots, create the targets, fill them, keep the XMI ids, complete.
 */
public abstract class AbstractImporterExporter {

	/** The transaction on the repository, opened by the subclass. */
	protected CDOTransaction transaction;

	/** The paths of the targets really written. */
	protected Collection<String> pathsOfResourcesUsedAsTargets = new ArrayList<String>();

	/** Messages of the problems met, returned by {@link #execute}. */
	protected Set<String> errors = new LinkedHashSet<String>();

	/**
	 * Runs the copy.
	 * 
	 * @param uris
	 *            the URIs of the resources to copy
	 * @param repositoryManager
	 *            the repository
	 * @param replaceExistingOnes
	 *            whether existing targets may be replaced
	 * @param nameMappings
	 *            path replacements, as the subclass reads them
	 * @param progressMonitor
	 *            the progress monitor, may be null
	 * @return the messages of the problems met
	 * @throws RepositoryConnectionException
	 *             if the repository cannot be reached
	 * @throws CommitException
	 *             if the repository refuses the changes
	 * @throws CoreException
	 *             if the workspace refuses the changes
	 */
	protected Set<String> execute(final Set<URI> uris, final CDORepositoryManager repositoryManager,
			final boolean replaceExistingOnes, final Map<String, String> nameMappings,
			final IProgressMonitor progressMonitor) throws RepositoryConnectionException, CommitException,
			CoreException {
		final IProgressMonitor monitor = progressMonitor != null ? progressMonitor : new NullProgressMonitor();
		final ResourceSet sourceResourceSet = new ResourceSetImpl();
		final Collection<Resource> resourcesUsedAsSources = new LinkedHashSet<Resource>();
		for (final URI uri : uris) {
			try {
				final Resource source = getResourceUsedAsSourceOne(sourceResourceSet, uri, repositoryManager);
				if (source != null) {
					resourcesUsedAsSources.add(source);
				} else {
					errors.add("Resource " + uri + " cannot be found"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} catch (final WrappedException e) {
				errors.add("Resource " + uri + " cannot be loaded: " + e.exception().getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Loads everything the sources reference, so that it is copied along.
		EcoreUtil.resolveAll(sourceResourceSet);
		final Set<EObject> allRootsToCopy = new LinkedHashSet<EObject>();
		findAdditionalResourcesFromResourceSet(sourceResourceSet, allRootsToCopy, resourcesUsedAsSources);
		for (final Resource source : resourcesUsedAsSources) {
			for (final Resource.Diagnostic diagnostic : source.getErrors()) {
				errors.add(source.getURI() + ": " + diagnostic.getMessage()); //$NON-NLS-1$
			}
			allRootsToCopy.addAll(source.getContents());
		}
		monitor.worked(1);

		final EcoreUtil.Copier copier = new EcoreUtil.Copier();
		copier.copyAll(allRootsToCopy);
		copier.copyReferences();

		final Map<Resource, EList<EObject>> resourceToContent = new LinkedHashMap<Resource, EList<EObject>>();
		final Set<Resource> resourcesUsedAsTargets = new LinkedHashSet<Resource>();
		createResourceUsedAsTargets(resourcesUsedAsSources, resourceToContent, resourcesUsedAsTargets,
				replaceExistingOnes, repositoryManager, nameMappings);
		for (final Map.Entry<Resource, EList<EObject>> entry : resourceToContent.entrySet()) {
			final Collection<EObject> copies = new ArrayList<EObject>();
			for (final EObject root : entry.getValue()) {
				final EObject copy = copier.get(root);
				if (copy != null) {
					copies.add(copy);
				}
			}
			entry.getKey().getContents().addAll(copies);
		}
		monitor.worked(1);

		handleXmiIds(new LinkedHashSet<Resource>(resourcesUsedAsSources), resourcesUsedAsTargets, copier,
				replaceExistingOnes);
		completeProcess(resourcesUsedAsTargets, repositoryManager, new LinkedHashSet<Resource>(
				resourcesUsedAsSources), copier, replaceExistingOnes, monitor);
		return errors;
	}

	/**
	 * Ends the process once the targets are filled. The default implementation reports copied
	 * elements still referencing an element that was not copied and cannot be resolved.
	 * 
	 * @param resourcesUsedAsTargets
	 *            the targets
	 * @param repositoryManager
	 *            the repository
	 * @param resourcesUsedAsSources
	 *            the sources
	 * @param initial2copied
	 *            the copy of each source element
	 * @param replaceExistingOnes
	 *            whether existing targets may be replaced
	 * @param monitor
	 *            the progress monitor
	 * @throws CommitException
	 *             if the repository refuses the changes
	 */
	protected void completeProcess(final Set<Resource> resourcesUsedAsTargets,
			final CDORepositoryManager repositoryManager, final Set<Resource> resourcesUsedAsSources,
			final HashMap<EObject, EObject> initial2copied, final boolean replaceExistingOnes,
			final IProgressMonitor monitor) throws CommitException {
		for (final EObject copy : initial2copied.values()) {
			for (final EObject referenced : copy.eCrossReferences()) {
				if (referenced.eIsProxy()) {
					errors.add("Unresolved reference from " + EcoreUtil.getURI(copy) + " to " //$NON-NLS-1$ //$NON-NLS-2$
							+ EcoreUtil.getURI(referenced));
				}
			}
		}
	}

	/**
	 * Creates (or clears) the targets and tells which source contents go in each.
	 * 
	 * @param resourcesUsedAsSources
	 *            the sources
	 * @param resourceToContent
	 *            filled with, for each target, the source roots it receives
	 * @param resourcesUsedAsTargets
	 *            filled with the targets
	 * @param replaceExistingOnes
	 *            whether existing targets may be replaced
	 * @param repositoryManager
	 *            the repository
	 * @param nameMappings
	 *            path replacements
	 * @throws RepositoryConnectionException
	 *             if the repository cannot be reached
	 */
	protected abstract void createResourceUsedAsTargets(Collection<Resource> resourcesUsedAsSources,
			Map<Resource, EList<EObject>> resourceToContent, Set<Resource> resourcesUsedAsTargets,
			boolean replaceExistingOnes, CDORepositoryManager repositoryManager, Map<String, String> nameMappings)
			throws RepositoryConnectionException;

	/**
	 * Loads one source.
	 * 
	 * @param sourceResourceSet
	 *            the resource set of the sources
	 * @param resourceURI
	 *            the URI of the source
	 * @param repositoryManager
	 *            the repository
	 * @return the source, or null if it does not exist
	 * @throws RepositoryConnectionException
	 *             if the repository cannot be reached
	 */
	protected abstract Resource getResourceUsedAsSourceOne(ResourceSet sourceResourceSet, URI resourceURI,
			CDORepositoryManager repositoryManager) throws RepositoryConnectionException;

	/**
	 * Adds to the sources the other resources of the source set that must be copied too.
	 * 
	 * @param sourceResourceSet
	 *            the resource set of the sources, with every reference resolved
	 * @param allRootsToCopy
	 *            the roots to copy
	 * @param resourcesUsedAsSources
	 *            the sources
	 */
	protected abstract void findAdditionalResourcesFromResourceSet(ResourceSet sourceResourceSet,
			Set<EObject> allRootsToCopy, Collection<Resource> resourcesUsedAsSources);

	/**
	 * Keeps the XMI ids of the sources across the copy.
	 * 
	 * @param resourcesUsedAsSources
	 *            the sources
	 * @param resourcesUsedAsTargets
	 *            the targets
	 * @param initial2copied
	 *            the copy of each source element
	 * @param replaceExistingOnes
	 *            whether existing targets may be replaced
	 */
	protected abstract void handleXmiIds(Set<Resource> resourcesUsedAsSources, Set<Resource> resourcesUsedAsTargets,
			HashMap<EObject, EObject> initial2copied, boolean replaceExistingOnes);
}
