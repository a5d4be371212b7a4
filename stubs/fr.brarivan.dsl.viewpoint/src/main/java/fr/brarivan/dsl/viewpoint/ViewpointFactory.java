// Stand-in for the modelling platform's ViewpointFactory (host program, not published): creates the objects of the representation model (analysis, views, diagrams and their elements, node styles).
package fr.brarivan.dsl.viewpoint;

import org.eclipse.emf.ecore.EFactory;

public interface ViewpointFactory extends EFactory {

	ViewpointFactory eINSTANCE = (ViewpointFactory) ViewpointPackage.eINSTANCE.getEFactoryInstance();

	AnnotationEntry createAnnotationEntry();

	DRepresentationContainer createDRepresentationContainer();

	DAnalysis createDAnalysis();

	DDiagram createDDiagram();

	DNode createDNode();

	DNodeContainer createDNodeContainer();

	DNodeListElement createDNodeListElement();

	DNodeList createDNodeList();

	DEdge createDEdge();

	Dot createDot();

	Square createSquare();

	Ellipse createEllipse();

	Lozenge createLozenge();

	BundledImage createBundledImage();

	Note createNote();

	WorkspaceImage createWorkspaceImage();

	GaugeCompositeStyle createGaugeCompositeStyle();

	CustomStyle createCustomStyle();
}
