// Stand-in for the modelling platform's Ellipse implementation (host program, not published): a node style drawing an ellipse, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.impl;

import fr.brarivan.dsl.viewpoint.Ellipse;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;

public class EllipseImpl extends ViewpointObjectImpl implements Ellipse {

	public EllipseImpl() {
		super(ViewpointPackage.Literals.ELLIPSE);
	}
}
