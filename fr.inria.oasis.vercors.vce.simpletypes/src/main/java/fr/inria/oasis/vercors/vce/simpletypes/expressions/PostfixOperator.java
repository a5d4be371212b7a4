/*
 * Operators that may follow an operand in a postfix expression.
 */
package fr.inria.oasis.vercors.vce.simpletypes.expressions;

public enum PostfixOperator {
    INCREMENT,
    DECREMENT;
}
