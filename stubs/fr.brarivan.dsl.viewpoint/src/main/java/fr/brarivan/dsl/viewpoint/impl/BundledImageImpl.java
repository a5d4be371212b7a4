// Stand-in for the modelling platform's BundledImage implementation (host program, not published): a node style drawing an image shipped with the platform, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.impl;

import fr.brarivan.dsl.viewpoint.BundledImage;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;

public class BundledImageImpl extends ViewpointObjectImpl implements BundledImage {

	public BundledImageImpl() {
		super(ViewpointPackage.Literals.BUNDLED_IMAGE);
	}
}
