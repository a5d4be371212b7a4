// Stand-in for the modelling platform's DDiagram (host program, not published): a diagram, described by a diagram description.
package fr.brarivan.dsl.viewpoint;

import fr.brarivan.dsl.viewpoint.description.DiagramDescription;
import org.eclipse.emf.common.util.EList;

public interface DDiagram extends DRepresentation, DSemanticDecorator {

	DiagramDescription getDescription();

	void setDescription(DiagramDescription value);

	EList<DDiagramElement> getOwnedDiagramElements();
}
