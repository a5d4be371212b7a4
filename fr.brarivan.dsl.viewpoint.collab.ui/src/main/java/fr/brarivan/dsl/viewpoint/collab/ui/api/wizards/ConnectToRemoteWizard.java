/*
 * Brings one exported session resource back from the repository into a new local project and opens
 * it as a session. The constructor keeps the export's location page and the exported URIs.
 * addPages builds a selection page that lists only those exported resources found on the
 * repository, then hands it the location page's transaction. performFinish reads the chosen path
 * and project name, copies the remote resource into the workspace and opens the session at the
 * matching local path. It returns whether all of these steps succeeded.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.business.api.session.SessionManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDOImportExportManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOViewpointUIActivator;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Opened after a project was exported: brings one of the exported session resources back from the
 * repository into a new local project, and opens it as a session. The repository is the one of the
 * export's location page, already connected.
 */
public class ConnectToRemoteWizard extends AbstractCreateLocalProjectRemoteWizard {

	private final EnterRepositoryLocationWizardPage repositoryLocationPage;

	private final Set<URI> exportedURIs;

	private SelectRemoteResourceAndLocalProjectNamePage selectPage;

	/**
	 * Constructor.
	 * 
	 * @param repositoryLocationPage
	 *            the location page of the export, holding the repository transaction
	 * @param exportedURIs
	 *            the workspace URIs of the exported session resources
	 */
	public ConnectToRemoteWizard(EnterRepositoryLocationWizardPage repositoryLocationPage, Set<URI> exportedURIs) {
		this.repositoryLocationPage = repositoryLocationPage;
		this.exportedURIs = exportedURIs;
		setWindowTitle("Connect to the Exported Project"); //$NON-NLS-1$
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		selectPage = new SelectRemoteResourceAndLocalProjectNamePage(getMemorySession(), "selectPage", //$NON-NLS-1$
				"Select the exported session to connect to", "Exported Sessions:", this) { //$NON-NLS-1$ //$NON-NLS-2$
			// Offers only the session resources of this export; each went to its workspace path.
			@Override
			protected void computeResourcesPath(CDOTransaction activeTransaction, Set<String> resourcesPaths,
					CDOTransaction newTransaction) {
				for (URI uri : exportedURIs) {
					// Platform URIs give their workspace path, e.g. platform:/resource/p/a.aird
					// gives /p/a.aird; other URIs give their plain path.
					String path = uri.isPlatformResource() ? uri.toPlatformString(true) : uri.path();
					if (newTransaction.hasResource(path)) {
						resourcesPaths.add(path);
					}
				}
			}
		};
		selectPage.setTitle("Connect to the Exported Project"); //$NON-NLS-1$
		addPage(selectPage);
		// This must come after the page is built, since setTransaction runs the override above
		// through a fresh transaction; the path list widget is only filled later, when
		// createControl runs.
		selectPage.setTransaction(repositoryLocationPage.getTransaction());
	}

	@Override
	public boolean performFinish() {
		// Reset here so that a failed or interrupted run returns false and keeps the wizard open.
		finished = false;
		final String resourcePath = selectPage.getResourcePath();
		final String projectName = selectPage.getProjectName();
		try {
			// Forked and not cancelable; a CoreException from execute comes back as the cause of
			// an InvocationTargetException and is logged below.
			getContainer().run(true, false, new WorkspaceModifyOperation() {
				@Override
				protected void execute(IProgressMonitor monitor) throws CoreException {
					try {
						final IPath remotePath = new Path(resourcePath);
						final URI remoteURI = repositoryLocationPage.getTransaction().getResource(resourcePath).getURI();
						// Maps the remote top folder to the local project name, e.g.
						// /shared/models/a.aird chosen with the name local maps shared to local.
						final Map<String, String> projectMapping = Collections.singletonMap(remotePath.segment(0),
								projectName);
						CDOImportExportManager.exportFilesFromRepository(Collections.singleton(remoteURI),
								repositoryLocationPage.getRepositoryManager(), true, projectMapping, monitor);
						ensureLocalProjectExists(projectName);
						// Rebuilds the local path the same way: local plus models/a.aird gives
						// platform:/resource/local/models/a.aird.
						final Session session = SessionManager.INSTANCE.getSession(URI.createPlatformResourceURI(
								new Path(projectName).append(remotePath.removeFirstSegments(1)).toString(), true));
						session.open(new NullProgressMonitor());
						postSessionCreation(session);
						// Reached only when every step above succeeded.
						finished = true;
					} catch (RepositoryConnectionException e) {
						CDOViewpointUIActivator.getDefault().log(IStatus.ERROR, GENERIC_ERROR_MESSAGE, e);
					}
				}
			});
		} catch (InvocationTargetException e) {
			CDOViewpointUIActivator.getDefault().log(IStatus.ERROR, GENERIC_ERROR_MESSAGE, e.getCause());
		} catch (InterruptedException e) {
			CDOViewpointUIActivator.getDefault().log(IStatus.ERROR, GENERIC_ERROR_MESSAGE, e);
		}
		return finished;
	}

	private static final String GENERIC_ERROR_MESSAGE = "Error while connecting to the exported project"; //$NON-NLS-1$
}
