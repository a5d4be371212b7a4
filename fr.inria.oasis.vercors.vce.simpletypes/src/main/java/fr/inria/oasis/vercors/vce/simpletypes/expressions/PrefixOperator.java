/*
 * Operators that may precede a single operand in a prefix expression.
 */
package fr.inria.oasis.vercors.vce.simpletypes.expressions;

public enum PrefixOperator  {

    INCREMENT,
    DECREMENT,
    LOGICAL_NOT,
    MINUS;

}
