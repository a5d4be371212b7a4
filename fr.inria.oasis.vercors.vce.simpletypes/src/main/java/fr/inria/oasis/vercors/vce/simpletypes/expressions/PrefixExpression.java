package fr.inria.oasis.vercors.vce.simpletypes.expressions;

import java.util.HashSet;
import java.util.Set;

/**
 * A prefix operator applied to a single operand.
 */
public class PrefixExpression implements Expression  {

	/**
	 * Neither argument is checked; a null makes toString and getVariables throw.
	 */
	public PrefixExpression(PrefixOperator operator, Expression expression) {
		this.operator = operator;
		this.expression = expression;
	}
	
	/**
	 * Leaves operator and operand null until the setters are called.
	 */
	public PrefixExpression() {
		
	}
	
	/**
	 * Returns the value of the 'operator' attribute.
	 * 
	 */	
	public PrefixOperator getOperator() {
		return operator;
	}

	/**
	 * Sets the 'operator' attribute.
	 * 
	 */	
	public void setOperator(PrefixOperator value) {
		this.operator = value;
	}

	/**
	 * Returns the value of the 'expression' containment reference.
	 * 
	 */	
	public Expression getExpression() {
		return expression;
	}
	

	/**
	 * Sets the 'expression' containment reference.
	 * 
	 */	
	public void setExpression(Expression value) {
		this.expression = value;
	}
	
	/**
	 * Displays the operator followed by the operand.
	 */	
	public String toString() {
		// Operator first, then the operand, e.g. MINUS with an operand printing as x gives
		// "MINUSx".
		StringBuilder builder = new StringBuilder();
		builder.append(operator.toString());
		builder.append(expression.toString());
		
		return builder.toString();
	}

	/**
	 * PrefixOperator.
	 * 
	 */	
	private PrefixOperator operator;

	private Expression expression;

	@Override
	public boolean evaluate() {
		return false;
	}
	
	public Set<Variable> getVariables() {
		// A fresh copy, so callers can modify it without changing the operand's set.
		Set<Variable> vars = new HashSet<Variable>(expression.getVariables());
		return vars;
	}


}
