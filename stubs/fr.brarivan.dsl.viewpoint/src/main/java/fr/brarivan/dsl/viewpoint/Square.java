// Stand-in for the modelling platform's Square (host program, not published): a node style drawing a square.
package fr.brarivan.dsl.viewpoint;

public interface Square extends NodeStyle {
}
