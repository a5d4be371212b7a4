// Stand-in for the modelling platform's GaugeCompositeStyle (host program, not published): a node style drawing gauges.
package fr.brarivan.dsl.viewpoint;

public interface GaugeCompositeStyle extends NodeStyle {
}
