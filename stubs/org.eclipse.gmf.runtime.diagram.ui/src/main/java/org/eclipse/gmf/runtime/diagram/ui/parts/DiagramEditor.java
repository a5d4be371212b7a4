// Stand-in for GMF's DiagramEditor (the diagram editor runtime, not served on Maven Central): the
// editor of a notation diagram, with the preferences its viewer is shown with (zoom, viewport).
package org.eclipse.gmf.runtime.diagram.ui.parts;

import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.ui.part.EditorPart;

public abstract class DiagramEditor extends EditorPart {

	private final IPreferenceStore workspaceViewerPreferenceStore = new PreferenceStore();

	/** The edit part of the diagram shown, once the editor shows one. */
	protected IGraphicalEditPart diagramEditPart;

	/** Preferences of this editor's viewer: "zoom" (double), "viewport.x" and "viewport.y" (int). */
	public IPreferenceStore getWorkspaceViewerPreferenceStore() {
		return workspaceViewerPreferenceStore;
	}

	public IGraphicalEditPart getDiagramEditPart() {
		return diagramEditPart;
	}

	/** The diagram shown, or null. */
	public Diagram getDiagram() {
		if (diagramEditPart != null && diagramEditPart.getNotationView() instanceof Diagram) {
			return (Diagram) diagramEditPart.getNotationView();
		}
		return null;
	}
}
