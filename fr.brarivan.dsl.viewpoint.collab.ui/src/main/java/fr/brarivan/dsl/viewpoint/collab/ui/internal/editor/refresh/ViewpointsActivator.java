package fr.brarivan.dsl.viewpoint.collab.ui.internal.editor.refresh;

import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import fr.brarivan.dsl.viewpoint.business.api.session.Session;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Keeps the viewpoint of a shared diagram available in the local session: when the diagram's
 * description is set (for instance by a remote change), the viewpoint specification holding it is
 * loaded into the session's resource set, where the diagram resolves it.
 */
public class ViewpointsActivator extends AdapterImpl {

	private final Session session;

	private final DDiagram diagram;

	/**
	 * Constructor.
	 * 
	 * @param session
	 *            the session of the diagram
	 * @param diagram
	 *            the diagram
	 */
	public ViewpointsActivator(Session session, DDiagram diagram) {
		this.session = session;
		this.diagram = diagram;
	}

	@Override
	public void notifyChanged(Notification msg) {
		if (msg.getNotifier() == diagram && msg.getFeature() == ViewpointPackage.Literals.DDIAGRAM__DESCRIPTION
				&& msg.getNewValue() instanceof EObject) {
			activateViewpoint((EObject) msg.getNewValue());
		}
	}

	/** Loads the specification of a description still a proxy. */
	private void activateViewpoint(EObject description) {
		if (description.eIsProxy() && session.getTransactionalEditingDomain() != null) {
			EcoreUtil.resolve(description, session.getTransactionalEditingDomain().getResourceSet());
		}
	}

	@Override
	public void setTarget(org.eclipse.emf.common.notify.Notifier newTarget) {
		super.setTarget(newTarget);
		if (newTarget == diagram) {
			Object description = ((InternalEObject) diagram).eGet(ViewpointPackage.Literals.DDIAGRAM__DESCRIPTION, false);
			if (description instanceof EObject) {
				activateViewpoint((EObject) description);
			}
		}
	}
}
