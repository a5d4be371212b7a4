// Stand-in for GMF's IGraphicalEditPart (the diagram editor runtime, not served on Maven Central):
// the edit part of a notation view, which resolves to the semantic element the view shows.
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gmf.runtime.notation.View;

public interface IGraphicalEditPart extends GraphicalEditPart {

	/** The notation view of this edit part. */
	View getNotationView();

	/** The element of the notation view, or null. */
	EObject resolveSemanticElement();
}
