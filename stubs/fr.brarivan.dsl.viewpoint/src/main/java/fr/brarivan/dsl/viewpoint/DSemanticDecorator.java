// Stand-in for the modelling platform's DSemanticDecorator (host program, not published): an element that shows a semantic model element (its target).
package fr.brarivan.dsl.viewpoint;

import org.eclipse.emf.ecore.EObject;

public interface DSemanticDecorator extends EObject {

	EObject getTarget();

	void setTarget(EObject value);
}
