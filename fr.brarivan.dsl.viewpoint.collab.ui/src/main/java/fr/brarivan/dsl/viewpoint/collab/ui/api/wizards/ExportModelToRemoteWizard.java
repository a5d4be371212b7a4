/*
 * Export wizard that copies the session resource files of a chosen local project into a remote
 * repository. Its first page selects the project; the second is a location page adjusted so that
 * the wizard finishes from it rather than moving on. On finish, a forked runnable gathers matching
 * files recursively into an ordered set, imports them through the location page's repository
 * manager, and, if requested and nothing failed, opens the connect wizard on the UI thread.
 * Failures are logged and shown on the location page.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import com.google.common.collect.Sets;

import fr.brarivan.dsl.viewpoint.business.api.query.FileQuery;
import fr.brarivan.dsl.viewpoint.collab.CDOViewpointActivator;
import fr.brarivan.dsl.viewpoint.collab.api.CDOImportExportManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOViewpointUIActivator;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class ExportModelToRemoteWizard extends AbstractRemoteWizard implements IExportWizard {

	@Override
	public void init(IWorkbench workbench, IStructuredSelection structuredSelection) {
		setWindowTitle(WIZARD_TITLE);
		setNeedsProgressMonitor(true);
		selection = structuredSelection;

	}

	@Override
	public void addPages() {

		selectLocalProjectPage = new SelectLocalProjectToExportWizardPage("selectLocalProjectPage", selection,
				this);
		selectLocalProjectPage.setTitle(WIZARD_TITLE);
		addPage(selectLocalProjectPage);

		// The location page never enables Next, and it counts as complete only when all three
		// fields are filled and the connection test passed. The flag set by setPageComplete is
		// therefore ignored in favour of that check.
		repositoryLocationPage = new EnterRepositoryLocationWizardPage("locationPage", getMemorySession(),
				createDefaultRepositoryConfig()) {

			@Override
			public boolean canFlipToNextPage() {
				// Return false so that the wizard is finished from this page instead of moving on.
				return false;
			}

			@Override
			public boolean isPageComplete() {
				return super.canFlipToNextPage();
			}
		};
		repositoryLocationPage.setTitle(WIZARD_TITLE);

		addPage(repositoryLocationPage);

	}

	@Override
	public boolean canFinish() {
		// Finish becomes available once a project is selected and the repository connection has
		// been tested successfully.
		if (selectLocalProjectPage.isPageComplete() && repositoryLocationPage.isPageComplete()) {
			return true;
		}
		return false;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		final IWizardPage nextPage = super.getNextPage(page);
		return nextPage;
	}

	@Override
	public boolean performFinish() {
		// finished is set to true only after the import call returns, so any failure makes this
		// method return false and keeps the wizard open.
		finished = false;
		errorOccuredDuringExport = false;

		try {
			getContainer().run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask("Exporting model to remote repository", IProgressMonitor.UNKNOWN);

					// A LinkedHashSet keeps the order in which files are found and drops a file
					// reached twice.
					Set<URI> uris = new LinkedHashSet<URI>();

					try {
						collectAirdURIs(uris, selectLocalProjectPage.getSelectedProject());

						CDORepositoryManager repositoryManager = repositoryLocationPage.getRepositoryManager();

						CDOImportExportManager.importLocalFilesOnRepository(uris, repositoryManager,
								selectLocalProjectPage.isOverrideExistingResources(), monitor);

						finished = true;
					} catch (NullPointerException e) {
						CDOViewpointActivator.getDefault().log(IStatus.ERROR,
								GENERIC_ERROR_MESSAGE, e);
						// This runs on the forked worker thread; displayError forwards the message
						// to the UI thread.
						repositoryLocationPage.displayError(GENERIC_ERROR_MESSAGE);
						errorOccuredDuringExport = true;
					} catch (RepositoryConnectionException e) {
						CDOViewpointActivator.getDefault().log(IStatus.ERROR,
								GENERIC_ERROR_MESSAGE, e);
						repositoryLocationPage.displayError(GENERIC_ERROR_MESSAGE);
						errorOccuredDuringExport = true;
					} catch (CommitException e) {
						CDOViewpointActivator.getDefault().log(IStatus.ERROR,
								GENERIC_ERROR_MESSAGE, e);
						repositoryLocationPage.displayError(GENERIC_ERROR_MESSAGE);
						errorOccuredDuringExport = true;
					} catch (CoreException e) {
						CDOViewpointActivator.getDefault().log(IStatus.ERROR,
								GENERIC_ERROR_MESSAGE, e);
						repositoryLocationPage.displayError(GENERIC_ERROR_MESSAGE);
						errorOccuredDuringExport = true;
					}
					// The connect wizard opens only when this export raised none of the caught
					// errors and the user asked for it on the first page.
					if (selectLocalProjectPage.isOpenConnectWizard() && !errorOccuredDuringExport) {
						runConnectToRemoteWizard(uris);
					}

					monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
			// Exceptions not caught inside the runnable arrive wrapped here; the cause's message
			// is shown to the user.
			CDOViewpointUIActivator.getDefault().getLog()
					.log(new Status(IStatus.ERROR, "fr.brarivan.dsl.viewpoint.collab.ui",
							"Error while exporting model to remote repository : " + e.getCause().getMessage(),
							e));
			repositoryLocationPage.displayError(e.getCause().getMessage());
			errorOccuredDuringExport = true;
		} catch (InterruptedException e) {
			CDOViewpointUIActivator.getDefault().getLog()
					.log(new Status(IStatus.ERROR, "fr.brarivan.dsl.viewpoint.collab.ui",
							GENERIC_ERROR_MESSAGE, e));
			repositoryLocationPage.displayError(GENERIC_ERROR_MESSAGE);
			errorOccuredDuringExport = true;
		}
		errorOccuredDuringExport = true;
		// Returning false keeps the wizard open so the error shown on the location page stays
		// visible.
		return finished;
	}

	@Override
	public boolean performCancel() {

		try {
			// Closes the transaction obtained by the location page. The manager is looked up again
			// from the current field values, and IllegalArgumentException from that step is
			// ignored, so cancelling always closes the wizard.
			if (repositoryLocationPage != null && repositoryLocationPage.getRepositoryManager() != null
					&& repositoryLocationPage.getTransaction() != null) {
				repositoryLocationPage.getRepositoryManager().closeTransaction(
						repositoryLocationPage.getTransaction());
			}
		} catch (IllegalArgumentException e) {

		}

		return true;
	}

	protected void runConnectToRemoteWizard(final Set<URI> uris) {
		// Called from the worker thread, so the dialog is created asynchronously on the UI thread,
		// after the export runnable has moved on.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
						new ConnectToRemoteWizard(repositoryLocationPage, uris));
				dialog.create();
				dialog.getShell().setText("Connect to the Exported Project");
				dialog.open();
			}
		});
	}

	protected Set<String> getNaturesID() {
		// Holds a single modeling project nature identifier, in a linked set.
		Set<String> natureIDs = Sets.newLinkedHashSet();
		natureIDs.add("fr.brarivan.dsl.viewpoint.nature.modelingproject");
		return natureIDs;
	}

	/**
	 * Indicates whether the wizard should open the connect to remote wizard corresponding to the project
	 * which has been exported.
	 * 
	 * @return always true
	 */
	public boolean shouldConnectToExportedProject() {
		return true;
	}

	/**
	 * Indicates whether if an existing project exist on the remote repository, it will be overriden.
	 * 
	 * @return always false
	 */
	public boolean shouldOverrideExistingResources() {
		return false;
	}

	/**
	 * Walks the resource tree depth first: files are kept only when FileQuery recognises them as
	 * session resource files, containers are recursed into through members(), and any other
	 * element is ignored. A CoreException from members(), for example on a closed project, stops
	 * the walk and reaches performFinish's handler.
	 */
	protected void collectAirdURIs(Set<URI> uris, Object element) throws CoreException {
		if (element instanceof IFile) {
			final IFile iFile = (IFile) element;
			if (new FileQuery(iFile).isSessionResourceFile()) {
				// The URI is built from the workspace full path, with encoding enabled, so
				// "/proj/a b.aird" becomes an encoded platform resource URI.
				final URI airdURI = URI.createPlatformResourceURI(iFile.getFullPath().toString(), true);
				uris.add(airdURI);
			}
		} else if (element instanceof IContainer) {
			final IContainer iContainer = (IContainer) element;
			for (final IResource iResource : iContainer.members()) {
				collectAirdURIs(uris, iResource);
			}
		}
	}

	private static final String GENERIC_ERROR_MESSAGE = "Error while exporting model to remote repository";

	private static final String WIZARD_TITLE = "Export Project to Repository";

	/**
	 * The page shared with the connect wizard opened after export, which reuses its repository
	 * settings.
	 */
	protected EnterRepositoryLocationWizardPage repositoryLocationPage;

	private IStructuredSelection selection;

	/**
	 * Reset at the start of each finish; it decides whether the connect wizard is offered.
	 */
	private boolean errorOccuredDuringExport;

	private SelectLocalProjectToExportWizardPage selectLocalProjectPage;

}
