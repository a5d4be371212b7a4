/*
 * Imports a remote resource from a CDO repository into a local workspace project and opens it as a
 * session. The location page comes first, and reaching the remote-resource page passes it the
 * location page's transaction. performFinish runs as a workspace modification. It opens a fresh
 * transaction on the same CDO session and resolves the selected path to a URI. It also computes a
 * rename from the remote root folder to the chosen project name. It then exports the resource,
 * ensures the project exists, and opens the resulting local file as a session. performCancel
 * closes the transaction left open by the location page.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import com.google.common.collect.Maps;

import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.business.api.session.SessionManager;
import fr.brarivan.dsl.viewpoint.collab.CDOViewpointActivator;
import fr.brarivan.dsl.viewpoint.collab.api.CDOImportExportManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOViewpointUIActivator;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * This wizard will import a semantic resource from a Repository and create the associated local
 * project.
 * 
 */
public class ImportModelFromRemoteWizard extends AbstractCreateLocalProjectRemoteWizard implements
        IImportWizard {

    private static final String SLASH = "/";

    private static final String GENERIC_ERROR_MESSAGE = "Error while importing model from remote repository";

    private static final String WIZARD_TITLE = "Import Project from Repository";

    private static final String SELECT_SHARED_PROJECT_PAGE_TITLE = "Select the Shared Project to Import Locally";

    private static final String SELECT_SHARED_PROJECT_PAGE_DESCRIPTION = "Shared Project to Import Locally:";

    /**
     * The repository location selection page.
     */
    private EnterRepositoryLocationWizardPage repositoryLocationPage;

    /**
     * The source resource selection page.
     */
    private SelectRemoteResourceAndLocalProjectNamePage selectRemoteResourcePage;

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
     *      org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        setWindowTitle(WIZARD_TITLE);
        // performFinish runs its work through getContainer().run, which needs the dialog's
        // progress part.
        this.setNeedsProgressMonitor(true);
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    @Override
    public void addPages() {

        Session memorySession = getMemorySession();

        repositoryLocationPage = new EnterRepositoryLocationWizardPage("locationPage", memorySession,
                createDefaultRepositoryConfig());
        repositoryLocationPage.setTitle(WIZARD_TITLE);

        addPage(repositoryLocationPage);

        selectRemoteResourcePage = new SelectRemoteResourceAndLocalProjectNamePage(memorySession,
                "selectPage", SELECT_SHARED_PROJECT_PAGE_TITLE,
                SELECT_SHARED_PROJECT_PAGE_DESCRIPTION, this);
        selectRemoteResourcePage.setTitle(WIZARD_TITLE);
        addPage(selectRemoteResourcePage);
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.wizard.Wizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
     */
    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        // Page order comes from the default implementation. The transaction is refreshed every
        // time navigation lands on the selection page, including when the user goes back and
        // forward again.
        IWizardPage nextPage = super.getNextPage(page);
        if (nextPage == selectRemoteResourcePage) {
            selectRemoteResourcePage.setTransaction(repositoryLocationPage.getTransaction());
        }
        return nextPage;
    }

    /**
     * Perform finish : connect to the remote repository and import the selected remote resource
     * into a local project, then open its session.
     * 
     * {@inheritDoc}
     * 
     * @see org.eclipse.ui.IWorkbenchWizard#performFinish()
     * @return the value of {@link #finished}
     */
    public boolean performFinish() {
        finished = false;
        try {
            // WorkspaceModifyOperation batches the project and file changes into one workspace
            // operation. The run is forked and cannot be cancelled.
            getContainer().run(true, false, new WorkspaceModifyOperation() {

                public void execute(IProgressMonitor monitor) throws CoreException,
                        InvocationTargetException, InterruptedException {
                    monitor.beginTask("Importing model from remote repository", IProgressMonitor.UNKNOWN);

                    // A separate transaction on the location page's session is used for the
                    // lookup, and the finally block always closes it.
                    CDOTransaction newTransaction = repositoryLocationPage.getTransaction()
                            .getSession().openTransaction();

                    try {
                        CDORepositoryManager repositoryManager = repositoryLocationPage
                                .getRepositoryManager();

                        String resourcePath = selectRemoteResourcePage.getResourcePath();

                        URI uri = newTransaction.getResource(resourcePath).getURI();
                        Set<URI> resourceURIs = new HashSet<URI>();
                        resourceURIs.add(uri);

                        // With "/remoteProj/folder/x.aird" and project name "localProj", the
                        // mapping is remoteProj to localProj.
                        Map<String, String> localAndRemoteProjectNameMapping = computeLocalAndRemoteProjectNameMapping(resourcePath);

                        CDOImportExportManager.exportFilesFromRepository(resourceURIs,
                                repositoryManager, true, localAndRemoteProjectNameMapping, monitor);

                        ensureLocalProjectExists(selectRemoteResourcePage.getProjectName());

                        // For "/remoteProj/folder/x.aird", removeFirstSegments(1) gives the
                        // relative "folder/x.aird", which yields
                        // platform:/resource/localProj/folder/x.aird.
                        URI localAirdURI = URI.createURI("platform:/resource/"
                                + selectRemoteResourcePage.getProjectName()
                                + SLASH
                                + new Path(resourcePath).removeFirstSegments(1));

                        // The session is opened before postSessionCreation receives it.
                        Session session = SessionManager.INSTANCE.getSession(localAirdURI);
                        session.open(new NullProgressMonitor());
                        postSessionCreation(session);

                        finished = true;
                    } catch (RepositoryConnectionException e) {
                        CDOViewpointActivator.getDefault().log(IStatus.ERROR, GENERIC_ERROR_MESSAGE,
                                e);
                        repositoryLocationPage.displayError(GENERIC_ERROR_MESSAGE);
                    } catch (CoreException e) {
                        CDOViewpointActivator.getDefault().log(IStatus.ERROR, GENERIC_ERROR_MESSAGE,
                                e);
                        repositoryLocationPage.displayError(GENERIC_ERROR_MESSAGE);
                    } finally {
                        if (newTransaction != null) {
                            newTransaction.close();
                        }
                    }

                    monitor.done();
                }
            });

        } catch (InvocationTargetException e) {
            CDOViewpointUIActivator.getDefault().getLog().log(
                    new Status(IStatus.ERROR, "fr.brarivan.dsl.viewpoint.collab.ui",
                            "Error while importing model from the collaborative server", e));
        } catch (InterruptedException e) {
            CDOViewpointUIActivator.getDefault().getLog().log(
                    new Status(IStatus.ERROR, "fr.brarivan.dsl.viewpoint.collab.ui",
                            "Error while importing model from the collaborative server", e));
        }
        // A false result, from any failure above, keeps the wizard dialog open.
        return finished;
    }

    /**
     * When cancelling the wizard, the transactions opened in initial pages must be closed.
     * 
     * @return true if the cancel operation is performed successfully, false otherwise.
     */
    public boolean performCancel() {
        // An IllegalArgumentException from closing is ignored, and cancel always succeeds so the
        // dialog closes.
        try {
            if (repositoryLocationPage != null && repositoryLocationPage.getTransaction() != null
                    && repositoryLocationPage.getRepositoryManager() != null) {
                repositoryLocationPage.getRepositoryManager().closeTransaction(
                        repositoryLocationPage.getTransaction());
            }
        } catch (IllegalArgumentException e) {
            // Do nothing
        }
        return true;
    }

    /**
     * Computes local to remote project name mapping.
     */
    Map<String, String> computeLocalAndRemoteProjectNameMapping(String resourcePath) {
        // The path is expected to start with a slash. "/remoteProj/folder/x.aird" splits into "",
        // "remoteProj", "folder" and "x.aird", so index 1 is the remote root folder.
        String remoteResourceRootFolder = "";
        if (resourcePath.split(SLASH).length > 0) {
            remoteResourceRootFolder = resourcePath.split(SLASH)[1];
        } else {
            remoteResourceRootFolder = "";
        }
        String localProjectName = selectRemoteResourcePage.getProjectName();
        Map<String, String> localAndRemoteProjectNameMapping = Maps.newLinkedHashMap();
        // When the remote root folder already equals the local project name, no rename is needed
        // and the map stays empty.
        if (!remoteResourceRootFolder.equals(localProjectName)) {
            localAndRemoteProjectNameMapping.put(remoteResourceRootFolder, localProjectName);
        }
        return localAndRemoteProjectNameMapping;
    }
}
