// Stand-in for the modelling platform's DEdge implementation (host program, not published): an edge of a diagram, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.impl;

import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.DDiagramElement;
import fr.brarivan.dsl.viewpoint.DEdge;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import org.eclipse.emf.ecore.EObject;

public class DEdgeImpl extends ViewpointObjectImpl implements DEdge {

	public DEdgeImpl() {
		super(ViewpointPackage.Literals.DEDGE);
	}

	public EObject getTarget() {
		return (EObject) eGet(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET);
	}

	public void setTarget(EObject value) {
		eSet(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET, value);
	}

	public DDiagramElement getSourceNode() {
		return (DDiagramElement) eGet(ViewpointPackage.Literals.DEDGE__SOURCE_NODE);
	}

	public void setSourceNode(DDiagramElement value) {
		eSet(ViewpointPackage.Literals.DEDGE__SOURCE_NODE, value);
	}

	public DDiagramElement getTargetNode() {
		return (DDiagramElement) eGet(ViewpointPackage.Literals.DEDGE__TARGET_NODE);
	}

	public void setTargetNode(DDiagramElement value) {
		eSet(ViewpointPackage.Literals.DEDGE__TARGET_NODE, value);
	}

	public DDiagram getParentDiagram() {
		EObject container = eContainer();
		while (container != null && !(container instanceof DDiagram)) {
			container = container.eContainer();
		}
		return (DDiagram) container;
	}
}
