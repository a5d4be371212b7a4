// Stand-in for the modelling platform's DNodeListElement implementation (host program, not published): an element of a list node, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.impl;

import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.DNodeListElement;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import org.eclipse.emf.ecore.EObject;

public class DNodeListElementImpl extends ViewpointObjectImpl implements DNodeListElement {

	public DNodeListElementImpl() {
		super(ViewpointPackage.Literals.DNODE_LIST_ELEMENT);
	}

	public EObject getTarget() {
		return (EObject) eGet(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET);
	}

	public void setTarget(EObject value) {
		eSet(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET, value);
	}

	public DDiagram getParentDiagram() {
		EObject container = eContainer();
		while (container != null && !(container instanceof DDiagram)) {
			container = container.eContainer();
		}
		return (DDiagram) container;
	}
}
