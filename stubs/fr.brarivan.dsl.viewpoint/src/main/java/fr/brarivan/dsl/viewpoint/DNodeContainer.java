// Stand-in for the modelling platform's DNodeContainer (host program, not published): a container node of a diagram.
package fr.brarivan.dsl.viewpoint;

import org.eclipse.emf.common.util.EList;

public interface DNodeContainer extends DDiagramElement {

	EList<DDiagramElement> getOwnedDiagramElements();
}
