package fr.brarivan.dsl.viewpoint.collab.internal.session;

import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.business.api.session.SessionManager;
import fr.brarivan.dsl.viewpoint.collab.CDOViewpointActivator;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.internal.remotesession.command.CloseUISessionsByJob;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * CDO session exception handler that rethrows every exception. Its static helpers close sessions
 * and warn the user when the remote server or the network is lost.
 */
public class ViewpointCloseSessionExceptionHandler implements CDOSession.ExceptionHandler {

	/** Default error message. */
	private static final String DEFAULT_ERROR_MESSAGE = "The remote collaborative repository is unreachable : the server may be stopped or the network may be down. The session has been automatically closed. Please contact your administrator.";

	/**
	 * Flag indicating whether an error message related to network issues is already present within the
	 * different views of the current screen of the UI.
	 * 
	 */
	private static volatile Boolean connectionErrorPending = false;

	public static Boolean isConnectionErrorPending() {
		return connectionErrorPending;
	}

	@Override
	public void handleException(CDOSession session, int attempt, Exception exception) throws Exception {
		// Rethrown unchanged, so the CDO session gets each failure as it was raised and nothing is
		// swallowed here.
		throw exception;
	}

	/**
	 * Handles the case when a remote server is detected as not active (i.e. because the server was
	 * deactivated, whereas the repository is still being used from the client side).
	 * 
	 * @param selectedRepositoryManager
	 *            {@link CDORepositoryManager} related to the deactivated server.
	 */
	protected static void handleRemoteServerDeactivation(CDORepositoryManager selectedRepositoryManager) {
		// The session is looked up by the aird resource id of the repository manager. If no
		// session exists, or it is already closed, nothing is scheduled.
		Session existingDAnalysisSession = SessionManager.INSTANCE.getExistingSession(URI
				.createURI(selectedRepositoryManager.getAirdResourceId()));

		if (existingDAnalysisSession != null) {
			if (existingDAnalysisSession.isOpen()) {

				CloseUISessionsByJob closeSessionTask = new CloseUISessionsByJob(existingDAnalysisSession,
						selectedRepositoryManager, DEFAULT_ERROR_MESSAGE);
				// The close runs in a job, so this method returns before the session is closed.
				closeSessionTask.schedule();
			}
		}

	}

	/**
	 * Handles the case when the network is breaking down on the client side.
	 * 
	 * @param message
	 *            Specific message to provide in case of network breakdown.
	 */
	public static void handleNetworkBreakdown(String message) {
		// A null config means no repository manager is unregistered.
		handleNetworkBreakdown(null, message);
	}

	/**
	 * Handles the case when the network is breaking down on the client side.
	 * 
	 * @param selectedConfig
	 *            Config which CDO session is no longer accessible.
	 * @return the message if displayed for further processing by caller
	 */
	public static String handleNetworkBreakdown(RepositoryConfig selectedConfig) {
		return handleNetworkBreakdown(selectedConfig, DEFAULT_ERROR_MESSAGE);
	}

	/**
	 * Handles the case when the network is breaking down on the client side.
	 * 
	 * @param selectedConfig
	 *            Config which CDO session is no longer accessible.
	 * @param message
	 *            Specific message to provide in case of network breakdown.
	 * @return the message if displayed for further processing by caller
	 */
	public static synchronized String handleNetworkBreakdown(RepositoryConfig selectedConfig, String message) {

		// Only a call made while the flag is false shows a dialog. Any call made before the
		// runnable resets the flag returns null and does nothing.
		if (!connectionErrorPending) {
			// A connection error is pending in the UI, we do not trigger anymore popup within Eclipse UI.
			connectionErrorPending = true;

			// Unregister the repository manager
			if (selectedConfig != null) {
				CDORepositoryManagerRegistry.removeRepositoryManager(selectedConfig);
			}

			// A null message falls back to the default text.
			final String errorMessage;
			if (message != null) {
				errorMessage = message;
			} else {
				errorMessage = DEFAULT_ERROR_MESSAGE;
			}
			/*
			 * A runnable is used so that the method to handle the network breakdown can be launched from
			 * any component of Viewpoint without UI issues due to concurrency.
			 */
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// Show a pop up to warn the user about this situation :
					MessageDialog.openError(
							PlatformUI.getWorkbench().getDisplay().getActiveShell(),
							"Connection to remote CDO server", //$NON-NLS-1$
							errorMessage);
					// Log the error into the Viewpoint error logs
					CDOViewpointActivator.getDefault().getLog()
							.log(new Status(IStatus.ERROR, "fr.brarivan.dsl.viewpoint.collab", errorMessage));

					// Close all opened editors since no communication with the remote server is possible
					// anymore
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
						window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
					}
					IWorkbenchPage page = window != null ? window.getActivePage() : null;
					if (page != null) {
						page.closeAllEditors(false);
					}

					// Reset only after the blocking error dialog is dismissed and the editors are
					// closed. Until then, further breakdowns stay silent.
					connectionErrorPending = false;
				}
			});
			// Returned as soon as the runnable is queued, before the dialog is shown.
			return errorMessage;
		} else {
			// Nothing to do, connection error already handled.
			return null;
		}
	}

}
