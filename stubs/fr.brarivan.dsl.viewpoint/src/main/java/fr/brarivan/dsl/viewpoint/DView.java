// Stand-in for the modelling platform's DView (host program, not published): a container of representations inside an analysis.
package fr.brarivan.dsl.viewpoint;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface DView extends EObject {

	EList<DRepresentation> getOwnedRepresentations();
}
