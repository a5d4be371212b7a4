// Stand-in for the modelling platform's GaugeCompositeStyle implementation (host program, not published): a node style drawing gauges, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.impl;

import fr.brarivan.dsl.viewpoint.GaugeCompositeStyle;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;

public class GaugeCompositeStyleImpl extends ViewpointObjectImpl implements GaugeCompositeStyle {

	public GaugeCompositeStyleImpl() {
		super(ViewpointPackage.Literals.GAUGE_COMPOSITE_STYLE);
	}
}
