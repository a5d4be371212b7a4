package fr.brarivan.dsl.viewpoint.diagram.part;

import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.View;

/**
 * This registry is used to determine which type of visual object should be
 * created for the corresponding Diagram, Node, ChildNode or Link represented
 * by a domain model object.
 * 
 * @generated
 */
public class ViewpointVisualIDRegistry {

	/**
	 * @generated
	 */
	private static final String DEBUG_KEY = ViewpointDiagramEditorPlugin
			.getInstance().getBundle().getSymbolicName()
			+ "/debug/visualID"; //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static int getVisualID(View view) {
		if (view instanceof Diagram) {
			if ("Viewpoint".equals(view.getType())) { //$NON-NLS-1$
				return 1000;
			} else {
				return -1;
			}
		}
		return ViewpointVisualIDRegistry.getVisualID(view.getType());
	}

	/**
	 * @generated
	 */
	public static String getModelID(View view) {
		View diagram = view.getDiagram();
		while (view != diagram) {
			EAnnotation annotation = view.getEAnnotation("Shortcut"); //$NON-NLS-1$
			if (annotation != null) {
				return (String) annotation.getDetails().get("modelID"); //$NON-NLS-1$
			}
			view = (View) view.eContainer();
		}
		return diagram != null ? diagram.getType() : null;
	}

	/**
	 * @generated
	 */
	public static int getVisualID(String type) {
		try {
			return Integer.parseInt(type);
		} catch (NumberFormatException e) {
			if (Boolean.TRUE.toString().equalsIgnoreCase(
					Platform.getDebugOption(DEBUG_KEY))) {
				ViewpointDiagramEditorPlugin.getInstance().logError(
						"Unable to parse view type as a visualID number: "
								+ type);
			}
		}
		return -1;
	}

	/**
	 * @generated
	 */
	public static String getType(int visualID) {
		return String.valueOf(visualID);
	}

	/**
	 * @generated
	 */
	public static int getDiagramVisualID(EObject domainElement) {
		if (domainElement == null) {
			return -1;
		}
		if (ViewpointPackage.eINSTANCE.getDDiagram().isSuperTypeOf(
				domainElement.eClass())
				&& isDiagram((DDiagram) domainElement)) {
			return 1000;
		}
		return -1;
	}

	/**
	 * @generated
	 */
	public static int getNodeVisualID(View containerView, EObject domainElement) {
		if (domainElement == null) {
			return -1;
		}
		String containerModelID = ViewpointVisualIDRegistry
				.getModelID(containerView);
		if (!"Viewpoint".equals(containerModelID)) { //$NON-NLS-1$
			return -1;
		}
		int containerVisualID;
		if ("Viewpoint".equals(containerModelID)) { //$NON-NLS-1$
			containerVisualID = ViewpointVisualIDRegistry
					.getVisualID(containerView);
		} else {
			if (containerView instanceof Diagram) {
				containerVisualID = 1000;
			} else {
				return -1;
			}
		}
		switch (containerVisualID) {
		case 1000:
			if (ViewpointPackage.eINSTANCE.getDNode().isSuperTypeOf(
					domainElement.eClass())) {
				return 2001;
			}
			if (ViewpointPackage.eINSTANCE.getDNodeContainer().isSuperTypeOf(
					domainElement.eClass())) {
				return 2002;
			}
			if (ViewpointPackage.eINSTANCE.getDNodeList().isSuperTypeOf(
					domainElement.eClass())) {
				return 2003;
			}
			break;
		case 2001:
			if (ViewpointPackage.eINSTANCE.getDNode().isSuperTypeOf(
					domainElement.eClass())) {
				return 3001;
			}
			if (ViewpointPackage.eINSTANCE.getDot()
					.isSuperTypeOf(domainElement.eClass())) {
				return 3002;
			}
			if (ViewpointPackage.eINSTANCE.getSquare().isSuperTypeOf(
					domainElement.eClass())) {
				return 3003;
			}
			if (ViewpointPackage.eINSTANCE.getEllipse()
					.isSuperTypeOf(domainElement.eClass())) {
				return 3016;
			}
			if (ViewpointPackage.eINSTANCE.getLozenge()
					.isSuperTypeOf(domainElement.eClass())) {
				return 3017;
			}
			if (ViewpointPackage.eINSTANCE.getBundledImage().isSuperTypeOf(
					domainElement.eClass())) {
				return 3004;
			}
			if (ViewpointPackage.eINSTANCE.getNote()
					.isSuperTypeOf(domainElement.eClass())) {
				return 3013;
			}
			if (ViewpointPackage.eINSTANCE.getWorkspaceImage().isSuperTypeOf(
					domainElement.eClass())) {
				return 3005;
			}
			if (ViewpointPackage.eINSTANCE.getGaugeCompositeStyle()
					.isSuperTypeOf(domainElement.eClass())) {
				return 3006;
			}
			if (ViewpointPackage.eINSTANCE.getCustomStyle().isSuperTypeOf(
					domainElement.eClass())) {
				return 3014;
			}
			break;
		case 2002:
			if (ViewpointPackage.eINSTANCE.getDNode().isSuperTypeOf(
					domainElement.eClass())) {
				return 3012;
			}
			break;
		case 2003:
			if (ViewpointPackage.eINSTANCE.getDNode().isSuperTypeOf(
					domainElement.eClass())) {
				return 3012;
			}
			break;
		case 3001:
			if (ViewpointPackage.eINSTANCE.getBundledImage().isSuperTypeOf(
					domainElement.eClass())) {
				return 3004;
			}
			if (ViewpointPackage.eINSTANCE.getDot()
					.isSuperTypeOf(domainElement.eClass())) {
				return 3002;
			}
			if (ViewpointPackage.eINSTANCE.getGaugeCompositeStyle()
					.isSuperTypeOf(domainElement.eClass())) {
				return 3006;
			}
			if (ViewpointPackage.eINSTANCE.getSquare().isSuperTypeOf(
					domainElement.eClass())) {
				return 3003;
			}
			if (ViewpointPackage.eINSTANCE.getEllipse()
					.isSuperTypeOf(domainElement.eClass())) {
				return 3016;
			}
			if (ViewpointPackage.eINSTANCE.getLozenge()
					.isSuperTypeOf(domainElement.eClass())) {
				return 3017;
			}
			if (ViewpointPackage.eINSTANCE.getWorkspaceImage().isSuperTypeOf(
					domainElement.eClass())) {
				return 3005;
			}
			if (ViewpointPackage.eINSTANCE.getDNode().isSuperTypeOf(
					domainElement.eClass())) {
				return 3001;
			}
			if (ViewpointPackage.eINSTANCE.getCustomStyle().isSuperTypeOf(
					domainElement.eClass())) {
				return 3014;
			}
			break;
		case 3007:
			if (ViewpointPackage.eINSTANCE.getDNode().isSuperTypeOf(
					domainElement.eClass())) {
				return 3001;
			}
			if (ViewpointPackage.eINSTANCE.getDot()
					.isSuperTypeOf(domainElement.eClass())) {
				return 3002;
			}
			if (ViewpointPackage.eINSTANCE.getSquare().isSuperTypeOf(
					domainElement.eClass())) {
				return 3003;
			}
			if (ViewpointPackage.eINSTANCE.getEllipse()
					.isSuperTypeOf(domainElement.eClass())) {
				return 3016;
			}
			if (ViewpointPackage.eINSTANCE.getLozenge()
					.isSuperTypeOf(domainElement.eClass())) {
				return 3017;
			}
			if (ViewpointPackage.eINSTANCE.getBundledImage().isSuperTypeOf(
					domainElement.eClass())) {
				return 3004;
			}
			if (ViewpointPackage.eINSTANCE.getNote()
					.isSuperTypeOf(domainElement.eClass())) {
				return 3013;
			}
			if (ViewpointPackage.eINSTANCE.getWorkspaceImage().isSuperTypeOf(
					domainElement.eClass())) {
				return 3005;
			}
			if (ViewpointPackage.eINSTANCE.getGaugeCompositeStyle()
					.isSuperTypeOf(domainElement.eClass())) {
				return 3006;
			}
			if (ViewpointPackage.eINSTANCE.getCustomStyle().isSuperTypeOf(
					domainElement.eClass())) {
				return 3014;
			}
			break;
		case 3008:
			if (ViewpointPackage.eINSTANCE.getDNode().isSuperTypeOf(
					domainElement.eClass())) {
				return 3012;
			}
			break;
		case 3009:
			if (ViewpointPackage.eINSTANCE.getDNode().isSuperTypeOf(
					domainElement.eClass())) {
				return 3012;
			}
			break;
		case 3012:
			if (ViewpointPackage.eINSTANCE.getBundledImage().isSuperTypeOf(
					domainElement.eClass())) {
				return 3004;
			}
			if (ViewpointPackage.eINSTANCE.getDot()
					.isSuperTypeOf(domainElement.eClass())) {
				return 3002;
			}
			if (ViewpointPackage.eINSTANCE.getGaugeCompositeStyle()
					.isSuperTypeOf(domainElement.eClass())) {
				return 3006;
			}
			if (ViewpointPackage.eINSTANCE.getSquare().isSuperTypeOf(
					domainElement.eClass())) {
				return 3003;
			}
			if (ViewpointPackage.eINSTANCE.getEllipse()
					.isSuperTypeOf(domainElement.eClass())) {
				return 3016;
			}
			if (ViewpointPackage.eINSTANCE.getLozenge()
					.isSuperTypeOf(domainElement.eClass())) {
				return 3017;
			}
			if (ViewpointPackage.eINSTANCE.getWorkspaceImage().isSuperTypeOf(
					domainElement.eClass())) {
				return 3005;
			}
			if (ViewpointPackage.eINSTANCE.getDNode().isSuperTypeOf(
					domainElement.eClass())) {
				return 3012;
			}
			if (ViewpointPackage.eINSTANCE.getCustomStyle().isSuperTypeOf(
					domainElement.eClass())) {
				return 3014;
			}
			break;
		case 7001:
			if (ViewpointPackage.eINSTANCE.getDNode().isSuperTypeOf(
					domainElement.eClass())) {
				return 3007;
			}
			if (ViewpointPackage.eINSTANCE.getDNodeContainer().isSuperTypeOf(
					domainElement.eClass())) {
				return 3008;
			}
			if (ViewpointPackage.eINSTANCE.getDNodeList().isSuperTypeOf(
					domainElement.eClass())) {
				return 3009;
			}
			break;
		case 7002:
			if (ViewpointPackage.eINSTANCE.getDNode().isSuperTypeOf(
					domainElement.eClass())) {
				return 3007;
			}
			if (ViewpointPackage.eINSTANCE.getDNodeContainer().isSuperTypeOf(
					domainElement.eClass())) {
				return 3008;
			}
			if (ViewpointPackage.eINSTANCE.getDNodeList().isSuperTypeOf(
					domainElement.eClass())) {
				return 3009;
			}
			break;
		case 7003:
			if (ViewpointPackage.eINSTANCE.getDNodeListElement().isSuperTypeOf(
					domainElement.eClass())) {
				return 3010;
			}
			break;
		case 7004:
			if (ViewpointPackage.eINSTANCE.getDNodeListElement().isSuperTypeOf(
					domainElement.eClass())) {
				return 3010;
			}
			break;
		default:
			break;
		}
		return -1;
	}

	/**
	 * @generated
	 */
	public static boolean canCreateNode(View containerView, int nodeVisualID) {
		String containerModelID = ViewpointVisualIDRegistry
				.getModelID(containerView);
		if (!"Viewpoint".equals(containerModelID)) { //$NON-NLS-1$
			return false;
		}
		int containerVisualID;
		if ("Viewpoint".equals(containerModelID)) { //$NON-NLS-1$
			containerVisualID = ViewpointVisualIDRegistry
					.getVisualID(containerView);
		} else {
			if (containerView instanceof Diagram) {
				containerVisualID = 1000;
			} else {
				return false;
			}
		}
		switch (containerVisualID) {
		case 1000:
			if (2001 == nodeVisualID) {
				return true;
			}
			if (2002 == nodeVisualID) {
				return true;
			}
			if (2003 == nodeVisualID) {
				return true;
			}
			break;
		case 2001:
			if (5002 == nodeVisualID) {
				return true;
			}
			if (3001 == nodeVisualID) {
				return true;
			}
			if (3002 == nodeVisualID) {
				return true;
			}
			if (3003 == nodeVisualID) {
				return true;
			}
			if (3016 == nodeVisualID) {
				return true;
			}
			if (3017 == nodeVisualID) {
				return true;
			}
			if (3004 == nodeVisualID) {
				return true;
			}
			if (3013 == nodeVisualID) {
				return true;
			}
			if (3005 == nodeVisualID) {
				return true;
			}
			if (3006 == nodeVisualID) {
				return true;
			}
			if (3014 == nodeVisualID) {
				return true;
			}
			break;
		case 2002:
			if (5006 == nodeVisualID) {
				return true;
			}
			if (7001 == nodeVisualID) {
				return true;
			}
			if (3012 == nodeVisualID) {
				return true;
			}
			break;
		case 2003:
			if (5007 == nodeVisualID) {
				return true;
			}
			if (7004 == nodeVisualID) {
				return true;
			}
			if (3012 == nodeVisualID) {
				return true;
			}
			break;
		case 3001:
			if (5001 == nodeVisualID) {
				return true;
			}
			if (3004 == nodeVisualID) {
				return true;
			}
			if (3002 == nodeVisualID) {
				return true;
			}
			if (3006 == nodeVisualID) {
				return true;
			}
			if (3003 == nodeVisualID) {
				return true;
			}
			if (3016 == nodeVisualID) {
				return true;
			}
			if (3017 == nodeVisualID) {
				return true;
			}
			if (3005 == nodeVisualID) {
				return true;
			}
			if (3001 == nodeVisualID) {
				return true;
			}
			if (3014 == nodeVisualID) {
				return true;
			}
			break;
		case 3007:
			if (5003 == nodeVisualID) {
				return true;
			}
			if (3001 == nodeVisualID) {
				return true;
			}
			if (3002 == nodeVisualID) {
				return true;
			}
			if (3003 == nodeVisualID) {
				return true;
			}
			if (3016 == nodeVisualID) {
				return true;
			}
			if (3017 == nodeVisualID) {
				return true;
			}
			if (3004 == nodeVisualID) {
				return true;
			}
			if (3013 == nodeVisualID) {
				return true;
			}
			if (3005 == nodeVisualID) {
				return true;
			}
			if (3006 == nodeVisualID) {
				return true;
			}
			if (3014 == nodeVisualID) {
				return true;
			}
			break;
		case 3008:
			if (5005 == nodeVisualID) {
				return true;
			}
			if (7002 == nodeVisualID) {
				return true;
			}
			if (3012 == nodeVisualID) {
				return true;
			}
			break;
		case 3009:
			if (5004 == nodeVisualID) {
				return true;
			}
			if (7003 == nodeVisualID) {
				return true;
			}
			if (3012 == nodeVisualID) {
				return true;
			}
			break;
		case 3012:
			if (5010 == nodeVisualID) {
				return true;
			}
			if (3004 == nodeVisualID) {
				return true;
			}
			if (3002 == nodeVisualID) {
				return true;
			}
			if (3006 == nodeVisualID) {
				return true;
			}
			if (3003 == nodeVisualID) {
				return true;
			}
			if (3016 == nodeVisualID) {
				return true;
			}
			if (3017 == nodeVisualID) {
				return true;
			}
			if (3005 == nodeVisualID) {
				return true;
			}
			if (3012 == nodeVisualID) {
				return true;
			}
			if (3014 == nodeVisualID) {
				return true;
			}
			break;
		case 4001:
			if (6001 == nodeVisualID) {
				return true;
			}
			if (6003 == nodeVisualID) {
				return true;
			}
			if (6002 == nodeVisualID) {
				return true;
			}
			break;
		case 7001:
			if (3007 == nodeVisualID) {
				return true;
			}
			if (3008 == nodeVisualID) {
				return true;
			}
			if (3009 == nodeVisualID) {
				return true;
			}
			break;
		case 7002:
			if (3007 == nodeVisualID) {
				return true;
			}
			if (3008 == nodeVisualID) {
				return true;
			}
			if (3009 == nodeVisualID) {
				return true;
			}
			break;
		case 7003:
			if (3010 == nodeVisualID) {
				return true;
			}
			break;
		case 7004:
			if (3010 == nodeVisualID) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * @generated
	 */
	public static int getLinkWithClassVisualID(EObject domainElement) {
		if (domainElement == null) {
			return -1;
		}
		if (ViewpointPackage.eINSTANCE.getDEdge().isSuperTypeOf(
				domainElement.eClass())) {
			return 4001;
		}
		return -1;
	}

	/**
	 * Accepts every element as a diagram.
	 * 
	 * @generated
	 */
	private static boolean isDiagram(DDiagram element) {
		return true;
	}
}
