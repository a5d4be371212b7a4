// Stand-in for the modelling platform's diagram editor (host program, not published): a GMF diagram
// editor of the diagram its session editor input names (or of the diagram its input's notation
// diagram shows), showing the diagram's name. When the session keeps a notation diagram for it
// (custom data "GMF_DIAGRAMS"), the editor's diagram edit part is that diagram's, shown in a viewer
// holding its zoom and scroll position.
package fr.brarivan.dsl.viewpoint.diagram.ui.editor;

import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.DRepresentation;
import fr.brarivan.dsl.viewpoint.ui.business.api.dialect.DialectEditor;
import fr.brarivan.dsl.viewpoint.ui.business.api.dialect.DialectEditorDialogFactory;
import fr.brarivan.dsl.viewpoint.ui.business.api.session.SessionEditorInput;
import fr.brarivan.dsl.viewpoint.ui.editor.RepresentationEditor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramEditor;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;

public class DiagramRepresentationEditor extends DiagramEditor implements DialectEditor {

	public static final String ID = "fr.brarivan.dsl.viewpoint.diagram.ui.editor"; //$NON-NLS-1$

	private Label label;

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		DRepresentation representation = getRepresentation();
		if (representation != null) {
			for (EObject data : ((SessionEditorInput) input).getSession().getServices().getCustomData("GMF_DIAGRAMS", //$NON-NLS-1$
					representation)) {
				if (data instanceof Diagram) {
					diagramEditPart = new DiagramEditPart((Diagram) data);
					break;
				}
			}
		}
	}

	public DRepresentation getRepresentation() {
		EObject element = RepresentationEditor.elementOf(getEditorInput());
		if (element instanceof View) {
			element = ((View) element).getElement();
		}
		return element instanceof DDiagram ? (DDiagram) element : null;
	}

	public DialectEditorDialogFactory getDialogFactory() {
		return new DialectEditorDialogFactory();
	}

	@Override
	public void createPartControl(Composite parent) {
		label = new Label(parent, SWT.NONE);
		label.setText(getPartName());
	}

	@Override
	public void setFocus() {
		label.setFocus();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/** The edit part of a notation diagram, in a viewer of its own. */
	private static final class DiagramEditPart implements IGraphicalEditPart {

		private final Diagram diagram;

		private final Map<Object, Object> properties = new HashMap<Object, Object>();

		private final Map<Object, EditPolicy> policies = new HashMap<Object, EditPolicy>();

		private final GraphicalViewer viewer = new GraphicalViewer() {
			public Object getProperty(String key) {
				return properties.get(key);
			}

			public void setProperty(String key, Object value) {
				properties.put(key, value);
			}
		};

		DiagramEditPart(Diagram diagram) {
			this.diagram = diagram;
		}

		public Object getModel() {
			return diagram;
		}

		public boolean isActive() {
			return true;
		}

		public EditPolicy getEditPolicy(Object role) {
			return policies.get(role);
		}

		public void installEditPolicy(Object role, EditPolicy editPolicy) {
			policies.put(role, editPolicy);
		}

		public void removeEditPolicy(Object role) {
			policies.remove(role);
		}

		public GraphicalViewer getViewer() {
			return viewer;
		}

		public View getNotationView() {
			return diagram;
		}

		public EObject resolveSemanticElement() {
			return diagram.getElement();
		}
	}
}
