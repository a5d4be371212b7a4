package fr.brarivan.dsl.viewpoint.collab.api;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.util.URI;

/**
 * This manager provides static methods that performs import and export from CDO.
 * 
 */
public final class CDOImportExportManager {

	/** Private empty constructor, the manager cannot be instanciated. */
	private CDOImportExportManager() {
		// Prevent instantiation
	}

	/**
	 * Imports the provided local files into the currently connected CDO repository.
	 * 
	 * @param urisOfLocalFilesToImport
	 *            The URI of the local files that will be imported
	 * @param repositoryManager
	 *            The {@link CDORepositoryManager} that has a reference to a current connection
	 * @param replaceExistingCDOResources
	 *            Indicates if any resource existing at the indicated paths should be replaced any existing resource will
	 *            be removed before the import is accomplished.
	 * @param monitor
	 *            The progress monitor that allow to cancel the operation.
	 * @return A list of import/export errors messages. Unfortunately for now, those messages cannot be really more
	 *         descriptive since the underlying layer does not report more information.
	 * @throws RepositoryConnectionException
	 * @throws CommitException
	 */
	public static Set<String> importLocalFilesOnRepository(Set<URI> urisOfLocalFilesToImport,
			CDORepositoryManager repositoryManager, boolean replaceExistingCDOResources, IProgressMonitor monitor)
			throws RepositoryConnectionException, CommitException {
		// Passes an empty map, so no project name is replaced during this import.
		return importLocalFilesOnRepository(urisOfLocalFilesToImport, repositoryManager,
				replaceExistingCDOResources, Collections.<String, String> emptyMap(), monitor);
	}

	/**
	 * Imports the provided local files into the currently connected CDO repository.
	 * 
	 * @param urisOfLocalFilesToImport
	 *            The URI of the local files that will be imported
	 * @param repositoryManager
	 *            The {@link CDORepositoryManager} that has a reference to a current connection
	 * @param replaceExistingCDOResources
	 *            Indicates if any resource existing at the indicated paths should be replaced any existing resource will
	 *            be removed before the import is accomplished.
	 * @param projectNameReplacement
	 *            Provides a way to replace the project name during the import
	 * @param monitor
	 *            The progress monitor that allow to cancel the operation.
	 * @return A list of import/export errors messages. Unfortunately for now, those messages cannot be really more
	 *         descriptive since the underlying layer does not report more information.
	 * @throws RepositoryConnectionException
	 * @throws CommitException
	 */
	public static Set<String> importLocalFilesOnRepository(Set<URI> urisOfLocalFilesToImport,
			CDORepositoryManager repositoryManager, boolean replaceExistingCDOResources,
			Map<String, String> projectNameReplacement, IProgressMonitor monitor)
			throws RepositoryConnectionException, CommitException {
		// A new importer is created for each call, so its transaction and recorded target paths
		// are never shared between two imports.
		return new CDOImporter().importLocalFilesIntoRepository(urisOfLocalFilesToImport,
				repositoryManager, replaceExistingCDOResources, projectNameReplacement, monitor);
	}

	/**
	 * Exports the provided CDO resources from the currently connected CDO repository.
	 * 
	 * @param resourceURIs
	 *            The URI of the local files that will be imported
	 * @param repositoryManager
	 *            The {@link CDORepositoryManager} that has a reference to a current connection
	 * @param replaceExistingResources
	 *            Indicates if any resource existing at the indicated paths should be replaced any existing resource will
	 *            be removed before the export is accomplished.
	 * @param monitor
	 *            The progress monitor that allow to cancel the operation.
	 * @return A list of import/export errors messages. Unfortunately for now, those messages cannot be really more
	 *         descriptive since the underlying layer does not report more information.
	 * @throws RepositoryConnectionException
	 * @throws CoreException
	 */
	public static Set<String> exportFilesFromRepository(Set<URI> resourceURIs,
			CDORepositoryManager repositoryManager, boolean replaceExistingResources,
			IProgressMonitor monitor) throws RepositoryConnectionException, CoreException {
		// Passes an empty map, so no project name is replaced during this export.
		return exportFilesFromRepository(resourceURIs, repositoryManager, replaceExistingResources,
				Collections.<String, String> emptyMap(), monitor);
	}

	/**
	 * Exports the provided CDO resources from the currently connected CDO repository.
	 * 
	 * @param resourceURIs
	 *            The URI of the local files that will be imported
	 * @param repositoryManager
	 *            The {@link CDORepositoryManager} that has a reference to a current connection
	 * @param replaceExistingResources
	 *            Indicates if any resource existing at the indicated paths should be replaced any existing resource will
	 *            be removed before the export is accomplished.
	 * @param projectNameReplacement
	 *            Allow the project names to be replaced during the export
	 * @param monitor
	 *            The progress monitor that allow to cancel the operation.
	 * @return A list of import/export errors messages. Unfortunately for now, those messages cannot be really more
	 *         descriptive since the underlying layer does not report more information.
	 * @throws RepositoryConnectionException
	 * @throws CoreException
	 */
	public static Set<String> exportFilesFromRepository(Set<URI> resourceURIs,
			CDORepositoryManager repositoryManager, boolean replaceExistingResources,
			Map<String, String> projectNameReplacement, IProgressMonitor monitor)
			throws RepositoryConnectionException, CoreException {
		// A new exporter is created for each call, so no per-export state is kept across calls.
		return new CDOExporter().exportResourcesFromRepository(resourceURIs, repositoryManager,
				replaceExistingResources, projectNameReplacement, monitor);
	}
}
