package fr.inria.oasis.vercors.vce.simpletypes.expressions.literals;

/**
 * A constant Integer value.
 */
public class IntLiteral extends ValueLiteral<Integer> {

	public IntLiteral(Integer value) {
		super(value);
	}

}
