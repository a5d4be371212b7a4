// Stand-in for the modelling platform's Lozenge implementation (host program, not published): a node style drawing a lozenge, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.impl;

import fr.brarivan.dsl.viewpoint.Lozenge;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;

public class LozengeImpl extends ViewpointObjectImpl implements Lozenge {

	public LozengeImpl() {
		super(ViewpointPackage.Literals.LOZENGE);
	}
}
