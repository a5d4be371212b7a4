/*
 * Keeps the lock decorations in the model explorer current as model elements are locked or
 * released. When a session is added, one shared instance creates a per-session listener and
 * attaches it to the permission authority of that session's resource set; when the session is
 * removed, it detaches that listener. Each lock or release notice merges its elements with those
 * of any pending refresh job, cancels that job and schedules a new one after a short delay, so a
 * burst of notices collapses into fewer refreshes. The job then posts a UI-thread update of the
 * image property of those elements in the explorer found on the first page of the first workbench
 * window.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.specific;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.business.api.session.SessionManagerListener2;
import fr.brarivan.dsl.viewpoint.description.Viewpoint;
import fr.brarivan.mda.ecore.extender.business.api.permission.IAuthorityListener;
import fr.brarivan.mda.ecore.extender.business.api.permission.PermissionAuthorityRegistry;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * Update the model explorer when model elements lock status is changed.
 * 
 */
public final class ModelExplorerViewLockRefresher implements SessionManagerListener2 {

	/**
	 * Sole instance shared by all sessions, because the constructor is private.
	 */
	public static final ModelExplorerViewLockRefresher INSTANCE = new ModelExplorerViewLockRefresher();

	/**
	 * The current sessions
	 */
	private Map<Session, SessionLockRefresher> sessionsToLockRefresher = Maps.newLinkedHashMap();

