// Stand-in for the modelling platform's DNode (host program, not published): a node of a diagram.
package fr.brarivan.dsl.viewpoint;

public interface DNode extends DDiagramElement {

	NodeStyle getOwnedStyle();

	void setOwnedStyle(NodeStyle value);
}
