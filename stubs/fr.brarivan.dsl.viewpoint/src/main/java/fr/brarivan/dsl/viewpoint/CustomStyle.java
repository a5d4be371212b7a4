// Stand-in for the modelling platform's CustomStyle (host program, not published): a node style drawing a custom figure.
package fr.brarivan.dsl.viewpoint;

public interface CustomStyle extends NodeStyle {
}
