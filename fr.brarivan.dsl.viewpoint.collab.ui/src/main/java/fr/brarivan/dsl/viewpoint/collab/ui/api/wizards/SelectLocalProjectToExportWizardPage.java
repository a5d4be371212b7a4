package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Lets the user choose the open workspace project to export, whether resources already on the
 * repository are replaced, and whether the exported project is connected afterwards. The project
 * of the first selected resource is chosen first.
 */
public class SelectLocalProjectToExportWizardPage extends WizardPage {

	private final List<IProject> projects = new ArrayList<IProject>();

	private IProject selectedProject;

	private boolean overrideExistingResources;

	private boolean openConnectWizard;

	/**
	 * Constructor.
	 * 
	 * @param pageName
	 *            the page name
	 * @param selection
	 *            the workbench selection the export wizard was started on
	 * @param wizard
	 *            the export wizard, which gives the first values of the options
	 */
	public SelectLocalProjectToExportWizardPage(String pageName, IStructuredSelection selection,
			ExportModelToRemoteWizard wizard) {
		super(pageName);
		setDescription("Select the Project to Export"); //$NON-NLS-1$
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (project.isOpen()) {
				projects.add(project);
			}
		}
		if (selection != null && !selection.isEmpty()) {
			Object first = selection.getFirstElement();
			IResource resource = first instanceof IAdaptable ? ((IAdaptable) first).getAdapter(IResource.class) : null;
			if (resource != null && projects.contains(resource.getProject())) {
				selectedProject = resource.getProject();
			}
		}
		overrideExistingResources = wizard.shouldOverrideExistingResources();
		openConnectWizard = wizard.shouldConnectToExportedProject();
		setPageComplete(selectedProject != null);
	}

	@Override
	public void createControl(Composite parent) {
		final Composite control = new Composite(parent, SWT.NONE);
		control.setLayout(new GridLayout(1, false));

		new Label(control, SWT.NONE).setText("Project:"); //$NON-NLS-1$
		final org.eclipse.swt.widgets.List projectList = new org.eclipse.swt.widgets.List(control, SWT.BORDER
				| SWT.SINGLE | SWT.V_SCROLL);
		projectList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (IProject project : projects) {
			projectList.add(project.getName());
		}
		if (selectedProject != null) {
			projectList.select(projects.indexOf(selectedProject));
		}
		projectList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int index = projectList.getSelectionIndex();
				selectedProject = index < 0 ? null : projects.get(index);
				setPageComplete(selectedProject != null);
			}
		});

		final Button overrideButton = new Button(control, SWT.CHECK);
		overrideButton.setText("&Replace the resources already on the repository"); //$NON-NLS-1$
		overrideButton.setSelection(overrideExistingResources);
		overrideButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				overrideExistingResources = overrideButton.getSelection();
			}
		});

		final Button connectButton = new Button(control, SWT.CHECK);
		connectButton.setText("&Connect to the exported project"); //$NON-NLS-1$
		connectButton.setSelection(openConnectWizard);
		connectButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openConnectWizard = connectButton.getSelection();
			}
		});
		setControl(control);
	}

	/**
	 * The project to export, or null.
	 * 
	 * @return the selected project
	 */
	public Object getSelectedProject() {
		return selectedProject;
	}

	public boolean isOverrideExistingResources() {
		return overrideExistingResources;
	}

	/**
	 * Whether the connect wizard opens on the exported project after the export.
	 * 
	 * @return true to open it
	 */
	public boolean isOpenConnectWizard() {
		return openConnectWizard;
	}
}
