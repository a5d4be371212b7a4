// Stand-in for the modelling platform's EclipseUIUtil (host program, not published): the active
// workbench page and editor, or null when there is none (no workbench, no window, not on the UI
// thread).
package fr.brarivan.dsl.common.ui.tools.api.util;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public final class EclipseUIUtil {

	private EclipseUIUtil() {
	}

	public static IWorkbenchPage getActivePage() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}

	public static IEditorPart getActiveEditor() {
		IWorkbenchPage page = getActivePage();
		return page == null ? null : page.getActiveEditor();
	}
}
