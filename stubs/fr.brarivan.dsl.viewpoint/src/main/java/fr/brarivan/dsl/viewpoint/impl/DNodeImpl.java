// Stand-in for the modelling platform's DNode implementation (host program, not published): a node of a diagram, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.impl;

import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.DNode;
import fr.brarivan.dsl.viewpoint.NodeStyle;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import org.eclipse.emf.ecore.EObject;

public class DNodeImpl extends ViewpointObjectImpl implements DNode {

	public DNodeImpl() {
		super(ViewpointPackage.Literals.DNODE);
	}

	public EObject getTarget() {
		return (EObject) eGet(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET);
	}

	public void setTarget(EObject value) {
		eSet(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET, value);
	}

	public NodeStyle getOwnedStyle() {
		return (NodeStyle) eGet(ViewpointPackage.Literals.DNODE__OWNED_STYLE);
	}

	public void setOwnedStyle(NodeStyle value) {
		eSet(ViewpointPackage.Literals.DNODE__OWNED_STYLE, value);
	}

	public DDiagram getParentDiagram() {
		EObject container = eContainer();
		while (container != null && !(container instanceof DDiagram)) {
			container = container.eContainer();
		}
		return (DDiagram) container;
	}
}
