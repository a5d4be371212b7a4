/*
 * Keeps one refresher per open representation editor whose session is held on a repository, stored
 * in a map keyed by the editor part. install listens to the workbench for windows, adds this
 * object as part listener on each existing window, then replays partOpened for editors already
 * open. partOpened and partClosed then add and dispose refreshers as editors come and go.
 * uninstall detaches every listener before disposing what is left.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.editor.refresh;

import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOViewpointUIActivator;
import fr.brarivan.dsl.viewpoint.ui.business.api.dialect.DialectEditor;
import fr.brarivan.dsl.viewpoint.ui.business.api.session.SessionEditorInput;
import fr.brarivan.dsl.viewpoint.ui.business.api.session.SessionUIManager;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Gives each representation editor opened on a collaborative session, in every workbench window, a
 * {@link DialectEditorRefresher} over that session's repository transaction, from the editor's
 * opening to its closing.
 */
public final class DialectEditorRefreshers implements IWindowListener, IPartListener {

	/**
	 * Shared by the part callbacks and uninstall; the containsKey test in partOpened keeps a part
	 * from getting a second refresher when install replays an editor already reported.
	 */
	private final Map<IWorkbenchPart, DialectEditorRefresher> refreshers = new HashMap<IWorkbenchPart, DialectEditorRefresher>();

	/** Follows the windows of the workbench, and the editors already open in them. */
	public void install(IWorkbench workbench) {
		workbench.addWindowListener(this);
		for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
			windowOpened(window);
			for (IWorkbenchPage page : window.getPages()) {
				for (IEditorReference reference : page.getEditorReferences()) {
					// getEditor(false) gives null for an editor not yet restored; partOpened's
					// instanceof test rejects null, so such an editor is skipped here.
					partOpened(reference.getEditor(false));
				}
			}
		}
	}

	/** Stops following the workbench and disposes the refreshers. */
	public void uninstall(IWorkbench workbench) {
		workbench.removeWindowListener(this);
		for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
			// Part listeners are removed before the refreshers are disposed, so no partClosed can
			// reach a refresher already disposed.
			windowClosed(window);
		}
		for (DialectEditorRefresher refresher : refreshers.values()) {
			refresher.dispose();
		}
		// Cleared so that a later install starts from an empty map.
		refreshers.clear();
	}

	public void windowOpened(IWorkbenchWindow window) {
		window.getPartService().addPartListener(this);
	}

	public void windowClosed(IWorkbenchWindow window) {
		window.getPartService().removePartListener(this);
	}

	public void windowActivated(IWorkbenchWindow window) {
	}

	public void windowDeactivated(IWorkbenchWindow window) {
	}

	public void partOpened(IWorkbenchPart part) {
		if (part instanceof DialectEditor && ((DialectEditor) part).getEditorInput() instanceof SessionEditorInput
				&& !refreshers.containsKey(part)) {
			Session session = ((SessionEditorInput) ((DialectEditor) part).getEditorInput()).getSession();
			try {
				// Null for a session that is not collaborative, or not shared on a repository.
				CDORepositoryManager manager = CDORepositoryManagerRegistry.getRepositoryManager(session);
				if (manager != null) {
					refreshers.put(part, new DialectEditorRefresher(SessionUIManager.INSTANCE.getOrCreateUISession(session),
							(DialectEditor) part, manager.getOrCreateTransaction(session)));
				}
			} catch (RepositoryConnectionException e) {
				// Nothing is put in the map on failure, so the editor simply has no refresher; a
				// later partOpened for the same part would try again.
				CDOViewpointUIActivator.getDefault().log(IStatus.WARNING, "The editor will not follow the repository changes", e); //$NON-NLS-1$
			}
		}
	}

	public void partClosed(IWorkbenchPart part) {
		// Parts that never got a refresher, such as views or other editors, give null and are
		// ignored.
		DialectEditorRefresher refresher = refreshers.remove(part);
		if (refresher != null) {
			refresher.dispose();
		}
	}

	public void partActivated(IWorkbenchPart part) {
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partDeactivated(IWorkbenchPart part) {
	}
}
