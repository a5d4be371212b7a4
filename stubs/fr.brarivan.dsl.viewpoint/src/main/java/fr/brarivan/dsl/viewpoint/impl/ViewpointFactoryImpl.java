// Stand-in for the modelling platform's ViewpointFactory implementation (host program, not published): creates the objects of the representation model (analysis, views, diagrams and their elements, node styles).
package fr.brarivan.dsl.viewpoint.impl;

import fr.brarivan.dsl.viewpoint.AnnotationEntry;
import fr.brarivan.dsl.viewpoint.BundledImage;
import fr.brarivan.dsl.viewpoint.CustomStyle;
import fr.brarivan.dsl.viewpoint.DAnalysis;
import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.DEdge;
import fr.brarivan.dsl.viewpoint.DNode;
import fr.brarivan.dsl.viewpoint.DNodeContainer;
import fr.brarivan.dsl.viewpoint.DNodeList;
import fr.brarivan.dsl.viewpoint.DNodeListElement;
import fr.brarivan.dsl.viewpoint.DRepresentationContainer;
import fr.brarivan.dsl.viewpoint.Dot;
import fr.brarivan.dsl.viewpoint.Ellipse;
import fr.brarivan.dsl.viewpoint.GaugeCompositeStyle;
import fr.brarivan.dsl.viewpoint.Lozenge;
import fr.brarivan.dsl.viewpoint.Note;
import fr.brarivan.dsl.viewpoint.Square;
import fr.brarivan.dsl.viewpoint.ViewpointFactory;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import fr.brarivan.dsl.viewpoint.WorkspaceImage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class ViewpointFactoryImpl extends EFactoryImpl implements ViewpointFactory {

	@Override
	public EObject create(EClass eClass) {
		if (eClass == ViewpointPackage.Literals.ANNOTATION_ENTRY) {
			return createAnnotationEntry();
		}
		if (eClass == ViewpointPackage.Literals.DREPRESENTATION_CONTAINER) {
			return createDRepresentationContainer();
		}
		if (eClass == ViewpointPackage.Literals.DANALYSIS) {
			return createDAnalysis();
		}
		if (eClass == ViewpointPackage.Literals.DDIAGRAM) {
			return createDDiagram();
		}
		if (eClass == ViewpointPackage.Literals.DNODE) {
			return createDNode();
		}
		if (eClass == ViewpointPackage.Literals.DNODE_CONTAINER) {
			return createDNodeContainer();
		}
		if (eClass == ViewpointPackage.Literals.DNODE_LIST_ELEMENT) {
			return createDNodeListElement();
		}
		if (eClass == ViewpointPackage.Literals.DNODE_LIST) {
			return createDNodeList();
		}
		if (eClass == ViewpointPackage.Literals.DEDGE) {
			return createDEdge();
		}
		if (eClass == ViewpointPackage.Literals.DOT) {
			return createDot();
		}
		if (eClass == ViewpointPackage.Literals.SQUARE) {
			return createSquare();
		}
		if (eClass == ViewpointPackage.Literals.ELLIPSE) {
			return createEllipse();
		}
		if (eClass == ViewpointPackage.Literals.LOZENGE) {
			return createLozenge();
		}
		if (eClass == ViewpointPackage.Literals.BUNDLED_IMAGE) {
			return createBundledImage();
		}
		if (eClass == ViewpointPackage.Literals.NOTE) {
			return createNote();
		}
		if (eClass == ViewpointPackage.Literals.WORKSPACE_IMAGE) {
			return createWorkspaceImage();
		}
		if (eClass == ViewpointPackage.Literals.GAUGE_COMPOSITE_STYLE) {
			return createGaugeCompositeStyle();
		}
		if (eClass == ViewpointPackage.Literals.CUSTOM_STYLE) {
			return createCustomStyle();
		}
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public AnnotationEntry createAnnotationEntry() {
		return new AnnotationEntryImpl();
	}

	public DRepresentationContainer createDRepresentationContainer() {
		return new DRepresentationContainerImpl();
	}

	public DAnalysis createDAnalysis() {
		return new DAnalysisImpl();
	}

	public DDiagram createDDiagram() {
		return new DDiagramImpl();
	}

	public DNode createDNode() {
		return new DNodeImpl();
	}

	public DNodeContainer createDNodeContainer() {
		return new DNodeContainerImpl();
	}

	public DNodeListElement createDNodeListElement() {
		return new DNodeListElementImpl();
	}

	public DNodeList createDNodeList() {
		return new DNodeListImpl();
	}

	public DEdge createDEdge() {
		return new DEdgeImpl();
	}

	public Dot createDot() {
		return new DotImpl();
	}

	public Square createSquare() {
		return new SquareImpl();
	}

	public Ellipse createEllipse() {
		return new EllipseImpl();
	}

	public Lozenge createLozenge() {
		return new LozengeImpl();
	}

	public BundledImage createBundledImage() {
		return new BundledImageImpl();
	}

	public Note createNote() {
		return new NoteImpl();
	}

	public WorkspaceImage createWorkspaceImage() {
		return new WorkspaceImageImpl();
	}

	public GaugeCompositeStyle createGaugeCompositeStyle() {
		return new GaugeCompositeStyleImpl();
	}

	public CustomStyle createCustomStyle() {
		return new CustomStyleImpl();
	}
}
