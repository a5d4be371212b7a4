// Stand-in for the modelling platform's ViewpointPackage implementation (host program, not published): the EMF package of the representation model (analysis, views, diagrams and their elements, node styles), its classes and features built in Java.
package fr.brarivan.dsl.viewpoint.impl;

import fr.brarivan.dsl.viewpoint.AnnotationEntry;
import fr.brarivan.dsl.viewpoint.BundledImage;
import fr.brarivan.dsl.viewpoint.CustomStyle;
import fr.brarivan.dsl.viewpoint.DAnalysis;
import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.DDiagramElement;
import fr.brarivan.dsl.viewpoint.DEdge;
import fr.brarivan.dsl.viewpoint.DNode;
import fr.brarivan.dsl.viewpoint.DNodeContainer;
import fr.brarivan.dsl.viewpoint.DNodeList;
import fr.brarivan.dsl.viewpoint.DNodeListElement;
import fr.brarivan.dsl.viewpoint.DRepresentation;
import fr.brarivan.dsl.viewpoint.DRepresentationContainer;
import fr.brarivan.dsl.viewpoint.DSemanticDecorator;
import fr.brarivan.dsl.viewpoint.DView;
import fr.brarivan.dsl.viewpoint.Dot;
import fr.brarivan.dsl.viewpoint.Ellipse;
import fr.brarivan.dsl.viewpoint.GaugeCompositeStyle;
import fr.brarivan.dsl.viewpoint.Lozenge;
import fr.brarivan.dsl.viewpoint.NodeStyle;
import fr.brarivan.dsl.viewpoint.Note;
import fr.brarivan.dsl.viewpoint.Square;
import fr.brarivan.dsl.viewpoint.ViewpointFactory;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import fr.brarivan.dsl.viewpoint.WorkspaceImage;
import fr.brarivan.dsl.viewpoint.description.DescriptionPackage;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class ViewpointPackageImpl extends EPackageImpl implements ViewpointPackage {

	private EClass dSemanticDecoratorEClass;

	private EReference dSemanticDecorator_Target;

	private EClass annotationEntryEClass;

	private EAttribute annotationEntry_Source;

	private EReference annotationEntry_Data;

	private EClass dRepresentationEClass;

	private EAttribute dRepresentation_Name;

	private EReference dRepresentation_OwnedAnnotationEntries;

	private EClass dViewEClass;

	private EReference dView_OwnedRepresentations;

	private EClass dRepresentationContainerEClass;

	private EClass dAnalysisEClass;

	private EReference dAnalysis_Models;

	private EReference dAnalysis_OwnedViews;

	private EClass dDiagramEClass;

	private EReference dDiagram_Description;

	private EReference dDiagram_OwnedDiagramElements;

	private EClass dDiagramElementEClass;

	private EClass dNodeEClass;

	private EReference dNode_OwnedStyle;

	private EClass dNodeContainerEClass;

	private EReference dNodeContainer_OwnedDiagramElements;

	private EClass dNodeListElementEClass;

	private EClass dNodeListEClass;

	private EReference dNodeList_OwnedElements;

	private EClass dEdgeEClass;

	private EReference dEdge_SourceNode;

	private EReference dEdge_TargetNode;

	private EClass nodeStyleEClass;

	private EClass dotEClass;

	private EClass squareEClass;

	private EClass ellipseEClass;

	private EClass lozengeEClass;

	private EClass bundledImageEClass;

	private EClass noteEClass;

	private EClass workspaceImageEClass;

	private EClass gaugeCompositeStyleEClass;

	private EClass customStyleEClass;

	private ViewpointPackageImpl() {
		super(eNS_URI, new ViewpointFactoryImpl());
	}

	/** Builds the package once and registers it under its namespace URI. */
	public static ViewpointPackage init() {
		Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		if (registered instanceof ViewpointPackageImpl) {
			return (ViewpointPackage) registered;
		}
		ViewpointPackageImpl thePackage = new ViewpointPackageImpl();
		thePackage.setName(eNAME);
		thePackage.setNsPrefix(eNS_PREFIX);
		thePackage.setNsURI(eNS_URI);
		EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
		thePackage.createContents();
		thePackage.freeze();
		return thePackage;
	}

	private void createContents() {
		ViewpointPackageSupport support = new ViewpointPackageSupport(this);
		dSemanticDecoratorEClass = support.createClass("DSemanticDecorator", DSemanticDecorator.class, true);
		annotationEntryEClass = support.createClass("AnnotationEntry", AnnotationEntry.class, false);
		dRepresentationEClass = support.createClass("DRepresentation", DRepresentation.class, true);
		dViewEClass = support.createClass("DView", DView.class, true);
		dRepresentationContainerEClass = support.createClass("DRepresentationContainer", DRepresentationContainer.class, false);
		dAnalysisEClass = support.createClass("DAnalysis", DAnalysis.class, false);
		dDiagramEClass = support.createClass("DDiagram", DDiagram.class, false);
		dDiagramElementEClass = support.createClass("DDiagramElement", DDiagramElement.class, true);
		dNodeEClass = support.createClass("DNode", DNode.class, false);
		dNodeContainerEClass = support.createClass("DNodeContainer", DNodeContainer.class, false);
		dNodeListElementEClass = support.createClass("DNodeListElement", DNodeListElement.class, false);
		dNodeListEClass = support.createClass("DNodeList", DNodeList.class, false);
		dEdgeEClass = support.createClass("DEdge", DEdge.class, false);
		nodeStyleEClass = support.createClass("NodeStyle", NodeStyle.class, true);
		dotEClass = support.createClass("Dot", Dot.class, false);
		squareEClass = support.createClass("Square", Square.class, false);
		ellipseEClass = support.createClass("Ellipse", Ellipse.class, false);
		lozengeEClass = support.createClass("Lozenge", Lozenge.class, false);
		bundledImageEClass = support.createClass("BundledImage", BundledImage.class, false);
		noteEClass = support.createClass("Note", Note.class, false);
		workspaceImageEClass = support.createClass("WorkspaceImage", WorkspaceImage.class, false);
		gaugeCompositeStyleEClass = support.createClass("GaugeCompositeStyle", GaugeCompositeStyle.class, false);
		customStyleEClass = support.createClass("CustomStyle", CustomStyle.class, false);
		dRepresentationContainerEClass.getESuperTypes().add(dViewEClass);
		dDiagramEClass.getESuperTypes().add(dRepresentationEClass);
		dDiagramEClass.getESuperTypes().add(dSemanticDecoratorEClass);
		dDiagramElementEClass.getESuperTypes().add(dSemanticDecoratorEClass);
		dNodeEClass.getESuperTypes().add(dDiagramElementEClass);
		dNodeContainerEClass.getESuperTypes().add(dDiagramElementEClass);
		dNodeListElementEClass.getESuperTypes().add(dDiagramElementEClass);
		dNodeListEClass.getESuperTypes().add(dDiagramElementEClass);
		dEdgeEClass.getESuperTypes().add(dDiagramElementEClass);
		dotEClass.getESuperTypes().add(nodeStyleEClass);
		squareEClass.getESuperTypes().add(nodeStyleEClass);
		ellipseEClass.getESuperTypes().add(nodeStyleEClass);
		lozengeEClass.getESuperTypes().add(nodeStyleEClass);
		bundledImageEClass.getESuperTypes().add(nodeStyleEClass);
		noteEClass.getESuperTypes().add(nodeStyleEClass);
		workspaceImageEClass.getESuperTypes().add(nodeStyleEClass);
		gaugeCompositeStyleEClass.getESuperTypes().add(nodeStyleEClass);
		customStyleEClass.getESuperTypes().add(nodeStyleEClass);
		dSemanticDecorator_Target = support.createReference(dSemanticDecoratorEClass, "target", EcorePackage.Literals.EOBJECT, false, false);
		annotationEntry_Source = support.createAttribute(annotationEntryEClass, "source");
		annotationEntry_Data = support.createReference(annotationEntryEClass, "data", EcorePackage.Literals.EOBJECT, false, true);
		dRepresentation_Name = support.createAttribute(dRepresentationEClass, "name");
		dRepresentation_OwnedAnnotationEntries = support.createReference(dRepresentationEClass, "ownedAnnotationEntries", annotationEntryEClass, true, true);
		dView_OwnedRepresentations = support.createReference(dViewEClass, "ownedRepresentations", dRepresentationEClass, true, true);
		dAnalysis_Models = support.createReference(dAnalysisEClass, "models", EcorePackage.Literals.EOBJECT, true, false);
		dAnalysis_OwnedViews = support.createReference(dAnalysisEClass, "ownedViews", dViewEClass, true, true);
		dDiagram_Description = support.createReference(dDiagramEClass, "description", DescriptionPackage.eINSTANCE.getDiagramDescription(), false, false);
		dDiagram_OwnedDiagramElements = support.createReference(dDiagramEClass, "ownedDiagramElements", dDiagramElementEClass, true, true);
		dNode_OwnedStyle = support.createReference(dNodeEClass, "ownedStyle", nodeStyleEClass, false, true);
		dNodeContainer_OwnedDiagramElements = support.createReference(dNodeContainerEClass, "ownedDiagramElements", dDiagramElementEClass, true, true);
		dNodeList_OwnedElements = support.createReference(dNodeListEClass, "ownedElements", dNodeListElementEClass, true, true);
		dEdge_SourceNode = support.createReference(dEdgeEClass, "sourceNode", dDiagramElementEClass, false, false);
		dEdge_TargetNode = support.createReference(dEdgeEClass, "targetNode", dDiagramElementEClass, false, false);
	}

	public ViewpointFactory getFactory() {
		return (ViewpointFactory) getEFactoryInstance();
	}

	public EClass getDSemanticDecorator() {
		return dSemanticDecoratorEClass;
	}

	public EReference getDSemanticDecorator_Target() {
		return dSemanticDecorator_Target;
	}

	public EClass getAnnotationEntry() {
		return annotationEntryEClass;
	}

	public EAttribute getAnnotationEntry_Source() {
		return annotationEntry_Source;
	}

	public EReference getAnnotationEntry_Data() {
		return annotationEntry_Data;
	}

	public EClass getDRepresentation() {
		return dRepresentationEClass;
	}

	public EAttribute getDRepresentation_Name() {
		return dRepresentation_Name;
	}

	public EReference getDRepresentation_OwnedAnnotationEntries() {
		return dRepresentation_OwnedAnnotationEntries;
	}

	public EClass getDView() {
		return dViewEClass;
	}

	public EReference getDView_OwnedRepresentations() {
		return dView_OwnedRepresentations;
	}

	public EClass getDRepresentationContainer() {
		return dRepresentationContainerEClass;
	}

	public EClass getDAnalysis() {
		return dAnalysisEClass;
	}

	public EReference getDAnalysis_Models() {
		return dAnalysis_Models;
	}

	public EReference getDAnalysis_OwnedViews() {
		return dAnalysis_OwnedViews;
	}

	public EClass getDDiagram() {
		return dDiagramEClass;
	}

	public EReference getDDiagram_Description() {
		return dDiagram_Description;
	}

	public EReference getDDiagram_OwnedDiagramElements() {
		return dDiagram_OwnedDiagramElements;
	}

	public EClass getDDiagramElement() {
		return dDiagramElementEClass;
	}

	public EClass getDNode() {
		return dNodeEClass;
	}

	public EReference getDNode_OwnedStyle() {
		return dNode_OwnedStyle;
	}

	public EClass getDNodeContainer() {
		return dNodeContainerEClass;
	}

	public EReference getDNodeContainer_OwnedDiagramElements() {
		return dNodeContainer_OwnedDiagramElements;
	}

	public EClass getDNodeListElement() {
		return dNodeListElementEClass;
	}

	public EClass getDNodeList() {
		return dNodeListEClass;
	}

	public EReference getDNodeList_OwnedElements() {
		return dNodeList_OwnedElements;
	}

	public EClass getDEdge() {
		return dEdgeEClass;
	}

	public EReference getDEdge_SourceNode() {
		return dEdge_SourceNode;
	}

	public EReference getDEdge_TargetNode() {
		return dEdge_TargetNode;
	}

	public EClass getNodeStyle() {
		return nodeStyleEClass;
	}

	public EClass getDot() {
		return dotEClass;
	}

	public EClass getSquare() {
		return squareEClass;
	}

	public EClass getEllipse() {
		return ellipseEClass;
	}

	public EClass getLozenge() {
		return lozengeEClass;
	}

	public EClass getBundledImage() {
		return bundledImageEClass;
	}

	public EClass getNote() {
		return noteEClass;
	}

	public EClass getWorkspaceImage() {
		return workspaceImageEClass;
	}

	public EClass getGaugeCompositeStyle() {
		return gaugeCompositeStyleEClass;
	}

	public EClass getCustomStyle() {
		return customStyleEClass;
	}
}
