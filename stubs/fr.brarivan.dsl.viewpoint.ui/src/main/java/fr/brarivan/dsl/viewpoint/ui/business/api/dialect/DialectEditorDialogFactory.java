// Stand-in for the modelling platform's dialect editor dialog factory (host program, not
// published): the dialogs a representation editor shows.
package fr.brarivan.dsl.viewpoint.ui.business.api.dialect;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class DialectEditorDialogFactory {

	/** Tells the user that the editor is about to be closed because its representation is gone. */
	public void editorWillBeClosedInformationDialog(Shell shell) {
		MessageDialog.openInformation(shell, "Editor will be closed", //$NON-NLS-1$
				"The representation of this editor, or its root element, has been deleted: the editor will be closed."); //$NON-NLS-1$
	}
}
