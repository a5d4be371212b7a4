package fr.brarivan.dsl.viewpoint.collab.internal;

import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.view.CDOStaleReferencePolicy;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * A reference to an object another user removed from the repository reads as an unresolvable
 * proxy, so that the model stays readable and the dangling reference can be found and cleaned.
 * When no proxy can be made (abstract type), the reference reads as absent.
 */
public class CDOViewpointStaleReferencePolicy implements CDOStaleReferencePolicy {

	public Object processStaleReference(final EObject source, final EStructuralFeature feature, final int index,
			final CDOID target) {
		if (feature.getEType() instanceof EClass) {
			final EClass type = (EClass) feature.getEType();
			if (!type.isAbstract() && !type.isInterface()) {
				final EObject proxy = EcoreUtil.create(type);
				final URI base = source.eResource() != null && source.eResource().getURI() != null ? source
						.eResource().getURI() : URI.createURI("cdo:/"); //$NON-NLS-1$
				((InternalEObject) proxy).eSetProxyURI(base.appendFragment(target.toURIFragment()));
				return proxy;
			}
		}
		return null;
	}
}
