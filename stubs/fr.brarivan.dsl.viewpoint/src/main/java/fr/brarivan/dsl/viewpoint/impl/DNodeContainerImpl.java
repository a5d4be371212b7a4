// Stand-in for the modelling platform's DNodeContainer implementation (host program, not published): a container node of a diagram, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.impl;

import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.DDiagramElement;
import fr.brarivan.dsl.viewpoint.DNodeContainer;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public class DNodeContainerImpl extends ViewpointObjectImpl implements DNodeContainer {

	public DNodeContainerImpl() {
		super(ViewpointPackage.Literals.DNODE_CONTAINER);
	}

	public EObject getTarget() {
		return (EObject) eGet(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET);
	}

	public void setTarget(EObject value) {
		eSet(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET, value);
	}

	@SuppressWarnings("unchecked")
	public EList<DDiagramElement> getOwnedDiagramElements() {
		return (EList<DDiagramElement>) eGet(ViewpointPackage.Literals.DNODE_CONTAINER__OWNED_DIAGRAM_ELEMENTS);
	}

	public DDiagram getParentDiagram() {
		EObject container = eContainer();
		while (container != null && !(container instanceof DDiagram)) {
			container = container.eContainer();
		}
		return (DDiagram) container;
	}
}
