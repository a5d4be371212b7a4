package fr.inria.oasis.vercors.vce.simpletypes.expressions;

import java.util.HashSet;
import java.util.Set;

/**
 * An operand followed by a postfix operator.
 */
public class PostfixExpression implements Expression   {

	/**
	 * Neither argument is checked; a null makes toString and getVariables throw.
	 */
	public PostfixExpression(PostfixOperator operator, Expression expression) {
		this.operator = operator;
		this.expression = expression;
	}
	
	/**
	 * Leaves operator and operand null until the setters are called.
	 */
	public PostfixExpression() {
		
	}
	
	/**
	 * Returns the value of the 'operator' attribute.
	 * 
	 */	
	public PostfixOperator getOperator() {
		return operator;
	}

	/**
	 * Sets the 'operator' attribute.
	 * 
	 */	
	public void setOperator(PostfixOperator value) {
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
	 * Displays the operand followed by the operator.
	 */	
	public String toString() {
		// Operand first, then the enum constant name, e.g. an operand printing as x with INCREMENT
		// gives "xINCREMENT".
		StringBuilder builder = new StringBuilder();
		builder.append(expression.toString());
		builder.append(operator.toString());
		
		return builder.toString();
	}

	/**
	 * PostfixOperator.
	 * 
	 */	
	private PostfixOperator operator;

	/**
	 * Expression.
	 * 
	 */	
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
