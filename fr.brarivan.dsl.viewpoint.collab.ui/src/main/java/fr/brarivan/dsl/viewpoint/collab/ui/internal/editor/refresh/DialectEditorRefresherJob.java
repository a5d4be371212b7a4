package fr.brarivan.dsl.viewpoint.collab.ui.internal.editor.refresh;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.view.CDOViewEvent;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * This is a job to refresh the dialect editors UI. A scheduled refresh can be
 * cancelled before a new one is scheduled.
 * 
 */
public class DialectEditorRefresherJob extends UIJob {

	/**
	 * The dialectEditorRefresher,
	 */
	private DialectEditorRefresher dialectEditorRefresher;

	/**
	 * The cdo view invalidation event received
	 */
	private CDOViewEvent cdoViewInvalidationEvent;

	/**
	 * The constructor to define the job
	 * 
	 * @param dialectEditorRefresher
	 *            the dialectEditorRefresher,
	 * @param cdoViewInvalidationEvent
	 *            the received event
	 */
	public DialectEditorRefresherJob(DialectEditorRefresher dialectEditorRefresher,
			CDOViewEvent cdoViewInvalidationEvent) {
		// The title is read when the job is built, so the refresher must still hold its editor; a
		// job created after dispose would fail here.
		super(PlatformUI.getWorkbench().getDisplay(), "Refresh "
				+ dialectEditorRefresher.getDialectEditor().getTitle() + " editor with incoming changes");
		this.dialectEditorRefresher = dialectEditorRefresher;
		this.cdoViewInvalidationEvent = cdoViewInvalidationEvent;
	}

	/**
	 * Runs the job using the dialectEditorRefresher.
	 * 
	 * @param monitor
	 *            the progress monitor
	 */
	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {

		// do the refresh
		this.dialectEditorRefresher.refreshDialectEditor(this.cdoViewInvalidationEvent);

		// OK is returned whether or not anything was refreshed.
		return Status.OK_STATUS;
	}
}
