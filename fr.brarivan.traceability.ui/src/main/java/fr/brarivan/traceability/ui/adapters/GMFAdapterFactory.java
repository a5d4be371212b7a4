package fr.brarivan.traceability.ui.adapters;

/**
 * Allows to retrieves traceability addresses from a GMF diagram elements.
 * 
 */
public class GMFAdapterFactory extends AbstractSemanticAdapter {

	/**
	 * {@inheritDoc}
	 */
	protected String getAdaptableTypeName() {
		// Matches notation.View by EClass name; its "element" feature holds the target.
		return "notation.View"; //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	protected String getAdaptableSemanticfeature() {
		return "element"; //$NON-NLS-1$
	}

}
