// Stand-in for the modelling platform's IDiagramDialectGraphicalViewer (host program, not
// published): the viewer of a diagram editor, which finds the edit parts showing a model element.
package fr.brarivan.dsl.viewpoint.diagram.tools.api.part;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.GraphicalViewer;

public interface IDiagramDialectGraphicalViewer extends GraphicalViewer {

	/** The edit parts of the given type whose view shows the element (directly or as its target). */
	<T> List<T> findEditPartsForElement(EObject element, Class<T> type);
}
