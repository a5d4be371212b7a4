package fr.brarivan.traceability.ui.adapters;

/**
 * Allows to retrieves traceability addreses from a Viewpoint diagram elements.
 *
 */
public class ViewpointAdapterFactory extends AbstractSemanticAdapter {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getAdaptableTypeName() {
		// Matches DSemanticDecorator by EClass name; its "target" feature holds the semantic
		// element.
		return "viewpoint.DSemanticDecorator"; //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getAdaptableSemanticfeature() {
		return "target";
	}


}
