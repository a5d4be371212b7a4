// Stand-in for the modelling platform's Dot implementation (host program, not published): a node style drawing a dot, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.impl;

import fr.brarivan.dsl.viewpoint.Dot;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;

public class DotImpl extends ViewpointObjectImpl implements Dot {

	public DotImpl() {
		super(ViewpointPackage.Literals.DOT);
	}
}
