// Stand-in for Acceleo's CSTNode (org.eclipse.acceleo.parser, not served on Maven Central): a node of
// the concrete syntax tree the module editor shows in its outline, with its source range.
package org.eclipse.acceleo.parser.cst;

import org.eclipse.emf.ecore.EObject;

/**
 * A concrete syntax node of a module text.
 */
public interface CSTNode extends EObject {

	/**
	 * @return the offset of the node's first character in the module text
	 */
	int getStartPosition();

	/**
	 * @return the offset after the node's last character in the module text
	 */
	int getEndPosition();
}
