// Stand-in for Acceleo's ForBlock (org.eclipse.acceleo.model, not served on Maven Central): its body
// is evaluated once per element of the collection its expression gives, bound to its variable.
package org.eclipse.acceleo.model.mtl;

/**
 * A loop over a collection.
 */
public class ForBlock extends MtlNode {

	private final String variableName;

	/**
	 * @param variableName
	 *            the loop variable
	 * @param startPosition
	 *            the offset of the block's opening tag
	 */
	public ForBlock(String variableName, int startPosition) {
		super(startPosition);
		this.variableName = variableName;
	}

	public String getVariableName() {
		return variableName;
	}
}
