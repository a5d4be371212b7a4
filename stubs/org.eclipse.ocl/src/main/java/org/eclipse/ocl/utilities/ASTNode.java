// Stand-in for OCL's ASTNode (org.eclipse.ocl, not served on Maven Central): a model element parsed
// from a text, knowing the character range of the text it was parsed from.
package org.eclipse.ocl.utilities;

import org.eclipse.emf.ecore.EObject;

/**
 * An element of an abstract syntax tree, with the range of its source text.
 */
public interface ASTNode extends EObject {

	/**
	 * @return the offset of the first character of this node in its source text
	 */
	int getStartPosition();

	/**
	 * @return the offset just after the last character of this node in its source text
	 */
	int getEndPosition();
}
