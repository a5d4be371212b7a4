package fr.brarivan.traceability.ui.adapters;

/**
 * Allows to retrieves traceability addreses from a Topcased diagram elements.
 *
 */
public class TopcasedAdapterFactory extends AbstractSemanticAdapter {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getAdaptableTypeName() {
		// Here the adapted object is the bridge itself, read through its "element" feature.
		return "model.EMFSemanticModelBridge"; //$NON-NLS-1$
	}

	@Override
	protected String getAdaptableSemanticfeature() {
		return "element";
	}

}
