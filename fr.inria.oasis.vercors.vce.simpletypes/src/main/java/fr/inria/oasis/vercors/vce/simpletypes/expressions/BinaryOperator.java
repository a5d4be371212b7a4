/*
 * Operators that join two operands: arithmetic, bitwise, logical, equality, ordering and modulo.
 */
package fr.inria.oasis.vercors.vce.simpletypes.expressions;

public enum BinaryOperator {
    PLUS,
    MINUS,
    MULTIPLY,
    DEVIDE,
    BITWISE_AND,
    LOGICAL_AND,
    BITWISE_OR,
    LOGICAL_OR,
    XOR,
    EQUAL,
    NOT_EQUAL,
    LESS_OR_EQUAL,
    GREATER_OR_EQUAL,
    LESS_THAN,
    GREATER_THAN,
    MOD;
}
