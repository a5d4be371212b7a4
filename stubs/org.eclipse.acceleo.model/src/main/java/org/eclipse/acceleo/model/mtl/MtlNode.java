// Stand-in for Acceleo's module model (org.eclipse.acceleo.model, not served on Maven Central): the
// common part of the elements parsed from a module text. Each knows the range of text it was parsed
// from and holds its children, so that a module read into an EMF resource gives every element a URI
// fragment such as "//@body.0/@body.2".
package org.eclipse.acceleo.model.mtl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.ocl.utilities.ASTNode;

/**
 * An element of a module, with its source range and its contained elements.
 */
public abstract class MtlNode extends MinimalEObjectImpl.Container implements ASTNode {

	/** URI fragment segment of the elements of the body. */
	private static final String BODY_SEGMENT = "@body."; //$NON-NLS-1$

	/** URI fragment segment of the header expression. */
	private static final String EXPRESSION_SEGMENT = "@expression"; //$NON-NLS-1$

	private int startPosition;

	private int endPosition;

	private final List<MtlNode> body = new ArrayList<MtlNode>();

	private Expression expression;

	/**
	 * @param startPosition
	 *            the offset of the first character of this element in the module text
	 */
	protected MtlNode(int startPosition) {
		this.startPosition = startPosition;
		this.endPosition = startPosition;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public int getEndPosition() {
		return endPosition;
	}

	/**
	 * @param endPosition
	 *            the offset just after the last character of this element in the module text
	 */
	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}

	/**
	 * @return the contained elements, in text order
	 */
	public List<MtlNode> getBody() {
		return Collections.unmodifiableList(body);
	}

	/**
	 * Adds an element at the end of the body and makes this element its container.
	 * 
	 * @param child
	 *            the element to add
	 */
	public void addToBody(MtlNode child) {
		child.eBasicSetContainer(this, EOPPOSITE_FEATURE_BASE - 1);
		body.add(child);
	}

	/**
	 * @return the expression of this element's header (file name, iterated collection), or null
	 */
	public Expression getExpression() {
		return expression;
	}

	/**
	 * @param newExpression
	 *            the expression of this element's header, contained by this element
	 */
	public void setExpression(Expression newExpression) {
		newExpression.eBasicSetContainer(this, EOPPOSITE_FEATURE_BASE - 1);
		this.expression = newExpression;
	}

	@Override
	public String eURIFragmentSegment(EStructuralFeature eStructuralFeature, EObject eObject) {
		if (eObject == expression) {
			return EXPRESSION_SEGMENT;
		}
		return BODY_SEGMENT + body.indexOf(eObject);
	}

	@Override
	public EObject eObjectForURIFragmentSegment(String uriFragmentSegment) {
		if (EXPRESSION_SEGMENT.equals(uriFragmentSegment)) {
			return expression;
		} else if (uriFragmentSegment.startsWith(BODY_SEGMENT)) {
			int index = Integer.parseInt(uriFragmentSegment.substring(BODY_SEGMENT.length()));
			if (index >= 0 && index < body.size()) {
				return body.get(index);
			}
		}
		return null;
	}
}
