/*
 * Holds one assignment statement, a target and a value expression, and reports the variables used
 * on both sides as one merged set.
 */
package fr.inria.oasis.vercors.vce.simpletypes.expressions;

import java.util.HashSet;
import java.util.Set;

/**
 * Statement left := right.
 */
public class Assignment implements Statement {

	private AssignmentLeftPart left;

	private Expression right;

	public Assignment(AssignmentLeftPart left, Expression right) {
		this.left = left;
		this.right = right;
	}

	/**
	 * Union of the variables on both sides.
	 */
	public Set<Variable> getVariables() {
		// A new set is built so the left part's set is not changed; a variable on both sides
		// counts once only when it is the same object.
		Set<Variable> vars = new HashSet<Variable>(left.getVariables());
		vars.addAll(right.getVariables());
		return vars;
	}

	@Override
	public String toString() {
		return left + " := " + right; //$NON-NLS-1$
	}

}
