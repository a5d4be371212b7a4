// Stand-in for the modelling platform's DNodeList implementation (host program, not published): a list node of a diagram, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.impl;

import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.DNodeList;
import fr.brarivan.dsl.viewpoint.DNodeListElement;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public class DNodeListImpl extends ViewpointObjectImpl implements DNodeList {

	public DNodeListImpl() {
		super(ViewpointPackage.Literals.DNODE_LIST);
	}

	public EObject getTarget() {
		return (EObject) eGet(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET);
	}

	public void setTarget(EObject value) {
		eSet(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET, value);
	}

	@SuppressWarnings("unchecked")
	public EList<DNodeListElement> getOwnedElements() {
		return (EList<DNodeListElement>) eGet(ViewpointPackage.Literals.DNODE_LIST__OWNED_ELEMENTS);
	}

	public DDiagram getParentDiagram() {
		EObject container = eContainer();
		while (container != null && !(container instanceof DDiagram)) {
			container = container.eContainer();
		}
		return (DDiagram) container;
	}
}
