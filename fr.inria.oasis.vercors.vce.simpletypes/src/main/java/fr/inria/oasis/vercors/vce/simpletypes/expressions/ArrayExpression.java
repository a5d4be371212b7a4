/*
 * List that acts as one expression; its variables are the union of every element's variables.
 */
package fr.inria.oasis.vercors.vce.simpletypes.expressions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ArrayExpression<Type> extends ArrayList<Type> implements Expression {

	@Override
	public boolean evaluate() {
		return false;
	}

	public Set<Variable> getVariables() {
		HashSet<Variable> vars = new HashSet<Variable>();
		for (int i = 0; i < size(); i++) {
			// Non-Expression elements throw ClassCastException here.
			Expression expr = (Expression)get(i);
			vars.addAll(expr.getVariables());
		}
		return vars;
	}
	
	

}
