package fr.inria.oasis.vercors.vce.simpletypes.expressions;

import fr.inria.oasis.vercors.vce.simpletypes.types.SimpleType;

import java.util.HashSet;
import java.util.Set;

/**
 * A named variable, with a type once it is declared. The parser keeps one object per name, so
 * identity is enough for the sets that getVariables builds.
 */
public class Variable implements Expression, AssignmentLeftPart {

	protected String name;

	protected SimpleType type;

	protected Variable() {
	}

	public Variable(String name) {
		this.name = name;
	}

	public Variable(SimpleType type, String name) {
		this.type = type;
		this.name = name;
	}

	public void setType(SimpleType type) {
		this.type = type;
	}

	@Override
	public boolean evaluate() {
		return false;
	}

	/**
	 * A fresh set holding only this variable.
	 */
	public Set<Variable> getVariables() {
		Set<Variable> vars = new HashSet<Variable>();
		vars.add(this);
		return vars;
	}

	@Override
	public String toString() {
		return name;
	}

}
