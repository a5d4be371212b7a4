// Stand-in for the modelling platform's ViewpointPackage (host program, not published): the EMF package of the representation model (analysis, views, diagrams and their elements, node styles), built in Java.
package fr.brarivan.dsl.viewpoint;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

import fr.brarivan.dsl.viewpoint.impl.ViewpointPackageImpl;

public interface ViewpointPackage extends EPackage {

	String eNAME = "viewpoint"; //$NON-NLS-1$

	String eNS_URI = "http://www.brarivan.fr/dsl/viewpoint/1.0"; //$NON-NLS-1$

	String eNS_PREFIX = "viewpoint"; //$NON-NLS-1$

	ViewpointPackage eINSTANCE = ViewpointPackageImpl.init();

	EClass getDSemanticDecorator();

	EReference getDSemanticDecorator_Target();

	EClass getAnnotationEntry();

	EAttribute getAnnotationEntry_Source();

	EReference getAnnotationEntry_Data();

	EClass getDRepresentation();

	EAttribute getDRepresentation_Name();

	EReference getDRepresentation_OwnedAnnotationEntries();

	EClass getDView();

	EReference getDView_OwnedRepresentations();

	EClass getDRepresentationContainer();

	EClass getDAnalysis();

	EReference getDAnalysis_Models();

	EReference getDAnalysis_OwnedViews();

	EClass getDDiagram();

	EReference getDDiagram_Description();

	EReference getDDiagram_OwnedDiagramElements();

	EClass getDDiagramElement();

	EClass getDNode();

	EReference getDNode_OwnedStyle();

	EClass getDNodeContainer();

	EReference getDNodeContainer_OwnedDiagramElements();

	EClass getDNodeListElement();

	EClass getDNodeList();

	EReference getDNodeList_OwnedElements();

	EClass getDEdge();

	EReference getDEdge_SourceNode();

	EReference getDEdge_TargetNode();

	EClass getNodeStyle();

	EClass getDot();

	EClass getSquare();

	EClass getEllipse();

	EClass getLozenge();

	EClass getBundledImage();

	EClass getNote();

	EClass getWorkspaceImage();

	EClass getGaugeCompositeStyle();

	EClass getCustomStyle();

	ViewpointFactory getFactory();

	/** The classes and features of the package. */
	interface Literals {

		EClass DSEMANTIC_DECORATOR = eINSTANCE.getDSemanticDecorator();

		EReference DSEMANTIC_DECORATOR__TARGET = eINSTANCE.getDSemanticDecorator_Target();

		EClass ANNOTATION_ENTRY = eINSTANCE.getAnnotationEntry();

		EAttribute ANNOTATION_ENTRY__SOURCE = eINSTANCE.getAnnotationEntry_Source();

		EReference ANNOTATION_ENTRY__DATA = eINSTANCE.getAnnotationEntry_Data();

		EClass DREPRESENTATION = eINSTANCE.getDRepresentation();

		EAttribute DREPRESENTATION__NAME = eINSTANCE.getDRepresentation_Name();

		EReference DREPRESENTATION__OWNED_ANNOTATION_ENTRIES = eINSTANCE.getDRepresentation_OwnedAnnotationEntries();

		EClass DVIEW = eINSTANCE.getDView();

		EReference DVIEW__OWNED_REPRESENTATIONS = eINSTANCE.getDView_OwnedRepresentations();

		EClass DREPRESENTATION_CONTAINER = eINSTANCE.getDRepresentationContainer();

		EClass DANALYSIS = eINSTANCE.getDAnalysis();

		EReference DANALYSIS__MODELS = eINSTANCE.getDAnalysis_Models();

		EReference DANALYSIS__OWNED_VIEWS = eINSTANCE.getDAnalysis_OwnedViews();

		EClass DDIAGRAM = eINSTANCE.getDDiagram();

		EReference DDIAGRAM__DESCRIPTION = eINSTANCE.getDDiagram_Description();

		EReference DDIAGRAM__OWNED_DIAGRAM_ELEMENTS = eINSTANCE.getDDiagram_OwnedDiagramElements();

		EClass DDIAGRAM_ELEMENT = eINSTANCE.getDDiagramElement();

		EClass DNODE = eINSTANCE.getDNode();

		EReference DNODE__OWNED_STYLE = eINSTANCE.getDNode_OwnedStyle();

		EClass DNODE_CONTAINER = eINSTANCE.getDNodeContainer();

		EReference DNODE_CONTAINER__OWNED_DIAGRAM_ELEMENTS = eINSTANCE.getDNodeContainer_OwnedDiagramElements();

		EClass DNODE_LIST_ELEMENT = eINSTANCE.getDNodeListElement();

		EClass DNODE_LIST = eINSTANCE.getDNodeList();

		EReference DNODE_LIST__OWNED_ELEMENTS = eINSTANCE.getDNodeList_OwnedElements();

		EClass DEDGE = eINSTANCE.getDEdge();

		EReference DEDGE__SOURCE_NODE = eINSTANCE.getDEdge_SourceNode();

		EReference DEDGE__TARGET_NODE = eINSTANCE.getDEdge_TargetNode();

		EClass NODE_STYLE = eINSTANCE.getNodeStyle();

		EClass DOT = eINSTANCE.getDot();

		EClass SQUARE = eINSTANCE.getSquare();

		EClass ELLIPSE = eINSTANCE.getEllipse();

		EClass LOZENGE = eINSTANCE.getLozenge();

		EClass BUNDLED_IMAGE = eINSTANCE.getBundledImage();

		EClass NOTE = eINSTANCE.getNote();

		EClass WORKSPACE_IMAGE = eINSTANCE.getWorkspaceImage();

		EClass GAUGE_COMPOSITE_STYLE = eINSTANCE.getGaugeCompositeStyle();

		EClass CUSTOM_STYLE = eINSTANCE.getCustomStyle();
	}
}
