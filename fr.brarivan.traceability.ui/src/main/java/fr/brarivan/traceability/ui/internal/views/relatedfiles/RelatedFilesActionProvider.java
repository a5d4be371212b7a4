/*
 * Opens the file behind the selected entry of the related-files view when the view receives an
 * open request. The action is created in init and installed as the OPEN global handler in
 * fillActionBars, so init must run first. On run it takes the first element of the view's
 * structured selection. If that element is a String path, and not one of the placeholder messages
 * the content provider shows when nothing is listed, the action opens it with its default editor
 * on the active page.
 */
package fr.brarivan.traceability.ui.internal.views.relatedfiles;

import fr.brarivan.traceability.ui.TraceabilityUIMessages;
import fr.brarivan.traceability.ui.internal.util.TraceabilityEditorUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionConstants;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;

public class RelatedFilesActionProvider extends CommonActionProvider {

	private IAction openAction;

	public void init(ICommonActionExtensionSite aSite) {
		super.init(aSite);
		// One instance is created per extension site, and fillActionBars installs this same
		// instance as the handler.
		openAction = new OpenAction();
	}

	public void fillActionBars(IActionBars actionBars) {
		super.fillActionBars(actionBars);
		// Binding to ICommonActionConstants.OPEN makes the navigator run this action for open
		// requests in the view, such as a double-click.
		actionBars.setGlobalActionHandler(ICommonActionConstants.OPEN, openAction);
	}

	/**
	 * Open Action
	 */
	private class OpenAction extends Action {

		/**
		 * {@inheritDoc}
		 * 
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			// With no active page there is nowhere to open an editor, so the action silently does
			// nothing.
			final IWorkbenchPage page = TraceabilityEditorUtil.getActivePage();
			if (page == null) {
				return;
			}
			String filePath = getActiveTextSelection();
			// The "no generated files" and "traceability disabled" placeholders are also plain
			// Strings in the tree, so they are filtered out by comparing against the same message
			// texts.
			if (filePath != null && !filePath.equals(TraceabilityUIMessages.getString("Content.NoGeneratedFiles")) && !filePath.equals(TraceabilityUIMessages.getString("Content.TraceabilityDisabled"))) {
				IEditorDescriptor editor = TraceabilityEditorUtil.findDefaultEditor(filePath);
				// Nothing is opened when no default editor is registered for the path.
				if (editor != null) {
					TraceabilityEditorUtil.openPlatformEditor(filePath, editor, page);
				}
			}
		}

		private String getActiveTextSelection() {
			// Only the first element is used, and null is returned for an empty or non-structured
			// selection or for a non-String element.
			Object selection = getActionSite().getViewSite().getSelectionProvider().getSelection();
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection structuredSelection = (IStructuredSelection)selection;
				if (!structuredSelection.isEmpty()) {
					Object firstSelectedObject = structuredSelection.getFirstElement();
					if (firstSelectedObject instanceof String) {
						return (String)firstSelectedObject;
					}
				}
			}
			return null;
		}
	}

}
