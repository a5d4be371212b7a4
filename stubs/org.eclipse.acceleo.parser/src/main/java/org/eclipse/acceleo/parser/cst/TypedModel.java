// Stand-in for Acceleo's TypedModel (org.eclipse.acceleo.parser, not served on Maven Central): the
// metamodel declaration of a module in its concrete syntax tree.
package org.eclipse.acceleo.parser.cst;

/**
 * The metamodel a module is typed with.
 */
public interface TypedModel extends CSTNode {
}
