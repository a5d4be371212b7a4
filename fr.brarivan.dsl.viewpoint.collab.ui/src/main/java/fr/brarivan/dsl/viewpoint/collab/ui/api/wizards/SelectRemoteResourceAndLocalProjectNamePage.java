package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import fr.brarivan.dsl.viewpoint.business.api.query.FileQuery;
import fr.brarivan.dsl.viewpoint.business.api.session.Session;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Lets the user choose a shared project, that is a session resource of the repository, and the
 * name of the new local project it goes to. The name first proposed is the remote project's.
 */
public class SelectRemoteResourceAndLocalProjectNamePage extends SelectRemoteResourcePage {

	private String projectName = ""; //$NON-NLS-1$

	private Text projectNameText;

	/**
	 * Constructor.
	 * 
	 * @param session
	 *            the session of the wizard
	 * @param pageName
	 *            the page name
	 * @param title
	 *            the description of the page
	 * @param description
	 *            the label of the list of shared projects
	 * @param wizard
	 *            the wizard creating the local project
	 */
	public SelectRemoteResourceAndLocalProjectNamePage(Session session, String pageName, String title,
			String description, AbstractCreateLocalProjectRemoteWizard wizard) {
		super(session, pageName, title, description);
	}

	/** Offers the session resources of the repository. */
	@Override
	protected void computeResourcesPath(CDOTransaction activeTransaction, Set<String> resourcesPaths,
			CDOTransaction newTransaction) {
		super.computeResourcesPath(activeTransaction, resourcesPaths, newTransaction);
		for (Iterator<String> paths = resourcesPaths.iterator(); paths.hasNext();) {
			if (!FileQuery.SESSION_RESOURCE_EXTENSION.equals(new Path(paths.next()).getFileExtension())) {
				paths.remove();
			}
		}
	}

	@Override
	protected void createAdditionalControls(Composite control) {
		new Label(control, SWT.NONE).setText("Local Project Name:"); //$NON-NLS-1$
		projectNameText = new Text(control, SWT.BORDER);
		projectNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		projectNameText.setText(projectName);
		projectNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				projectName = projectNameText.getText().trim();
				updatePageComplete();
			}
		});
	}

	/**
	 * Proposes the remote project's name when a shared project is chosen, and tells whether a new
	 * local project of the given name can be made.
	 */
	@Override
	protected void updatePageComplete() {
		if (getResourcePath() != null && projectName.length() == 0) {
			String remoteProject = new Path(getResourcePath()).segment(0);
			if (projectNameText != null && !projectNameText.isDisposed()) {
				projectNameText.setText(remoteProject);
			} else {
				projectName = remoteProject;
			}
		}
		String error = null;
		if (getResourcePath() != null) {
			IStatus status = ResourcesPlugin.getWorkspace().validateName(projectName,
					org.eclipse.core.resources.IResource.PROJECT);
			if (!status.isOK()) {
				error = status.getMessage();
			} else if (ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).exists()) {
				error = "A project named " + projectName + " already exists."; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		setErrorMessage(error);
		setPageComplete(getResourcePath() != null && error == null);
	}

	/**
	 * The name of the local project.
	 * 
	 * @return the name
	 */
	public String getProjectName() {
		return projectName;
	}
}
