package fr.inria.oasis.vercors.vce.simpletypes.expressions;

import java.util.HashSet;
import java.util.Set;

/**
 * Two operands joined by a binary operator; the operands come first in the constructor.
 */
public class BinaryOpExpression implements Expression {

	private Expression left;

	private Expression right;

	private BinaryOperator operator;

	public BinaryOpExpression(Expression left, Expression right, BinaryOperator operator) {
		this.left = left;
		this.right = right;
		this.operator = operator;
	}

	@Override
	public boolean evaluate() {
		return false;
	}

	/**
	 * Union of the variables of both operands.
	 */
	public Set<Variable> getVariables() {
		Set<Variable> vars = new HashSet<Variable>(left.getVariables());
		vars.addAll(right.getVariables());
		return vars;
	}

	/**
	 * Bracketed, with the operator's constant name between the operands, e.g. "(x PLUS 1)".
	 */
	@Override
	public String toString() {
		return "(" + left + " " + operator + " " + right + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

}
