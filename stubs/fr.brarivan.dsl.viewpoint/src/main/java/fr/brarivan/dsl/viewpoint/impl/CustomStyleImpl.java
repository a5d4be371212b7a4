// Stand-in for the modelling platform's CustomStyle implementation (host program, not published): a node style drawing a custom figure, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.impl;

import fr.brarivan.dsl.viewpoint.CustomStyle;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;

public class CustomStyleImpl extends ViewpointObjectImpl implements CustomStyle {

	public CustomStyleImpl() {
		super(ViewpointPackage.Literals.CUSTOM_STYLE);
	}
}
