/*
 * A constant Boolean expression; ValueLiteral supplies its printing and evaluation.
 */
package fr.inria.oasis.vercors.vce.simpletypes.expressions.literals;

/**
 * A constant Boolean value.
 */
public class BoolLiteral extends ValueLiteral<Boolean> {

	public BoolLiteral(Boolean value) {
		super(value);
	}

}
