// Stand-in for the modelling platform's Dot (host program, not published): a node style drawing a dot.
package fr.brarivan.dsl.viewpoint;

public interface Dot extends NodeStyle {
}