	private ModelExplorerViewLockRefresher() {
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.business.api.session.SessionManagerListener2#viewpointSelected(fr.brarivan.dsl.viewpoint.description.Viewpoint)
	 */
	public void viewpointSelected(Viewpoint selectedViewpoint) {

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.business.api.session.SessionManagerListener2#viewpointDeselected(fr.brarivan.dsl.viewpoint.description.Viewpoint)
	 */
	public void viewpointDeselected(Viewpoint deselectedViewpoint) {

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.business.api.session.SessionManagerListener2#notifyAddSession(fr.brarivan.dsl.viewpoint.business.api.session.Session)
	 */
	public void notifyAddSession(Session newSession) {
		SessionLockRefresher lockRefresher = new SessionLockRefresher();
		sessionsToLockRefresher.put(newSession, lockRefresher);

		// The authority is looked up from the session's resource set, and notifyRemoveSession must
		// look up that same authority to detach the listener.
		PermissionAuthorityRegistry.getDefault().getPermissionAuthority(newSession.getTransactionalEditingDomain().getResourceSet()).addAuthorityListener(lockRefresher);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.business.api.session.SessionManagerListener2#notifyRemoveSession(fr.brarivan.dsl.viewpoint.business.api.session.Session)
	 */
	public void notifyRemoveSession(Session removedSession) {
		// remove returns null for a session that was never added, and then nothing is detached.
		SessionLockRefresher sessionLockRefresher = sessionsToLockRefresher.remove(removedSession);

		if (sessionLockRefresher != null) {
			PermissionAuthorityRegistry.getDefault().getPermissionAuthority(removedSession.getTransactionalEditingDomain().getResourceSet()).removeAuthorityListener(sessionLockRefresher);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.business.api.session.SessionManagerListener2#notifyUpdatedSession(fr.brarivan.dsl.viewpoint.business.api.session.Session)
	 */
	public void notifyUpdatedSession(Session updated) {

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.business.api.session.SessionManagerListener#notify(fr.brarivan.dsl.viewpoint.business.api.session.Session,
	 *      int)
	 */
	public void notify(Session updated, int notification) {

	}

	/**
	 * Per-session authority listener; every lock or release notice, for one element or several,
	 * goes through the same delayed refresh path, and at most one job per session is remembered.
	 */
	private static class SessionLockRefresher implements IAuthorityListener {

		/**
		 * Delay in milliseconds before a scheduled refresh runs; each new notice starts it again
		 * with a fresh job.
		 */
		private static final long REFRESH_JOB_DELAY = 200;

		/**
		 * Most recently scheduled job, null until the first notice arrives.
		 */
		private RefreshLockDecorationJob refreshJob;

		public void notifyIsReleased(Collection<EObject> instances) {
			launchRefreshModelExplorerViewJob(instances);
		}

		public void notifyIsReleased(EObject instance) {
			launchRefreshModelExplorerViewJob(Lists.newArrayList(instance));
		}

		public void notifyIsLocked(Collection<EObject> instances) {
			launchRefreshModelExplorerViewJob(instances);
		}

		public void notifyIsLocked(EObject instance) {
			launchRefreshModelExplorerViewJob(Lists.newArrayList(instance));
		}

		/**
		 * Example: A is locked and a job for {A} is scheduled; 100 ms later B is released, so the
		 * set becomes {B, A}, the first job is cancelled and a new one runs 200 ms after that,
		 * giving one update for both.
		 */
		private void launchRefreshModelExplorerViewJob(Collection<EObject> elements) {
			// A linked set drops elements that are notified twice and keeps their arrival order.
			Collection<Object> toRefresh = Sets.newLinkedHashSet();
			toRefresh.addAll(elements);

			if (refreshJob != null) {
				// Elements of the previous job are carried over so that cancelling it loses none
				// of them; once that job's UI runnable has cleared its collection, nothing is
				// added here.
				toRefresh.addAll(refreshJob.getElementsToRefresh());
				// cancel does not stop a job that is already running, so that job may still update
				// its own elements.
				refreshJob.cancel();
			}

			refreshJob = new RefreshLockDecorationJob(toRefresh);

			refreshJob.schedule(REFRESH_JOB_DELAY);
		}

	}

	/**
	 * A job to refresh model explorer icon using in a job prevent to much
	 * refresh
	 * 
	 */
	static class RefreshLockDecorationJob extends Job {

		/**
		 * Passed to the viewer update so that only the image part of each label is refreshed, not
		 * the tree structure.
		 */
		final String[] refreshProperties = new String[] { "org.eclipse.jface.image" };

		/**
		 * Read by SessionLockRefresher through the getter and emptied on the UI thread after the
		 * update.
		 */
		Collection<?> elementsToRefresh;

		public RefreshLockDecorationJob(Collection<?> elementsToRefresh) {
			super("Refreshing lock decorations");
			this.elementsToRefresh = elementsToRefresh;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// No viewer work happens on the job thread; the update is posted to the display and
			// the job reports OK at once.
			refreshModelExplorerView();
			return Status.OK_STATUS;
		}

		private void refreshModelExplorerView() {
			// Viewer calls must run on the UI thread, so the update is queued there
			// asynchronously.
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					IViewPart modelExplorerView = null;
					IWorkbench workbench = PlatformUI.getWorkbench();
					// Only the first window and its first page are searched; if there are none,
					// the view stays null.
					if (workbench != null && workbench.getWorkbenchWindowCount() > 0) {
						IWorkbenchWindow window = workbench.getWorkbenchWindows()[0];
						if (window != null && window.getPages().length > 0) {
							IWorkbenchPage page = window.getPages()[0];
							if (page != null) {
								modelExplorerView = window.getPages()[0].findView("fr.brarivan.dsl.viewpoint.ui.tools.views.model.explorer");
							}
						}
					}

					// If the explorer is not open, no update is made, but the elements are still
					// cleared below.
					if (modelExplorerView != null) {
						// The cast relies on the explorer view being a CommonNavigator.
						CommonNavigator modelExplorerViewAsNavigator = (CommonNavigator) modelExplorerView;

						modelExplorerViewAsNavigator.getCommonViewer().update(elementsToRefresh.toArray(), refreshProperties);
					}
					elementsToRefresh.clear();
				}
			});

		}

		/**
		 * Returns the live collection rather than a copy, so the caller's addAll must run before
		 * the UI runnable clears it.
		 */
		public Collection<?> getElementsToRefresh() {
			return elementsToRefresh;
		}

	}

}
