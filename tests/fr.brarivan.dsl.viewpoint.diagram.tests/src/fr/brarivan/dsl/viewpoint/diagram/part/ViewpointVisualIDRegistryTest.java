package fr.brarivan.dsl.viewpoint.diagram.part;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.DNode;
import fr.brarivan.dsl.viewpoint.ViewpointFactory;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.junit.jupiter.api.Test;

/**
 * The visual IDs the diagram plug-in gives to notation views and to the elements to show in them.
 */
class ViewpointVisualIDRegistryTest {

	private static Diagram diagramView(String type) {
		DDiagram dDiagram = ViewpointFactory.eINSTANCE.createDDiagram();
		Diagram diagram = NotationFactory.eINSTANCE.createDiagram();
		diagram.setType(type);
		diagram.setElement(dDiagram);
		return diagram;
	}

	private static Node nodeView(Diagram diagram, int visualID) {
		Node node = NotationFactory.eINSTANCE.createNode();
		node.setType(ViewpointVisualIDRegistry.getType(visualID));
		diagram.insertChild(node);
		return node;
	}

	@Test
	void viewpointDiagramIsVisualID1000() {
		Diagram diagram = diagramView("Viewpoint");

		assertEquals(1000, ViewpointVisualIDRegistry.getVisualID(diagram));
		assertEquals(1000, ViewpointVisualIDRegistry.getDiagramVisualID(diagram.getElement()));
		assertEquals("Viewpoint", ViewpointVisualIDRegistry.getModelID(diagram));
		// a diagram of another type is not one of this plug-in
		assertEquals(-1, ViewpointVisualIDRegistry.getVisualID(diagramView("Other")));
	}

	@Test
	void nodeOnTheDiagramAndItsStyle() {
		Diagram diagram = diagramView("Viewpoint");
		DNode dNode = ViewpointFactory.eINSTANCE.createDNode();

		assertEquals(2001, ViewpointVisualIDRegistry.getNodeVisualID(diagram, dNode));
		assertTrue(ViewpointVisualIDRegistry.canCreateNode(diagram, 2001));

		// the node's view holds its style: a dot is 3002
		Node nodeView = nodeView(diagram, 2001);
		assertEquals(2001, ViewpointVisualIDRegistry.getVisualID(nodeView));
		assertEquals(3002, ViewpointVisualIDRegistry.getNodeVisualID(nodeView,
				ViewpointFactory.eINSTANCE.createDot()));
		assertTrue(ViewpointVisualIDRegistry.canCreateNode(nodeView, 3002));
	}

	@Test
	void elementsTheRegistryRejects() {
		Diagram diagram = diagramView("Viewpoint");

		// a style cannot stand on the diagram itself
		assertEquals(-1, ViewpointVisualIDRegistry.getNodeVisualID(diagram, ViewpointFactory.eINSTANCE.createDot()));
		assertFalse(ViewpointVisualIDRegistry.canCreateNode(diagram, 3002));
		// a shortcut to another model's element gets no visual ID here
		Node shortcut = nodeView(diagram, 2001);
		EAnnotation annotation = EcoreFactory.eINSTANCE.createEAnnotation();
		annotation.setSource("Shortcut");
		annotation.getDetails().put("modelID", "Other");
		shortcut.getEAnnotations().add(annotation);
		assertEquals(-1, ViewpointVisualIDRegistry.getNodeVisualID(shortcut, ViewpointFactory.eINSTANCE.createDNode()));
		assertFalse(ViewpointVisualIDRegistry.canCreateNode(shortcut, 3001));
		// a view type that is no number is no visual ID
		assertEquals(-1, ViewpointVisualIDRegistry.getVisualID("Note"));
		// edges are the only links with a class
		assertEquals(-1, ViewpointVisualIDRegistry.getLinkWithClassVisualID(ViewpointFactory.eINSTANCE.createDNode()));
		assertEquals(4001, ViewpointVisualIDRegistry.getLinkWithClassVisualID(ViewpointFactory.eINSTANCE.createDEdge()));
	}
}
