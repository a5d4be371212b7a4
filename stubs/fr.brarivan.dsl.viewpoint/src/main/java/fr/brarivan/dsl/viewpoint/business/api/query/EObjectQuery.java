// Stand-in for the modelling platform's EObjectQuery (host program, not published): the session,
// representation and referencers of a model element.
package fr.brarivan.dsl.viewpoint.business.api.query;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.ECrossReferenceAdapter;
import org.eclipse.emf.ecore.util.EcoreUtil;

import fr.brarivan.dsl.common.tools.api.util.Option;
import fr.brarivan.dsl.common.tools.api.util.Options;
import fr.brarivan.dsl.viewpoint.DRepresentation;
import fr.brarivan.dsl.viewpoint.business.api.session.Session;
import fr.brarivan.dsl.viewpoint.business.api.session.SessionManager;

public class EObjectQuery {

	private final EObject eObject;

	public EObjectQuery(EObject eObject) {
		this.eObject = eObject;
	}

	/** The open session whose resource set holds the element, or null. */
	public Session getSession() {
		Resource resource = eObject.eResource();
		if (resource == null || resource.getResourceSet() == null) {
			return null;
		}
		for (Session session : SessionManager.INSTANCE.getSessions()) {
			if (session.getTransactionalEditingDomain() != null
					&& session.getTransactionalEditingDomain().getResourceSet() == resource.getResourceSet()) {
				return session;
			}
		}
		return null;
	}

	/** The representation the element is (or is inside of). */
	public Option<DRepresentation> getRepresentation() {
		for (EObject current = eObject; current != null; current = current.eContainer()) {
			if (current instanceof DRepresentation) {
				return Options.newSome((DRepresentation) current);
			}
		}
		return Options.newNone();
	}

	/**
	 * The elements referring to this one through the reference. A cross-referencer is installed on
	 * the element's resource set (or resource, or root) the first time.
	 */
	public Collection<EObject> getInverseReferences(EReference reference) {
		ECrossReferenceAdapter crossReferencer = ECrossReferenceAdapter.getCrossReferenceAdapter(eObject);
		if (crossReferencer == null) {
			crossReferencer = new ECrossReferenceAdapter();
			Notifier scope = EcoreUtil.getRootContainer(eObject);
			if (eObject.eResource() != null) {
				scope = eObject.eResource().getResourceSet() != null ? eObject.eResource().getResourceSet()
						: eObject.eResource();
			}
			scope.eAdapters().add(crossReferencer);
		}
		Collection<EObject> referencers = new ArrayList<EObject>();
		for (EStructuralFeature.Setting setting : crossReferencer.getInverseReferences(eObject, true)) {
			if (setting.getEStructuralFeature() == reference) {
				referencers.add(setting.getEObject());
			}
		}
		return referencers;
	}
}
