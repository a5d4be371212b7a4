// Stand-in for the modelling platform's DNodeList (host program, not published): a list node of a diagram.
package fr.brarivan.dsl.viewpoint;

import org.eclipse.emf.common.util.EList;

public interface DNodeList extends DDiagramElement {

	EList<DNodeListElement> getOwnedElements();
}
