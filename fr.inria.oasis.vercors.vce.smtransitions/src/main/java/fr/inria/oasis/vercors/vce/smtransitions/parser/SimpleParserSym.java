/*
 * Gives each token kind of the transition-label grammar a distinct int code from 0 to 30, the form
 * in which the lexer and parser pass tokens. The names and values are identical to those in sym.
 */
package fr.inria.oasis.vercors.vce.smtransitions.parser;

public interface SimpleParserSym {
    /**
     * EOF 0 and error 1 are the codes the java_cup runtime reserves for end of input and for error
     * recovery.
     */
    public static final int EOF = 0;
    public static final int error = 1;
    public static final int PLUS = 2;
    public static final int MINUS = 3;
    public static final int MULTIPLY = 4;
    public static final int MOD = 5;
    public static final int LPAREN = 6;
    public static final int RPAREN = 7;
    public static final int LBRACKET = 8;
    public static final int RBRACKET = 9;
    public static final int FSLASH = 10;
    public static final int SEMI = 11;
    public static final int ASSIGN = 12;
    public static final int RETURN = 13;
    public static final int LOGICAL_AND = 14;
    public static final int BITWISE_AND = 15;
    public static final int LOGICAL_OR = 16;
    public static final int BITWISE_OR = 17;
    public static final int XOR = 18;
    public static final int EQUAL = 19;
    public static final int GREATER_OR_EQUAL = 20;
    public static final int LESS_OR_EQUAL = 21;
    public static final int GREATER_THAN = 22;
    public static final int LESS_THAN = 23;
    public static final int NOT_EQUAL = 24;
    /**
     * After the operator codes come identifiers, literals, and the DOT and COMMA separators that a
     * call such as operand.name(a, b) needs.
     */
    public static final int ID = 25;
    public static final int NUMBER = 26;
    public static final int BOOL = 27;
    public static final int DOT = 28;
    public static final int COMMA = 29;
    public static final int STRING = 30;
}
