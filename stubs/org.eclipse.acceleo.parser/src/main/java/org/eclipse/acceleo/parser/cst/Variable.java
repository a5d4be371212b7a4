// Stand-in for Acceleo's Variable (org.eclipse.acceleo.parser, not served on Maven Central): a
// declared variable (parameter, loop variable) in the concrete syntax tree.
package org.eclipse.acceleo.parser.cst;

/**
 * A variable declaration.
 */
public interface Variable extends CSTNode {
}
