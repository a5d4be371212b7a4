// Stand-in for the modelling platform's Square implementation (host program, not published): a node style drawing a square, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.impl;

import fr.brarivan.dsl.viewpoint.Square;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;

public class SquareImpl extends ViewpointObjectImpl implements Square {

	public SquareImpl() {
		super(ViewpointPackage.Literals.SQUARE);
	}
}
