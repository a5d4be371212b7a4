// Stand-in for the modelling platform's DAnalysisSessionEObject (host program, not published): a
// session over analyses, which also knows the resources its semantic models are split into.
package fr.brarivan.dsl.viewpoint;

import java.util.Collection;

import org.eclipse.emf.ecore.resource.Resource;

import fr.brarivan.dsl.viewpoint.business.api.session.Session;

public interface DAnalysisSessionEObject extends Session {

	/** The resources holding fragments of the semantic models (their roots contained elsewhere). */
	Collection<Resource> getControlledResources();
}
