// Stand-in for the modelling platform's Lozenge (host program, not published): a node style drawing a lozenge.
package fr.brarivan.dsl.viewpoint;

public interface Lozenge extends NodeStyle {
}
