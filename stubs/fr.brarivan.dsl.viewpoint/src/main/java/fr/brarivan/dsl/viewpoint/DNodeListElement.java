// Stand-in for the modelling platform's DNodeListElement (host program, not published): an element of a list node.
package fr.brarivan.dsl.viewpoint;

public interface DNodeListElement extends DDiagramElement {
}
