/*
 * Lets the user enter a repository host, port and name, test that a connection can be made, and
 * then hands the resulting repository manager, transaction and configuration to the owning wizard.
 * The constructor pre-fills the three fields, either from a given configuration or from the
 * manager already registered for the session; in the second case the connection counts as tested
 * and the fields are read-only. Editing any field clears the tested state. The test button then
 * runs the connection check off the UI thread and refreshes the status label and icon. The fields
 * repositoryLocation, repositoryNoPort, repositoryName, isValidRepositoryLocation and transaction
 * are shared between the constructor, the listeners, the worker runnable and the getters.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import fr.brarivan.dsl.common.ui.tools.api.util.SWTUtil;
import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOViewpointUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.IImageKeys;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.cdo.common.util.CDOException;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class EnterRepositoryLocationWizardPage extends WizardPage {

	/**
	 * Will attempt to connect to the provided repository name/server/port. The Wizard will attempt
	 * to complete its page based on the prior informations. If the connection can be made, the next
	 * page should automatically be selectable
	 * 
	 * @param pageName
	 *            the page title
	 * @param viewpointSession
	 *            the currently opened viewpoint session
	 * @param repository
	 *            the pre-filled repository informations
	 */
	public EnterRepositoryLocationWizardPage(String pageName, Session viewpointSession, RepositoryConfig repository) {
		super(pageName);
		this.viewpointSession = viewpointSession;
		setDescription(DESCRIPTION);

		try {
			if (repository != null) {
				// The host location is read as host:port, so "localhost:2036" gives "localhost"
				// here and "2036" for the port; a given configuration is only shown, and
				// isValidRepositoryLocation stays false until the user tests it.
				repositoryLocation = repository.getHostLocation().split(COLON)[0];
				repositoryNoPort = repository.getHostLocation().split(COLON)[1];
				repositoryName = repository.getRepositoryName();
			} else {
				// Without a configuration, the session's registered manager is reused; when it
				// exists, its connection is treated as already valid and its transaction is kept,
				// so the fields become read-only.
				final CDORepositoryManager manager = CDORepositoryManagerRegistry
						.getRepositoryManager(viewpointSession);
				if (manager != null) {
					final RepositoryConfig repositoryConfiguration = manager.getRepositoryConfiguration();
					repositoryLocation = repositoryConfiguration.getHostLocation().split(COLON)[0];
					repositoryNoPort = repositoryConfiguration.getHostLocation().split(COLON)[1];
					repositoryName = repositoryConfiguration.getRepositoryName();
					isValidRepositoryLocation = true;
					transaction = manager.getOrCreateTransaction(viewpointSession);
				}
			}
		} catch (final RepositoryConnectionException e) {
			// A connection failure leaves the default or partially copied field values in place
			// but forces the user to test again.
			transaction = null;
			isValidRepositoryLocation = false;
		}
	}

	/**
	 * Will prompted the user to provide a new connection informations to a providerd repository
	 * name/server/port. The Wizard will wait until it can connect to gather the informations of the
	 * provided informations (i.e. with the use of a button).
	 * 
	 * @param pageName
	 *            the page title
	 * @param viewpointSession
	 *            the currently opened viewpoint session
	 */
	public EnterRepositoryLocationWizardPage(String pageName, Session viewpointSession) {
		this(pageName, viewpointSession, null);
	}

	@Override
	public void createControl(Composite parent) {

		// The outer composite has two columns, so each label sits beside its text field, and the
		// test button sits beside the status composite.
		control = SWTUtil.createCompositeBothFill(parent, 2, true);
		final GridLayout layoutPropertySection = new GridLayout();
		layoutPropertySection.numColumns = 2;
		layoutPropertySection.verticalSpacing = 12;
		layoutPropertySection.makeColumnsEqualWidth = false;
		control.setLayout(layoutPropertySection);
		final GridData compositeData = new GridData();
		compositeData.verticalAlignment = SWT.FILL;
		compositeData.grabExcessVerticalSpace = true;
		compositeData.horizontalAlignment = SWT.FILL;
		control.setLayoutData(compositeData);

		final GridData anyElementData = new GridData();
		anyElementData.horizontalAlignment = SWT.FILL;
		anyElementData.grabExcessHorizontalSpace = true;

		final Label repositoryLocationLabel = new Label(control, SWT.None);
		repositoryLocationLabel.setText("Repository Host:");

		final Text repositoryLocationText = new Text(control, SWT.BORDER);
		// The text is set before the modify listener is added, so filling in the initial value
		// does not reset the tested state.
		repositoryLocationText.setText(repositoryLocation);
		repositoryLocationText.setLayoutData(anyElementData);
		// When the constructor obtained a working connection, the fields cannot be edited, which
		// keeps them consistent with the held transaction.
		repositoryLocationText.setEditable(!isValidRepositoryLocation);

		repositoryLocationText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Any edit invalidates the last test: the page becomes incomplete and the status
				// goes back to untested until the button is pressed again. The status labels are
				// created in createConnectionTestControl before the user can type.
				setPageComplete(false);
				isValidRepositoryLocation = false;
				connectionStatusLabel.setText(CONNECTION_STATUS_UNKNOWN);
				connectionStatusIcon.setImage(CDOViewpointUIActivator.getDefault().getImage(
						"wizard/cdo_server_connection_untested.png"));
				repositoryLocation = ((Text) e.getSource()).getText();
			}
		});

		final Label repositoryNoPortLabel = new Label(control, SWT.None);
		repositoryNoPortLabel.setText("Port Number:");

		final Text repositoryNoPortText = new Text(control, SWT.BORDER);
		repositoryNoPortText.setText(repositoryNoPort);
		repositoryNoPortText.setLayoutData(anyElementData);
		repositoryNoPortText.setEditable(!isValidRepositoryLocation);

		repositoryNoPortText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setPageComplete(false);
				isValidRepositoryLocation = false;
				connectionStatusLabel.setText(CONNECTION_STATUS_UNKNOWN);
				connectionStatusIcon.setImage(CDOViewpointUIActivator.getDefault().getImage(
						"wizard/cdo_server_connection_untested.png"));
				repositoryNoPort = ((Text) e.getSource()).getText();
			}
		});

		final Label repositoryNameLabel = new Label(control, SWT.None);
		repositoryNameLabel.setText("Repository Name:");

		final Text repositoryNameText = new Text(control, SWT.BORDER);
		repositoryNameText.setText(repositoryName);
		repositoryNameText.setLayoutData(anyElementData);
		repositoryNameText.setEditable(!isValidRepositoryLocation);

		repositoryNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setPageComplete(false);
				isValidRepositoryLocation = false;
				connectionStatusLabel.setText(CONNECTION_STATUS_UNKNOWN);
				connectionStatusIcon.setImage(CDOViewpointUIActivator.getDefault().getImage(
						"wizard/cdo_server_connection_untested.png"));
				repositoryName = ((Text) e.getSource()).getText();
			}
		});

		// The status labels are created here, after the three fields, and the listeners above rely
		// on them existing once the page is shown.
		createConnectionTestControl();
		setControl(control);
	}

	private void createConnectionTestControl() {

		final GridData fillElementData = new GridData();
		fillElementData.horizontalAlignment = SWT.FILL;
		fillElementData.grabExcessHorizontalSpace = true;

		final GridData testLayoutData = new GridData();
		testLayoutData.horizontalAlignment = SWT.BEGINNING;

		final Button testConnectionButton = new Button(control, SWT.NONE);
		testConnectionButton.setText(TEST_CONNECTION_MESSAGE);
		testConnectionButton.setLayoutData(testLayoutData);

		final Composite composite = new Composite(control, SWT.NONE);
		final GridLayout layoutPropertySection = new GridLayout();
		layoutPropertySection.numColumns = 2;
		layoutPropertySection.verticalSpacing = 12;
		composite.setLayout(layoutPropertySection);
		composite.setLayoutData(fillElementData);

		final GridData iconLayoutData = new GridData();
		iconLayoutData.horizontalAlignment = GridData.END;

		connectionStatusIcon = new Label(composite, SWT.NONE);
		connectionStatusLabel = new Label(composite, SWT.None);
		connectionStatusLabel.setLayoutData(fillElementData);
		// The initial status reflects the constructor's outcome: valid only when a registered
		// manager supplied an open transaction.
		if (isValidRepositoryLocation) {
			connectionStatusLabel.setText(CONNECTION_STATUS_OK);
			connectionStatusIcon.setImage(CDOViewpointUIActivator.getDefault().getImage(
					"wizard/cdo_server_connection_valid.png"));
		} else {
			connectionStatusLabel.setText(CONNECTION_STATUS_UNKNOWN);
			connectionStatusIcon.setImage(CDOViewpointUIActivator.getDefault().getImage(
					"wizard/cdo_server_connection_untested.png"));
		}
		connectionStatusIcon.setLayoutData(iconLayoutData);

		testConnectionButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				try {
					// this might take some time to complete if the server is not present
					getWizard().getContainer().run(true, false, new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException,
								InterruptedException {

							// previousRepositoryManager is set only by a previous test, so on the
							// first press nothing is closed, even if the constructor obtained a
							// transaction. On a retest, the old transaction is closed unless its
							// manager is still the session's manager, and it is also closed when
							// that lookup fails.
							if (transaction != null && previousRepositoryManager != null) {
								try {
									if (((CollaborativeSession) viewpointSession).getRepositoryManager() != previousRepositoryManager) {
										previousRepositoryManager
												.closeTransaction(EnterRepositoryLocationWizardPage.this.transaction);
									}
								} catch (final RepositoryConnectionException e) {
									previousRepositoryManager
											.closeTransaction(EnterRepositoryLocationWizardPage.this.transaction);
								}
							}

							// Re-testing replaces transaction and previousRepositoryManager with
							// those for the current field values.
							isValidRepositoryLocation = isValidRepositoryLocation();

							monitor.done();
						}
					});
				} catch (InvocationTargetException | InterruptedException e1) {
					// A failure of the runnable itself is reported with the generic error text,
					// because the message is cleared.
					isValidRepositoryLocation = false;
					connectionErrorMessage = null;
				}
				// This runs on the UI thread after the forked check has returned, so widgets may
				// be touched here.
				updateConnectionLabelsAndIcons();
				setPageComplete(isValidRepositoryLocation);

			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// Nothing to do
			}
		});
	}

	@Override
	public boolean canFlipToNextPage() {
		// Next is allowed only when host, name and port are all non-empty and the last test (or
		// the constructor) confirmed a connection.
		boolean allInformationsAreTyped = repositoryLocation != null && repositoryLocation.length() > 0;
		allInformationsAreTyped = allInformationsAreTyped && repositoryName != null
				&& repositoryName.length() > 0;
		allInformationsAreTyped = allInformationsAreTyped && repositoryNoPort != null
				&& repositoryNoPort.length() > 0;
		if (allInformationsAreTyped) {
			return isValidRepositoryLocation;
		}
		return false;
	}

	/**
	 * Looks up the manager for the current host, port and name and asks it for the session's
	 * transaction; the location is valid only when a transaction comes back open. A connection
	 * exception clears the error text so that the generic message is shown, while argument and CDO
	 * errors keep their own message for the status label.
	 */
	private boolean isValidRepositoryLocation() {
		try {
			previousRepositoryManager = CDORepositoryManagerRegistry.getRepositoryManager(repositoryLocation,
					repositoryNoPort, repositoryName);
			if (previousRepositoryManager != null) {
				transaction = previousRepositoryManager.getOrCreateTransaction(viewpointSession);
				return !transaction.isClosed();
			}
		} catch (final RepositoryConnectionException e) {
			connectionErrorMessage = null;
		} catch (final IllegalArgumentException e) {
			connectionErrorMessage = e.getMessage();
		} catch (CDOException e) {
			connectionErrorMessage = e.getMessage();
		}

		return false;
	}

	public CDOTransaction getTransaction() {
		return transaction;
	}

	public CDORepositoryManager getRepositoryManager() {
		// This is a fresh registry lookup with the current field values, not the manager stored by
		// the last test.
		return CDORepositoryManagerRegistry.getRepositoryManager(repositoryLocation, repositoryNoPort,
				repositoryName);
	}

	public RepositoryConfig getRepositoryConfig() {
		return CDOConfigUtils.createRepositoryConfig(repositoryLocation, repositoryNoPort, repositoryName);
	}

	/**
	 * Can be called from a non-UI thread, as the export wizard does from its worker runnable, so
	 * the message is set through syncExec on the page's display. Nothing happens while the page
	 * has no shell.
	 */
	public void displayError(final String message) {
		final WizardPage page = this;

		if (getShell() != null && getShell().getDisplay() != null) {
			getShell().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					page.setErrorMessage(message);
				}

			});
		}
	}

	@Override
	public void dispose() {
		// Only the image created by updateConnectionLabelsAndIcons is released here; the icons
		// fetched from the activator are not disposed by this page.
		if (connectionStatusImage != null) {
			connectionStatusImage.dispose();
		}
		super.dispose();
	}

	private void updateConnectionLabelsAndIcons() {
		// A new image is created for each update and the old one is disposed only after the icon
		// shows the new one, so the label never displays a disposed image.
		final Image previousImage = connectionStatusImage;
		if (isValidRepositoryLocation) {
			connectionStatusLabel.setText(CONNECTION_STATUS_OK);
			connectionStatusImage = IImageKeys.SERVER_CONNECTION_VALID_IMAGE_DESCRIPTOR.createImage();
			connectionStatusIcon.setImage(connectionStatusImage);
		} else {
			// A specific message from the last check takes priority over the generic connection
			// error text.
			if (connectionErrorMessage != null) {
				connectionStatusLabel.setText(connectionErrorMessage);
			} else {
				connectionStatusLabel.setText(CONNECTION_STATUS_ERROR);
			}
			connectionStatusImage = IImageKeys.SERVER_CONNECTION_INVALID_IMAGE_DESCRIPTOR.createImage();
			connectionStatusIcon.setImage(connectionStatusImage);
		}
		if (previousImage != null) {
			previousImage.dispose();
		}
	}

	private static final String DESCRIPTION = "Enter Repository Location";

	private static final String TEST_CONNECTION_MESSAGE = "&Test connection";

	private static final String COLON = ":";

	private static final String CONNECTION_STATUS_UNKNOWN = "Repository connection must be tested.";

	private static final String CONNECTION_STATUS_OK = "Repository connection can be established";

	private static final String CONNECTION_STATUS_ERROR = "Cannot connect to the described Repository.";

	protected Composite control;

	/**
	 * Default values used when neither a configuration nor a registered manager is available.
	 */
	private String repositoryLocation = "localhost";

	private String repositoryName = "repo1";

	private String repositoryNoPort = "2036";

	private Label connectionStatusLabel;

	/**
	 * Transaction from the last successful lookup; the wizard reads it through getTransaction and
	 * closes it on cancel.
	 */
	private CDOTransaction transaction;

	private Label connectionStatusIcon;

	/**
	 * Image owned by this page, created on each status update and disposed on replacement or in
	 * dispose.
	 */
	private Image connectionStatusImage;

	private Session viewpointSession;

	protected String connectionErrorMessage;

	/**
	 * True only after a successful test or a working manager at construction; any field edit
	 * resets it.
	 */
	private boolean isValidRepositoryLocation;

	/**
	 * Manager found by the last test, kept so that its transaction can be closed when the user
	 * tests again.
	 */
	private CDORepositoryManager previousRepositoryManager;

}
