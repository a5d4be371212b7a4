// Stand-in for the modelling platform's Ellipse (host program, not published): a node style drawing an ellipse.
package fr.brarivan.dsl.viewpoint;

public interface Ellipse extends NodeStyle {
}
