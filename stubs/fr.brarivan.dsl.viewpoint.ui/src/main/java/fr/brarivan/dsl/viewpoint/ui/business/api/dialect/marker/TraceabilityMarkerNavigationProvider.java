// Stand-in for the modelling platform's TraceabilityMarkerNavigationProvider (host program, not
// published): goes to the model element a marker names (attribute "uri") by activating an open
// representation editor of the session that shows it.
package fr.brarivan.dsl.viewpoint.ui.business.api.dialect.marker;

import java.util.Iterator;

import org.eclipse.core.resources.IMarker;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;

import fr.brarivan.dsl.common.ui.tools.api.util.EclipseUIUtil;
import fr.brarivan.dsl.viewpoint.DRepresentation;
import fr.brarivan.dsl.viewpoint.DSemanticDecorator;
import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.ui.business.api.dialect.DialectEditor;

public class TraceabilityMarkerNavigationProvider {

	private final Session session;

	public TraceabilityMarkerNavigationProvider(Session session) {
		this.session = session;
	}

	/** Activates the first open editor of the session whose representation shows the element. */
	public void gotoMarker(IMarker marker) {
		String uri = marker.getAttribute("uri", null); //$NON-NLS-1$
		IWorkbenchPage page = EclipseUIUtil.getActivePage();
		if (uri == null || page == null) {
			return;
		}
		EObject element = session.getTransactionalEditingDomain().getResourceSet()
				.getEObject(URI.createURI(uri), true);
		if (element == null) {
			return;
		}
		for (IEditorReference reference : page.getEditorReferences()) {
			IEditorPart editor = reference.getEditor(false);
			if (editor instanceof DialectEditor && shows(((DialectEditor) editor).getRepresentation(), element)) {
				page.activate(editor);
				return;
			}
		}
	}

	private boolean shows(DRepresentation representation, EObject element) {
		if (representation == null) {
			return false;
		}
		if (representation instanceof DSemanticDecorator && ((DSemanticDecorator) representation).getTarget() == element) {
			return true;
		}
		for (Iterator<EObject> it = representation.eAllContents(); it.hasNext();) {
			EObject content = it.next();
			if (content instanceof DSemanticDecorator && ((DSemanticDecorator) content).getTarget() == element) {
				return true;
			}
		}
		return false;
	}
}
