package fr.inria.oasis.vercors.vce.simpletypes.expressions;

import java.util.HashSet;
import java.util.Set;

/**
 * CondExpression  :  Expression   '?'   Expression   ':'    Expression 
 */
public class CondExpession implements Expression {
	
	/**
	 * Argument order is cond, iff, ift, so iff comes before ift.
	 */
	public CondExpession(Expression cond, Expression iff, Expression ift) {
		this.cond = cond;
		this.iff = iff;
		this.ift = ift;
	}
	
	/**
	 * Leaves all three parts null; set each one before calling getVariables.
	 */
	public CondExpession() {
		
	}

	/**
	 * Returns the value of the 'cond' containment reference.
	 * 
	 */	
	public Expression getCond() {
		return cond;
	}

	/**
	 * Sets the 'cond' containment reference.
	 * 
	 */	
	public void setCond(Expression value) {
		this.cond = value;
	}

	/**
	 * Returns the value of the 'iff' containment reference.
	 * 
	 */	
	public Expression getIff() {
		return iff;
	}

	/**
	 * Sets the 'iff' containment reference.
	 * 
	 */	
	public void setIff(Expression value) {
		this.iff = value;
	}

	/**
	 * Returns the value of the 'ift' containment reference.
	 * 
	 */	
	public Expression getIft() {
		return ift;
	}

	/**
	 * Sets the 'ift' containment reference.
	 * 
	 */	
	public void setIft(Expression value) {
		this.ift = value;
	}

	protected Expression cond;

	protected Expression iff;

	protected Expression ift;

	@Override
	public boolean evaluate() {
		return false;
	}

	/**
	 * Union of the variables in all three parts; a variable used in several parts appears once. A
	 * null part throws NullPointerException.
	 */
	public Set<Variable> getVariables() {
		Set<Variable> vars = new HashSet<Variable>();
		vars.addAll(cond.getVariables());
		vars.addAll(iff.getVariables());
		vars.addAll(ift.getVariables());
		return vars;
	}

}
