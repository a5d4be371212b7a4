// Stand-in for the modelling platform's DialectEditor (host program, not published): an editor of
// one representation (diagram, table).
package fr.brarivan.dsl.viewpoint.ui.business.api.dialect;

import org.eclipse.ui.IEditorPart;

import fr.brarivan.dsl.viewpoint.DRepresentation;

public interface DialectEditor extends IEditorPart {

	DRepresentation getRepresentation();

	DialectEditorDialogFactory getDialogFactory();
}
