// Stand-in for Acceleo's traceability model (org.eclipse.acceleo.traceability, not served on Maven
// Central): the common part of its elements, EMF objects whose container is set when they are added
// to their owner.
package org.eclipse.acceleo.traceability;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * A traceability element that can be contained by another one.
 */
public abstract class TraceElement extends MinimalEObjectImpl.Container {

	/**
	 * Makes the given element a child of this one.
	 * 
	 * @param child
	 *            the contained element
	 */
	protected void contain(TraceElement child) {
		child.eBasicSetContainer(this, EOPPOSITE_FEATURE_BASE - 1);
	}
}
