// Stand-in for the modelling platform's DEdge (host program, not published): an edge of a diagram.
package fr.brarivan.dsl.viewpoint;

public interface DEdge extends DDiagramElement {

	DDiagramElement getSourceNode();

	void setSourceNode(DDiagramElement value);

	DDiagramElement getTargetNode();

	void setTargetNode(DDiagramElement value);
}
