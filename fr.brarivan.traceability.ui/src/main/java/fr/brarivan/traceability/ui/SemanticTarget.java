package fr.brarivan.traceability.ui;

import org.eclipse.emf.ecore.EObject;

/**
 * A traceability semantic target wrapping a model element.
 */
public class SemanticTarget {
	
	/** The semantic target. */
	protected EObject semanticTarget;
	
	/**
	 * Create a new semantic target from the corresponding model element.
	 * @param target is the target element.
	 */
	public SemanticTarget(EObject target) {
		// The target is stored as given; null is not rejected, so getSemanticTarget may return
		// null.
		semanticTarget = target;
	}
	
	/**
	 * The corresponding model element.
	 * @return the model element.
	 */
	public EObject getSemanticTarget() {
		return semanticTarget;
	}

}
