// Stand-in for the modelling platform's Viewpoint implementation (host program, not published): a viewpoint: a set of representation descriptions, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.description.impl;

import fr.brarivan.dsl.viewpoint.description.DescriptionPackage;
import fr.brarivan.dsl.viewpoint.description.Viewpoint;
import fr.brarivan.dsl.viewpoint.impl.ViewpointObjectImpl;

public class ViewpointImpl extends ViewpointObjectImpl implements Viewpoint {

	public ViewpointImpl() {
		super(DescriptionPackage.Literals.VIEWPOINT);
	}

	public String getName() {
		return (String) eGet(DescriptionPackage.Literals.VIEWPOINT__NAME);
	}

	public void setName(String value) {
		eSet(DescriptionPackage.Literals.VIEWPOINT__NAME, value);
	}
}
