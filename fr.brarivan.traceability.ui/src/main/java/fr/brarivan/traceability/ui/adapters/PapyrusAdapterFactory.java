package fr.brarivan.traceability.ui.adapters;

import fr.brarivan.traceability.core.utils.TraceabilityEcoreUtil;
import fr.brarivan.traceability.ui.SemanticTarget;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Allows to retrieves traceability addresses from a Papyrus diagram elements.
 * 
 */
public class PapyrusAdapterFactory extends AbstractSemanticAdapter {

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (!(adaptableObject instanceof EObject)) {
			return null;
		}
		if (!TraceabilityEcoreUtil.eInstanceOf((EObject) adaptableObject, getAdaptableTypeName())) {
			return null;
		}
		SemanticTarget target = null;
		// Papyrus needs two hops. The graph element's semanticModel value must be a
		// di.SemanticModelBridge, and the bridge's "element" feature holds the target.
		if (adapterType.equals(SemanticTarget.class)) {
			// Tries to find semantic element of a papyrus diagram.

			// Tries to get the semanticModel feature value for Papyrus GraphElement.
			EObject sbridge = null;
			final EStructuralFeature semanticFeature = getStructuralFeature((EObject) adaptableObject, getAdaptableSemanticfeature());
			if (semanticFeature != null) {
				// sbridge stays null when the feature is absent or its value is not an EObject.
				sbridge = eGet((EObject) adaptableObject, semanticFeature);
			}
			// Only a bridge of that type is followed. Otherwise null is returned rather than an
			// empty SemanticTarget.
			if (TraceabilityEcoreUtil.eInstanceOf(sbridge, "di.SemanticModelBridge")) {
				final EStructuralFeature bridgeFeature = getStructuralFeature(sbridge, "element");
				if (bridgeFeature != null) {
					target = new SemanticTarget(eGet(sbridge, bridgeFeature));
				}
			}
		}

		return target;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getAdaptableTypeName() {
		return "di.GraphElement"; //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getAdaptableSemanticfeature() {
		return "semanticModel"; //$NON-NLS-1$
	}

}
