// Stand-in for the modelling platform's DAnalysis (host program, not published): the root of a session file: the semantic models it uses and its views.
package fr.brarivan.dsl.viewpoint;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface DAnalysis extends EObject {

	EList<EObject> getModels();

	EList<DView> getOwnedViews();
}
