// Stand-in for the modelling platform's ViewPointHelper (host program, not published): creates
// model roots.
package fr.brarivan.dsl.viewpoint.business.api.helper;

import fr.brarivan.dsl.viewpoint.DAnalysis;
import fr.brarivan.dsl.viewpoint.ViewpointFactory;

public final class ViewPointHelper {

	private ViewPointHelper() {
	}

	/** A new, empty analysis (the root of a session file). */
	public static DAnalysis createDAnalysis() {
		return ViewpointFactory.eINSTANCE.createDAnalysis();
	}
}
