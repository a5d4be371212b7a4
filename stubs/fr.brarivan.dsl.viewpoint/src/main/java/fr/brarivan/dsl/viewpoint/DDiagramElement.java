// Stand-in for the modelling platform's DDiagramElement (host program, not published): an element shown on a diagram.
package fr.brarivan.dsl.viewpoint;

public interface DDiagramElement extends DSemanticDecorator {

	/** The diagram holding this element (through its containers), or null. */
	DDiagram getParentDiagram();
}
