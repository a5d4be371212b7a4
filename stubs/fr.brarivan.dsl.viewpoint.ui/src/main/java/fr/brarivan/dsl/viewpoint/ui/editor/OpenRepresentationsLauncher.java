// Stand-in for the modelling platform's opening of a representations file (host program, not
// published): opening a .aird file (from the model explorer, say) opens its session through the
// session manager, then an editor of each representation the session holds: the diagram editor
// (the diagram UI stand-in's) for a diagram, the plain representation editor otherwise.
package fr.brarivan.dsl.viewpoint.ui.editor;

import fr.brarivan.dsl.common.ui.tools.api.util.EclipseUIUtil;
import fr.brarivan.dsl.viewpoint.DAnalysis;
import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.DRepresentation;
import fr.brarivan.dsl.viewpoint.DView;
import fr.brarivan.dsl.viewpoint.ViewpointPlugin;
import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.business.api.session.SessionManager;
import fr.brarivan.dsl.viewpoint.ui.business.api.session.SessionEditorInput;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.ui.IEditorLauncher;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class OpenRepresentationsLauncher implements IEditorLauncher {

	/** The editor of diagrams, contributed by the diagram UI stand-in. */
	public static final String DIAGRAM_EDITOR_ID = "fr.brarivan.dsl.viewpoint.diagram.ui.editor"; //$NON-NLS-1$

	public void open(IPath file) {
		IFile workspaceFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(file);
		URI uri = workspaceFile != null ? URI.createPlatformResourceURI(workspaceFile.getFullPath().toString(), true)
				: URI.createFileURI(file.toString());
		Session session = SessionManager.INSTANCE.getSession(uri);
		IWorkbenchPage page = EclipseUIUtil.getActivePage();
		if (session == null || page == null) {
			return;
		}
		session.open(new NullProgressMonitor());
		for (EObject root : session.getSessionResource().getContents()) {
			if (root instanceof DAnalysis) {
				for (DView view : ((DAnalysis) root).getOwnedViews()) {
					for (DRepresentation representation : view.getOwnedRepresentations()) {
						try {
							page.openEditor(new SessionEditorInput(EcoreUtil.getURI(representation), representation.getName(),
									session), representation instanceof DDiagram ? DIAGRAM_EDITOR_ID : RepresentationEditor.ID);
						} catch (PartInitException e) {
							ViewpointPlugin.getDefault().error("Cannot open an editor of " + representation.getName(), e); //$NON-NLS-1$
						}
					}
				}
			}
		}
	}
}
