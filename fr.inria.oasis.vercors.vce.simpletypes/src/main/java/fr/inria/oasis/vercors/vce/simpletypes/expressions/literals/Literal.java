/*
 * Base for constant expressions; they refer to no variables.
 */
package fr.inria.oasis.vercors.vce.simpletypes.expressions.literals;

import fr.inria.oasis.vercors.vce.simpletypes.expressions.Expression;
import fr.inria.oasis.vercors.vce.simpletypes.expressions.Variable;

import java.util.HashSet;
import java.util.Set;

public abstract class Literal implements Expression 
{

	@Override
	public Set<Variable> getVariables() {
		// A new set each call, so callers may modify it freely.
		return new HashSet<Variable>();
	}

}
