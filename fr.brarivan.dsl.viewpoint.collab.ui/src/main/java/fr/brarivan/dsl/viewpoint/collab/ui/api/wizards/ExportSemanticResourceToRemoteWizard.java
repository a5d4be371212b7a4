/*
 * Exports workbench-selected files to a folder of a CDO repository. The selection is expanded into
 * platform-resource URIs: files are taken directly, folders and projects are walked recursively,
 * and session or VSM files are rejected. The location page comes first; leaving it hands that
 * page's transaction to the folder page, which lists the repository's top-level folders. canFinish
 * recomputes the selection on every call, so an invalid selection keeps Finish disabled.
 * performFinish maps each URI to the chosen folder plus its file name and uploads through
 * CDOImportExportManager. init must store the selection before addPages runs, because the folder
 * page's description is built from it.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import fr.brarivan.dsl.viewpoint.business.api.query.FileQuery;
import fr.brarivan.dsl.viewpoint.collab.CDOViewpointActivator;
import fr.brarivan.dsl.viewpoint.collab.api.CDOImportExportManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOViewpointUIActivator;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * This wizard exports the selected semantic resources to a folder of a Repository.
 * 
 */
public class ExportSemanticResourceToRemoteWizard extends AbstractRemoteWizard implements
        IExportWizard {

    private static final String WIZARD_TITLE = "Export Semantic Resource on Repository";

    private static final String GENERIC_ERROR_MESSAGE = "Error while exporting semantic resource to remote repository";

    /**
     * The repository location selection page.
     */
    protected EnterRepositoryLocationWizardPage repositoryLocationPage;

    /**
     * The target directory selection page.
     */
    protected SelectRemoteResourcePage selectFolderPage;

    /**
     * Selection resolved when initializing the wizard.
     */
    private IStructuredSelection selection;

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
     *      org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection structuredSelection) {
        setWindowTitle(WIZARD_TITLE);
        // performFinish runs the upload through getContainer().run, which needs the dialog's
        // progress part.
        this.setNeedsProgressMonitor(true);
        this.selection = structuredSelection;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    @Override
    public void addPages() {
        // Create pages
        repositoryLocationPage = new EnterRepositoryLocationWizardPage("locationPage",
                getMemorySession(), createDefaultRepositoryConfig()) {
            // The location page counts as complete only when it could move to the next page, and
            // Wizard.canFinish checks every page's isPageComplete.
            @Override
            public boolean isPageComplete() {
                return super.canFlipToNextPage();
            }
        };
        repositoryLocationPage.setTitle(WIZARD_TITLE);
        addPage(repositoryLocationPage);

        // The description calls getReadableResourceList, which may call
        // repositoryLocationPage.displayError, so the location page must already be assigned at
        // this point.
        selectFolderPage = new SelectRemoteResourcePage(getMemorySession(), "selectFolderPage",
                "Select the folder in which the following resources will be exported : \n"
                        + getReadableResourceList(), "Target Repository Folder") {
            @Override
            protected void computeResourcesPath(CDOTransaction activeTransaction,
                    Set<String> resourcesPaths, CDOTransaction newTransaction) {
                // Only direct children of the new transaction's root resource that are folders are
                // offered as targets. Nested folders and plain resources are not listed.
                Iterator<EObject> iterator = newTransaction.getRootResource().getContents()
                        .iterator();

                while (iterator.hasNext()) {
                    EObject next = iterator.next();
                    if (next instanceof CDOResourceFolder) {
                        resourcesPaths.add(((CDOResourceFolder)next).getPath());
                    }
                }
            }
        };
        selectFolderPage.setTitle(WIZARD_TITLE);
        addPage(selectFolderPage);
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.wizard.Wizard#canFinish()
     */
    @Override
    public boolean canFinish() {
        // computeSelectedSemanticResources is called only for its check. Besides throwing, it
        // shows an error on the location page each time canFinish is polled with an invalid
        // selection.
        boolean canFinish = true;
        try {
            computeSelectedSemanticResources();
        } catch (IllegalArgumentException e) {
            // The computeSelectedSemanticResources method throws IllegalArgumentException if one
            // of the selected resources is not valid (VSM file or session resource file)
            canFinish = false;
        }
        canFinish = canFinish && super.canFinish();
        return canFinish;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.wizard.Wizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
     */
    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        IWizardPage nextPage = null;
        // The only defined move is from the location page to the folder page, and every other page
        // returns null, so the folder page is the last page. The transaction is handed over at the
        // moment the user leaves the location page.
        if (page == repositoryLocationPage) {
            selectFolderPage.setTransaction(repositoryLocationPage.getTransaction());
            nextPage = selectFolderPage;
        }
        return nextPage;
    }

    /**
     * Perform finish : connect to the remote repository and export the specified semantic model to
     * the remote repository.
     * 
     * {@inheritDoc}
     * 
     * @see org.eclipse.ui.IWorkbenchWizard#performFinish()
     * @return the value of {@link #finished}
     */
    public boolean performFinish() {
        // finished is reset so that a run that fails, or never reaches the end, makes
        // performFinish return false and the dialog stays open.
        finished = false;
        try {
            // The runnable is forked (true) and cannot be cancelled (false). Runtime exceptions
            // thrown inside it, such as the IllegalArgumentException from computeMapping, come
            // back wrapped in the InvocationTargetException caught below.
            getContainer().run(true, false, new IRunnableWithProgress() {

                /**
                 * {@inheritDoc}
                 * 
                 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
                 */
                public void run(IProgressMonitor monitor) throws InvocationTargetException,
                        InterruptedException {
                    monitor.beginTask("Exporting semantic resource to remote repository", IProgressMonitor.UNKNOWN);

                    // A linked set keeps the selection order, and the same file selected twice,
                    // directly and through its folder, is uploaded once.
                    Set<URI> uris = Sets.newLinkedHashSet();
                    uris.addAll(computeSelectedSemanticResources());
                    Map<String, String> mappings = computeMapping(uris);
                    try {
                        // The three listed failures are handled the same way: they are logged
                        // through the core plugin, a generic message is shown on the location
                        // page, and finished stays false.
                        CDORepositoryManager repositoryManager = repositoryLocationPage
                                .getRepositoryManager();
                        // Progress of the upload itself is not forwarded, so the dialog shows only
                        // the indeterminate task started above.
                        CDOImportExportManager.importLocalFilesOnRepository(uris, repositoryManager,
                                true, mappings, new NullProgressMonitor());
                        finished = true;
                    } catch (NullPointerException e) {
                        CDOViewpointActivator.getDefault().log(IStatus.ERROR, GENERIC_ERROR_MESSAGE,
                                e);
                        repositoryLocationPage.displayError(GENERIC_ERROR_MESSAGE);
                    } catch (RepositoryConnectionException e) {
                        CDOViewpointActivator.getDefault().log(IStatus.ERROR, GENERIC_ERROR_MESSAGE,
                                e);
                        repositoryLocationPage.displayError(GENERIC_ERROR_MESSAGE);
                    } catch (CommitException e) {
                        CDOViewpointActivator.getDefault().log(IStatus.ERROR, GENERIC_ERROR_MESSAGE,
                                e);
                        repositoryLocationPage.displayError(GENERIC_ERROR_MESSAGE);
                    }

                    monitor.done();
                }
            });

        } catch (InvocationTargetException e) {
            // The cause's message is shown to the user as is. For example, the duplicate-target
            // message from computeMapping appears on the location page.
            CDOViewpointUIActivator.getDefault().getLog()
                    .log(new Status(IStatus.ERROR, "fr.brarivan.dsl.viewpoint.collab.ui",
                            GENERIC_ERROR_MESSAGE + " : " + e.getCause().getMessage(), e));
            repositoryLocationPage.displayError(e.getCause().getMessage());
        } catch (InterruptedException e) {
            CDOViewpointUIActivator.getDefault().getLog()
                    .log(new Status(IStatus.ERROR, "fr.brarivan.dsl.viewpoint.collab.ui",
                            GENERIC_ERROR_MESSAGE, e));
            repositoryLocationPage.displayError(GENERIC_ERROR_MESSAGE);
        }
        return finished;
    }

    /**
     * Compute the URIs of the semantic resources for each resource selected by the user.
     * 
     * @return A collection containing the semantic resources URIs that will be exported.
     */
    private Collection<URI> computeSelectedSemanticResources() {
        // Selection elements that are not workspace resources are skipped silently. An empty
        // selection yields an empty collection and no error.
        Collection<URI> uris = Sets.newLinkedHashSet();
        Iterator selectionIterator = selection.iterator();

        while (selectionIterator.hasNext()) {
            Object element = selectionIterator.next();
            if (element instanceof IResource) {
                uris.addAll(computeSelectedSemanticResources((IResource)element));
            }
        }
        return uris;
    }

    /**
     * Compute the semantic resources URIs for the specified resource.
     * 
     * @param element
     *            a workspace resource
     * @return the URI of the semantic resource for the specified workspace resource.
     */
    private Collection<URI> computeSelectedSemanticResources(IResource element) {
        Collection<URI> uris = Sets.newLinkedHashSet();
        // VSM is tested first, so a file that is both a VSM file and a session file gets the "not
        // supported" message. Either case aborts the whole computation with
        // IllegalArgumentException.
        if (element instanceof IFile) {
            IFile iFile = (IFile)element;
            FileQuery fileQuery = new FileQuery(iFile);
            if (fileQuery.isSessionResourceFile() || fileQuery.isVSMFile()) {
                if (fileQuery.isVSMFile()) {
                    repositoryLocationPage.displayError("Cannot export file "
                            + URI.createPlatformResourceURI(iFile.getFullPath().toString(), true)
                            + " : not supported.");
                    throw new IllegalArgumentException();
                }
                repositoryLocationPage.displayError("Cannot export file "
                        + URI.createPlatformResourceURI(iFile.getFullPath().toString(), true)
                        + " : please use the Export Modeling Project Wizard to export the whole project.");
                throw new IllegalArgumentException();
            } else {
                // The workspace full path becomes the URI. For example, /proj/model/a.ecore gives
                // platform:/resource/proj/model/a.ecore.
                URI semanticResourceURI = URI.createPlatformResourceURI(iFile.getFullPath()
                        .toString(), true);
                uris.add(semanticResourceURI);
            }
        } else if (element instanceof IContainer) {
            IContainer iContainer = (IContainer)element;
            try {
                // Every file anywhere under a selected folder or project is included. A container
                // whose members cannot be read rejects the whole selection.
                for (IResource child : iContainer.members()) {
                    uris.addAll(computeSelectedSemanticResources(child));
                }
            } catch (CoreException e) {
                String message = "Cannot read the content of " + iContainer.getFullPath() + ".";
                repositoryLocationPage.displayError(message);
                throw new IllegalArgumentException(message, e);
            }
        }
        // Resources that are neither files nor containers contribute nothing.
        return uris;
    }

    /**
     * Returns a human readable list of URIs for each semantic resource for the selected file
     * element.
     * 
     * @return a human readable list of semantic resources URIs.
     */
    private String getReadableResourceList() {
        // With a.ecore and b.xmi selected, the loop builds "[a.ecore, b.xmi, " and the replace
        // turns the closing ", ]" into "]". The full collection is computed before the loop
        // starts, so an invalid selection leaves just "[".
        String resourceList = "[";
        try {
            for (URI uri : computeSelectedSemanticResources()) {
                resourceList = resourceList + uri.segment(uri.segmentCount() - 1) + ", ";
            }
            resourceList = resourceList + "]";
            resourceList = resourceList.replace(", ]", "]");
        } catch (IllegalArgumentException e) {
            // Do nothing
        }
        return resourceList;
    }

    /**
     * Computes mapping between local workspace resources and remote "mirror" resources.
     */
    private Map<String, String> computeMapping(Collection<URI> localResources) {
        // Keys are local URI strings and values are the target folder joined with "/" and the
        // file's last segment. Folder structure is flattened: with the target /shared,
        // /p/a/x.ecore and /p/b/x.ecore both map to /shared/x.ecore, and the second one is
        // rejected.
        Map<String, String> mappings = Maps.newLinkedHashMap();
        String targetFolder = selectFolderPage.getResourcePath();
        for (URI localResourceURI : localResources) {
            String remotePath = targetFolder + "/"
                    + localResourceURI.segment(localResourceURI.segmentCount() - 1);
            if (mappings.containsValue(remotePath)) {
                throw new IllegalArgumentException("Cannot export " + localResourceURI
                        + " : another selected resource is also exported to " + remotePath + ".");
            }
            mappings.put(localResourceURI.toString(), remotePath);
        }

        return mappings;
    }
}
